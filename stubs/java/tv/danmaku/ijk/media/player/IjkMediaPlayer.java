// Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player.IjkMediaPlayer): the two
// constants the app passes.
package tv.danmaku.ijk.media.player;

public final class IjkMediaPlayer {
    public static final int OPT_CATEGORY_PLAYER = 4;
    public static final int IJK_LOG_ERROR = 6;

    private IjkMediaPlayer() {
    }
}
