// Stand-in for GSYVideoPlayer's engine choice (com.shuyu.gsyvideoplayer.player.PlayerFactory): records
// the class; the stand-in player does not switch engines.
package com.shuyu.gsyvideoplayer.player;

public class PlayerFactory {
    private static Class<? extends IPlayerManager> playManager;

    public static void setPlayManager(Class<? extends IPlayerManager> manager) {
        playManager = manager;
    }
}
