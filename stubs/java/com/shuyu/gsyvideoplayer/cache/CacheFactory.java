// Stand-in for GSYVideoPlayer's cache choice (com.shuyu.gsyvideoplayer.cache.CacheFactory): records the class.
package com.shuyu.gsyvideoplayer.cache;

public class CacheFactory {
    private static Class<? extends ICacheManager> cacheManager;

    public static void setCacheManager(Class<? extends ICacheManager> manager) {
        cacheManager = manager;
    }
}
