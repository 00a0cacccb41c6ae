/*
 * Keeps a process-wide, in-memory key-to-object store in one static Guava cache shared by every
 * caller; set, get, getAll, del and delAll all read or change that same cache, and its listener
 * logs every removal with key, value and cause.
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

//缓存
public class CacheUtil {
    private static final Logger log = LoggerFactory.getLogger(CacheUtil.class);
    /**
     * Holds at most 10000 entries; past that, Guava evicts entries by size and the listener logs
     * each one with cause SIZE.
     */
    private static LoadingCache<String,Object> localCache = CacheBuilder.newBuilder()
            .concurrencyLevel(100)
            .initialCapacity(1000)
            .maximumSize(10000)
            .expireAfterAccess(36500, TimeUnit.DAYS) //100年将过期时间设置很长，则可实现长时间缓存效果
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
    /**
     * Guava rejects a null key or value with NullPointerException; putting an existing key
     * replaces its value and fires the listener with cause REPLACED.
     */
    public static void set(String key,Object value){
        localCache.put(key,value);
    }
    public static Object get(String key){
        // getIfPresent never calls the loader, so a missing key simply yields null.
        return localCache.getIfPresent(key);
    }
    public static Map<String,Object> getAll(){
        // Copies the entries into a new HashMap, so the result is a snapshot that later cache
        // changes do not alter.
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
