// Stands for Huawei Ads Kit (com.huawei.hms.ads, not served): an ad service, a plain stand-in
// with only the members the app calls. The reward a user earned by watching a rewarded ad.
package com.huawei.hms.ads.reward;

public class Reward {
}
