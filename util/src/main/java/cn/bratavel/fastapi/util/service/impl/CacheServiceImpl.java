/*
 * Stores, reads and removes cached objects, choosing the backend on each call from the configured
 * cache type. With "redis" it goes through RedisService's add2, get2 and del2. Any other value
 * uses the in-process CacheUtil. Because the type is read on every call, the backend always
 * follows what getCacheType returns at that moment. In Redis mode exceptions are only logged,
 * never thrown, so a failed get returns null and a failed set or del has no effect.
 */
package cn.bratavel.fastapi.util.service.impl;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.util.CacheUtil;
import cn.bratavel.fastapi.util.object.RedisObj;
import cn.bratavel.fastapi.util.service.CacheService;
import cn.bratavel.fastapi.util.service.RedisService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 缓存类(实现自动切换redis和本地缓存)
 */
@Service
public class CacheServiceImpl implements CacheService {
    private static final Logger log = LoggerFactory.getLogger(CacheServiceImpl.class);

    @Resource
    private FastApiConfig fastapiConfig;

    /**
     * Not required, so this field stays null when no RedisService bean exists, and the local mode
     * still starts.
     */
    @Autowired(required = false)
    private RedisService redisService;

    @Override
    public void set(String key, Object object) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            // No expire time is set here, so the entry gets whatever expiry RedisObj starts with;
            // add2 treats zero as no expiry.
            RedisObj ro = new RedisObj();
            ro.setKey(key);
            ro.setValue(object);
            try {
                redisService.add2(ro);
            } catch (Exception e) {
                log.error("缓存异常-设置", e);
            }
        } else {
            CacheUtil.set(key, object);
        }
    }

    @Override
    public Object get(String key) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            Object obj = null;
            try {
                // get2 wraps the stored value in a RetMsg; getObject unwraps it.
                obj = redisService.get2(key).getObject();
            } catch (Exception e) {
                log.error("缓存异常-获取", e);
            }
            return obj;
        } else {
            return CacheUtil.get(key);
        }
    }

    @Override
    public void del(String key) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            try {
                redisService.del2(key);
            } catch (Exception e) {
                log.error("缓存异常-删除", e);
            }
        } else {
            CacheUtil.del(key);
        }
    }
}
