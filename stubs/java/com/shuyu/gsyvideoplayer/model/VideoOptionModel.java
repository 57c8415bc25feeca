// Stand-in for GSYVideoPlayer's player option (com.shuyu.gsyvideoplayer.model.VideoOptionModel).
package com.shuyu.gsyvideoplayer.model;

public class VideoOptionModel {
    /**
     * This stub has no getters, so these values are never read, unlike GSYVideoPlayer's class,
     * which exposes them for the engine to apply.
     */
    private final int category;
    private final String name;
    private final int valueInt;

    public VideoOptionModel(int category, String name, int valueInt) {
        this.category = category;
        this.name = name;
        this.valueInt = valueInt;
    }
}
