package app.regex;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PatternCache {

    public static class LruCache<K, V> {

        public LinkedHashMap<K, V> map;
        public int maxSize;

        public LruCache(int maxSize) {
            this.maxSize = maxSize;
            // Capacity maxSize*4/3+1 (100 gives 134) keeps maxSize entries under the 0.75 load
            // factor without a rehash; the final true orders entries by access, so get() marks an
            // entry as recently used.
            map = new LinkedHashMap<K, V>(maxSize * 4 / 3+1, 0.75f, true) {

                // evicts the least recently accessed entry once the size limit is exceeded
                @Override
                public boolean removeEldestEntry(Map.Entry<K, V> eldest) {
                    return size() > LruCache.this.maxSize;
                }
            };


        }

    }
    public LruCache<String, Pattern> lruCache;

    public Pattern getPattern(String key) {
        // first try to find it in the cache
        Pattern pattern;
        // A get() on an access-ordered map reorders it, so reads need the lock as well as writes.
        synchronized (lruCache) {
            pattern = lruCache.map.get(key);
        }
        // if the cache does not have it, create it and insert it
        if (pattern == null) {
            // The pattern is compiled outside the lock, so two threads may compile the same key
            // and the later put wins. An invalid pattern throws before anything is cached.
            pattern = Pattern.compile(key);
            // add to the cache
            synchronized (lruCache) {
                lruCache.map.put(key, pattern);
            }
        }

        return pattern;
    }

    public PatternCache(int cacheSize) {
        lruCache = new LruCache<>(cacheSize);
    }

}
