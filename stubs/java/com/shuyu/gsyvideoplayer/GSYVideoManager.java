// Stand-in for GSYVideoPlayer's shared player manager (com.shuyu.gsyvideoplayer.GSYVideoManager): one
// video plays at a time; starting a player releases the one that played before.
package com.shuyu.gsyvideoplayer;

import com.shuyu.gsyvideoplayer.model.VideoOptionModel;
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

import java.util.List;

public class GSYVideoManager {
    private static final GSYVideoManager INSTANCE = new GSYVideoManager();

    // Engine options (ijkplayer); kept, but the stand-in's VideoView takes none.
    private List<VideoOptionModel> optionModelList;
    private StandardGSYVideoPlayer current;

    public static GSYVideoManager instance() {
        return INSTANCE;
    }

    public void setOptionModelList(List<VideoOptionModel> optionModelList) {
        this.optionModelList = optionModelList;
    }

    /** Called by a player that starts: the previous player is released. */
    public void setCurrentPlayer(StandardGSYVideoPlayer player) {
        StandardGSYVideoPlayer previous = current;
        current = player;
        if (previous != null && previous != player) previous.release();
    }

    /** Called by a player that is released. */
    public void clearCurrentPlayer(StandardGSYVideoPlayer player) {
        if (current == player) current = null;
    }

    public static void releaseAllVideos() {
        StandardGSYVideoPlayer player = INSTANCE.current;
        if (player != null) player.release();
    }

    public static void onPause() {
        StandardGSYVideoPlayer player = INSTANCE.current;
        if (player != null) player.onVideoPause();
    }
}
