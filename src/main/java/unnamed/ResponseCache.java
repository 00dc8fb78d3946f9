package unnamed;

/**
   A cache of entries stored by key.
 */
public interface ResponseCache {

    /**
       Retrieves an entry from the cache.

       @param key Cache key
       @return The cache entry for the key
     */
    CacheEntry getEntry(String key);

    /**
       Clears the entire cache
     */
    void clear();

    /**
       Adds a cache entry to cache.

       @param key Cache key
       @param entry Cache entry to add
     */
    void putEntry(String key, CacheEntry entry);
}
