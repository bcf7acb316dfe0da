// Stands for the Sigmob ad SDK (com.sigmob.windad, not served): an ad service, a plain stand-in
// with only the members the app calls. Events of rewarded videos.
package com.sigmob.windad.rewardedVideo;

public interface WindRewardedVideoAdListener {
}
