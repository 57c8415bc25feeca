// Stand-in for GSYVideoPlayer's cache type (com.shuyu.gsyvideoplayer.cache.ICacheManager); used only to
// name a cache class. The stand-in player does not cache while playing.
package com.shuyu.gsyvideoplayer.cache;

public interface ICacheManager {
}
