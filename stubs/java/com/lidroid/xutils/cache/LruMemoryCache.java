// Stand-in for xUtils 2 (com.lidroid.xutils): LRU memory cache, here over android.util.LruCache.
package com.lidroid.xutils.cache;

import android.util.LruCache;

public class LruMemoryCache<K, V> extends LruCache<K, V> {

    public LruMemoryCache(int maxSize) {
        super(maxSize);
    }
}
