/*
 * Stores session-like values in a static Guava cache whose entries expire after a configurable
 * idle period, so each put or read restarts an entry's timer. The timeout comes from the Spring
 * environment when the class is first initialized, so SpringContextUtil.setApplicationContext must
 * have run before any method here is called.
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

//会话工具
public class SessionUtil {
    private static final Logger log = LoggerFactory.getLogger(SessionUtil.class);

    //过期策略：与session一样，访问后会刷新过期时间
    private static final String timeout = SpringContextUtil.getApplicationContext().getEnvironment().getProperty("server.servlet.session.timeout");

    /**
     * server.servlet.session.timeout must be a plain integer count of seconds, e.g. 1800 gives a
     * 30-minute idle limit; a missing value or a suffixed one such as 30m makes parseInt throw,
     * and the class then fails to initialize.
     */
    private static LoadingCache<String,Object> localCache = CacheBuilder.newBuilder()
            .concurrencyLevel(100)
            .initialCapacity(1000)
            .maximumSize(10000)
            .expireAfterAccess(Integer.parseInt(timeout), TimeUnit.SECONDS)   //读写后开始计时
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
        localCache.put(key,value);
    }
    public static Object get(String key){
        // getIfPresent counts as an access, so a successful read pushes the expiry forward; an
        // expired or absent key yields null without calling the loader.
        return localCache.getIfPresent(key);
    }
    public static Map<String,Object> getAll(){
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
