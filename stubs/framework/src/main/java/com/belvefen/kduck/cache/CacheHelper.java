// Stand-in for the framework: an in-memory cache, per cache name, whose entries may expire after a
// number of seconds. A null key is allowed.
package com.belvefen.kduck.cache;

import java.util.HashMap;
import java.util.Map;

public final class CacheHelper {

    private static final String DEFAULT_CACHE = "";
    private static final Map<String, Map<String, Object[]>> CACHES = new HashMap<>();

    private CacheHelper() {
    }

    public static Object get(String key) {
        return getByCacheName(DEFAULT_CACHE, key, Object.class);
    }

    public static void put(String key, Object value) {
        put(DEFAULT_CACHE, key, value, 0);
    }

    public static void put(String key, Object value, long seconds) {
        put(DEFAULT_CACHE, key, value, seconds);
    }

    public static synchronized <T> T getByCacheName(String cacheName, String key, Class<T> type) {
        Map<String, Object[]> cache = CACHES.get(cacheName);
        Object[] entry = cache == null ? null : cache.get(key);
        if (entry == null) {
            return null;
        }
        if ((Long) entry[1] != 0 && (Long) entry[1] < System.currentTimeMillis()) {
            cache.remove(key);
            return null;
        }
        return type.cast(entry[0]);
    }

    /**
     * @param seconds lifetime of the entry; 0 keeps it until it is replaced
     */
    public static synchronized void put(String cacheName, String key, Object value, long seconds) {
        long expiry = seconds > 0 ? System.currentTimeMillis() + seconds * 1000 : 0L;
        CACHES.computeIfAbsent(cacheName, name -> new HashMap<>()).put(key, new Object[]{value, expiry});
    }
}
