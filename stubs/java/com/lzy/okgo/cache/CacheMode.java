// Stand-in for OkGo's cache mode enum (com.lzy.okgo.cache.CacheMode); the app uses only NO_CACHE.
package com.lzy.okgo.cache;

public enum CacheMode {
    /**
     * OkGo's own enum also has caching modes such as DEFAULT and IF_NONE_CACHE_REQUEST.
     */
    NO_CACHE
}
