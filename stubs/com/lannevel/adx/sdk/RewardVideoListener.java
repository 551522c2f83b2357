// Stand-in for the ad SDK's rewarded-video listener (the SDK is not served).
package com.lannevel.adx.sdk;

public interface RewardVideoListener {
    void onAdShow();

    void onAdClose();

    /** valid: whether the reward is granted. */
    void onReward(boolean valid);

    void onAdError(String msg);
}
