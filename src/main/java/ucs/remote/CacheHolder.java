/*
 * Exposes one static, raw-typed concurrent map that every caller in the process shares.
 */
package ucs.remote;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 缓存持有者抽象类
 *
 */
public abstract class CacheHolder {
    public static final ConcurrentHashMap cache = new ConcurrentHashMap<>();
}
