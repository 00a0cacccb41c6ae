/*
 * Keeps short-lived values in a static Guava cache where each entry lives at most 180 seconds from
 * its last write, however often it is read; all methods share that cache, and the listener logs
 * each removal.
 */
package cn.bratavel.fastapi.util;

import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.RemovalListener;
import com.google.common.cache.RemovalNotification;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

//短期缓存

public class ShortCacheUtil {
    private static final Logger log = LoggerFactory.getLogger(ShortCacheUtil.class);
    /**
     * Capped at 1000 entries, so once the cap is reached entries may be evicted by size before
     * their 180 seconds run out.
     */
    private static LoadingCache<String,Object> localCache = CacheBuilder.newBuilder()
            .concurrencyLevel(50)
            .initialCapacity(500)
            .maximumSize(1000)
            .expireAfterWrite(180,TimeUnit.SECONDS)     //写入后开始计时
            .removalListener(new RemovalListener<Object, Object>() {
                @Override
                public void onRemoval(RemovalNotification<Object, Object> notification) {
                    log.info("缓存"+notification.getKey()+"="+notification.getValue()+"被移除，原因是："+notification.getCause());
                }
            })
            .build(new CacheLoader<String, Object>() {
                @Override
                public Object load(String key) throws Exception {
                    log.info("根据"+key+"找不到缓存对象");
                    return null;
                }
            });
    public static void set(String key,Object value){
        // Putting the same key again replaces the value and restarts its 180-second window, e.g.
        // writes at t=0 and t=100 keep it until t=280.
        localCache.put(key,value);
    }
    public static Object get(String key){
        return localCache.getIfPresent(key);
    }
    public static Map<String,Object> getAll(){
        // Snapshot copy, so later writes or expiries do not change the returned map.
        Map<String,Object> retMap = Maps.newHashMap();
        ConcurrentMap<String,Object> cm = localCache.asMap();
        for(Map.Entry<String, Object> entry : cm.entrySet()) {
            retMap.put(entry.getKey(), entry.getValue());
        }
        return retMap;
    }
    public static void del(String key){
        localCache.invalidate(key);
    }
    public static void delAll(){
        localCache.invalidateAll();
    }
}
