/*
 * Holds the client's catalog list, built by Catalog.build on first request and kept until
 * invalidate clears it, so the next entries call rebuilds it.
 */
package cn.ixvemex.collectibles.client;

import cn.ixvemex.collectibles.Catalog;

import java.util.List;

/** 客户端侧目录缓存：首次访问时构建。 */
public final class CatalogCache {

    private static List<Catalog.Entry> cache = null;

    private CatalogCache() {}

    public static List<Catalog.Entry> entries() {
        if (cache == null) {
            cache = Catalog.build();
        }
        return cache;
    }

    /** 丢弃缓存，下次访问时重建。 */
    public static void invalidate() {
        cache = null;
    }
}
