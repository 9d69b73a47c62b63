package com.xiaomi.ad.mediation.rewardvideoad;

/**
 * Stand-in for the ad mediation SDK's reward (an ad service, not rebuilt).
 */
public class MMAdReward {
}
