// Stand-in for GSYVideoPlayer's player-engine type (com.shuyu.gsyvideoplayer.player.IPlayerManager);
// used only to name an engine class. The stand-in player always plays through android.widget.VideoView.
package com.shuyu.gsyvideoplayer.player;

public interface IPlayerManager {
}
