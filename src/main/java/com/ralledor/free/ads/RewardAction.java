package com.ralledor.free.ads;

import com.ralledor.free.util.RemoteConfig;

/** The reward for a watched ad, by the config; the reward receiver only constructs it. */
public final class RewardAction {

    final RemoteConfig config;

    public RewardAction(RemoteConfig config) {
        this.config = config;
    }
}
