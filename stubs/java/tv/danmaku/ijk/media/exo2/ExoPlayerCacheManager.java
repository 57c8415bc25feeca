// Stand-in for GSYVideoPlayer's ExoPlayer cache (tv.danmaku.ijk.media.exo2.ExoPlayerCacheManager): a
// class name for CacheFactory only.
package tv.danmaku.ijk.media.exo2;

import com.shuyu.gsyvideoplayer.cache.ICacheManager;

public class ExoPlayerCacheManager implements ICacheManager {
}
