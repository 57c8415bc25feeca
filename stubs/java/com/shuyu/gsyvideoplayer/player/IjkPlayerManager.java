// Stand-in for GSYVideoPlayer's ijkplayer engine (com.shuyu.gsyvideoplayer.player.IjkPlayerManager):
// only the log level setting; there is no native ijkplayer here.
package com.shuyu.gsyvideoplayer.player;

public class IjkPlayerManager implements IPlayerManager {
    private static int logLevel;

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
