// Stands for the Sigmob ad SDK (com.sigmob.windad, not served): an ad service, a plain stand-in
// with only the members the app calls. The request a rewarded video is shown for.
package com.sigmob.windad.rewardedVideo;

public class WindRewardAdRequest {
}
