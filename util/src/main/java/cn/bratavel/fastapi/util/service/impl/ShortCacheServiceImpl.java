/*
 * Short-lived cache that keeps values in Redis when the cache type is "redis", and otherwise in
 * the in-process ShortCacheUtil. Redis writes always get a fixed expiry of 180 in RedisObj's
 * default TimeUnit. In Redis mode exceptions are logged, not thrown, so a failed get returns null
 * and a failed set or del does nothing.
 */
package cn.bratavel.fastapi.util.service.impl;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.util.ShortCacheUtil;
import cn.bratavel.fastapi.util.object.RedisObj;
import cn.bratavel.fastapi.util.service.RedisService;
import cn.bratavel.fastapi.util.service.ShortCacheService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 短效缓存类(实现自动切换redis和本地缓存)
 */
@Service
public class ShortCacheServiceImpl implements ShortCacheService {
    private static final Logger log = LoggerFactory.getLogger(ShortCacheServiceImpl.class);

    @Resource
    private FastApiConfig fastapiConfig;

    /**
     * Left null when no RedisService bean exists; only the Redis branches use it.
     */
    @Autowired(required = false)
    private RedisService redisService;

    @Override
    public void set(String key, Object object) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            RedisObj ro = new RedisObj();
            ro.setKey(key);
            ro.setValue(object);
            ro.setExpireTime(180L); // redis的短效缓存固定过期时间
            try {
                redisService.add2(ro);
            } catch (Exception e) {
                log.error("缓存异常-设置", e);
            }
        } else {
            ShortCacheUtil.set(key, object);
        }
    }

    @Override
    public Object get(String key) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            Object obj = null;
            try {
                // Unlike the session service, a read does not write the value back, so the 180
                // expiry always counts from the last set.
                obj = redisService.get2(key).getObject();
            } catch (Exception e) {
                log.error("缓存异常-获取", e);
            }
            return obj;
        } else {
            return ShortCacheUtil.get(key);
        }
    }

    @Override
    public void del(String key) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            try {
                // Deletes through the object template, the same one add2 wrote with.
                redisService.del2(key);
            } catch (Exception e) {
                log.error("缓存异常-删除", e);
            }
        } else {
            ShortCacheUtil.del(key);
        }
    }
}
