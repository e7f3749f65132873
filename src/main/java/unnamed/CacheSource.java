/*
 * Four constants, MEMORY_CACHE, MEMORY, DISK and NETWORK, with no fields or behavior.
 */
package unnamed;

public enum CacheSource {
    MEMORY_CACHE,
    MEMORY,
    DISK,
    NETWORK
}
