// Stand-in for GSYVideoPlayer's ExoPlayer engine (tv.danmaku.ijk.media.exo2.Exo2PlayerManager): a class
// name for PlayerFactory only.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.player.IPlayerManager;

public class Exo2PlayerManager implements IPlayerManager {
}
