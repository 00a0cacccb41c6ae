/*
 * Keeps per-session values in Redis when the cache type is "redis", and otherwise in the
 * in-process SessionUtil. In Redis mode each write sets its expiry from
 * server.servlet.session.timeout. Each read that finds a value writes it back, which restarts that
 * expiry, so a session expires only after that long without access. Redis errors are logged and
 * swallowed, so get returns null on failure.
 */
package cn.bratavel.fastapi.util.service.impl;

import cn.bratavel.fastapi.config.FastApiConfig;
import cn.bratavel.fastapi.util.SessionUtil;
import cn.bratavel.fastapi.util.object.RedisObj;
import cn.bratavel.fastapi.util.service.RedisService;
import cn.bratavel.fastapi.util.service.SessionService;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * 会话类(实现自动切换redis和本地会话)
 */
@Service
public class SessionServiceImpl implements SessionService {
    private static final Logger log = LoggerFactory.getLogger(SessionServiceImpl.class);

    @Resource
    private FastApiConfig fastapiConfig;

    @Autowired(required = false)
    private RedisService redisService;

    // 会话过期时间
    @Value("${server.servlet.session.timeout}")
    private String timeout;

    @Override
    public void set(String key, Object object) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            RedisObj ro = new RedisObj();
            ro.setKey(key);
            ro.setValue(object);
            // The timeout property must be a plain number read in RedisObj's default TimeUnit.
            // Text such as "30m" makes parseLong throw outside the try, so the exception reaches
            // the caller.
            ro.setExpireTime(Long.parseLong(timeout));
            try {
                redisService.add2(ro);
            } catch (Exception e) {
                log.error("缓存异常-设置", e);
            }
        } else {
            SessionUtil.set(key, object);
        }
    }

    @Override
    public Object get(String key) {
        if ("redis".equals(fastapiConfig.getCacheType())) {
            Object obj = null;
            try {
                obj = redisService.get2(key).getObject();
                // A missing key returns at once, so a read never creates a session entry.
                if (obj == null) {
                    return null;
                } else {
                    // Rewriting the value restarts its expiry; any failure there is logged inside
                    // set.
                    this.set(key, obj);
                }
            } catch (Exception e) {
                log.error("缓存异常-获取", e);
            }
            return obj;
        } else {
            return SessionUtil.get(key);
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
            SessionUtil.del(key);
        }
    }
}
