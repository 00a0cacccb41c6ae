/*
 * Wraps Spring Data Redis templates and a Redisson client to put, read and delete values and to
 * hand out numeric IDs. add, get and del choose between the string template and the object
 * template: add chooses by the value's type, get and del by the caller's isString flag. Because
 * the two templates serialize differently, callers must read and delete with the flag that matches
 * how the value was written. add2, get2 and del2 always use the object template. Empty keys,
 * negative expiry and null values are rejected with FastApiException before Redis is touched. The
 * two ID methods each lock with Redisson, increment a Redis counter and unlock in finally.
 */
package cn.bratavel.fastapi.util.service.impl;

import cn.bratavel.fastapi.object.FastApiException;
import cn.bratavel.fastapi.object.RetMsg;
import cn.bratavel.fastapi.util.object.RedisCondition;
import cn.bratavel.fastapi.util.object.RedisKeys;
import cn.bratavel.fastapi.util.object.RedisObj;
import cn.bratavel.fastapi.util.service.RedisService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.redisson.api.RLock;
import org.redisson.api.RedissonClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Conditional;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.util.StringUtils;

/**
 * Redis工具类
 */
@Conditional(RedisCondition.class)
@Service
public class RedisServiceImpl implements RedisService {
    private static final Logger log = LoggerFactory.getLogger(RedisServiceImpl.class);

    @Resource
    private StringRedisTemplate stringRedisTemplate;

    @Resource
    private RedisTemplate<String,Object> redisTemplate;

    @Resource
    private RedissonClient redissonClient;

    @Override
    public RetMsg<Object> add(RedisObj obj) throws Exception {
        if (StringUtils.isEmpty(obj.getKey())) {
            throw new FastApiException("缓存对象[RedisObj]的键[key]不能为空");
        }
        // Zero means the key never expires; a positive value expires after expireTime in obj's
        // TimeUnit.
        if (obj.getExpireTime() < 0) {
            throw new FastApiException("缓存对象[RedisObj]的失效时间[expireTime]不能少于0");
        }
        if (obj.getValue() == null) {
            throw new FastApiException("缓存对象[RedisObj]的值[value]不能为null");
        }
        if (obj.getExpireTime() == 0) {
            // Strings go through StringRedisTemplate and are stored as plain text; other values
            // use redisTemplate's serializer.
            if (obj.getValue() instanceof String) {
                stringRedisTemplate.opsForValue().set(obj.getKey(), (String)obj.getValue());
            } else {
                redisTemplate.opsForValue().set(obj.getKey(), obj.getValue());
            }
        } else {
            if (obj.getValue() instanceof String) {
                stringRedisTemplate.opsForValue().set(obj.getKey(), (String)obj.getValue(), obj.getExpireTime(), obj.getTimeUnit());
            } else {
                redisTemplate.opsForValue().set(obj.getKey(), obj.getValue(), obj.getExpireTime(), obj.getTimeUnit());
            }
        }
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> del(String key, boolean isString) throws Exception {
        if (StringUtils.isEmpty(key)) {
            throw new FastApiException("参数key不能为空");
        }
        // Pass true for keys whose value was a String when written through add, otherwise false.
        if (isString) {
            stringRedisTemplate.delete(key);
        } else {
            redisTemplate.delete(key);
        }
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> get(String key, boolean isString) throws Exception {
        RetMsg<Object> retMsg = RetMsg.success();
        if (StringUtils.isEmpty(key)) {
            throw new FastApiException("参数key不能为空");
        }
        if (isString) {
            retMsg.setObject(stringRedisTemplate.opsForValue().get(key));
        } else {
            retMsg.setObject(redisTemplate.opsForValue().get(key));
        }
        return retMsg;
    }

    @Override
    public Long getPrimaryKey() throws Exception {
        if (redissonClient == null) {
            throw new FastApiException("redis没有配置成功");
        }
        Long retResult = 0L;

        // The 14-digit timestamp loses its first two digits, leaving 12 digits in yyMMddHHmmss
        // form as the ID prefix.
        String yearDate = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String startStr = yearDate.substring(2);

        RLock rlock = null;

        try {
            // 用分布式锁锁住
            rlock = redissonClient.getLock(RedisKeys.WF_PK_LOCK);
            // The 20-second lease lets Redisson release the lock by itself if unlock is never
            // reached.
            rlock.lock(20, TimeUnit.SECONDS);
            // Returns the value after incrementing, so the first call on a fresh key yields 1.
            Long longKey = stringRedisTemplate.boundValueOps(RedisKeys.WF_PK_KEY).increment(1);
            // On reaching 9999999 the counter is reset to "0" so the next call yields 1, while
            // this call still uses 9999999. The suffix therefore never needs more than 7 digits.
            if (longKey >= 9999999) {
                stringRedisTemplate.opsForValue().set(RedisKeys.WF_PK_KEY, "0");
            }
            String longKeyStr = longKey.toString();
            // Left-pads to 7 digits. For example, longKey 42 gives "0000042", and the result is
            // the 12-digit prefix followed by 0000042, 19 digits in all.
            int zeroLen = 7 - longKeyStr.length();
            String zeroStr = "";
            for (int i = 0;i < zeroLen;i++) {
                zeroStr = zeroStr + "0";
            }
            longKeyStr = startStr + zeroStr + longKeyStr;
            retResult = Long.parseLong(longKeyStr);
            log.info("\n获取redis主键:" + retResult);
        } catch (Exception e) {
            log.error("获取redis主键报错", e);
            // Logged, then rethrown, so callers still see the failure.
            throw e;
        } finally {
            // rlock is still null if getLock itself failed, and then there is nothing to release.
            if (rlock != null) {
                rlock.unlock();
            }
        }
        return retResult;
    }

    /**
     * Returns an ever-growing counter with no time prefix and no reset. An error is logged and
     * thrown.
     */
    @Override
    public Long getGlobalIncrement() throws Exception {
        if (redissonClient == null) {
            throw new FastApiException("redis没有配置成功");
        }
        Long retResult = 0L;

        RLock rlock = null;

        try {
            // Uses a lock and counter key separate from getPrimaryKey, so the two sequences never
            // share numbers or waits.
            rlock = redissonClient.getLock(RedisKeys.WF_PK_INCREMENT_LOCK);
            rlock.lock(20, TimeUnit.SECONDS);
            Long longKey = stringRedisTemplate.boundValueOps(RedisKeys.WF_PK_INCREMENT).increment(1);
            log.info("\n获取redis自增主键:" + longKey);
            retResult = longKey;
        } catch (Exception e) {
            log.error("获取redis自增主键报错", e);
            throw e;
        } finally {
            if (rlock != null) {
                rlock.unlock();
            }
        }
        return retResult;
    }

    @Override
    public RetMsg<Object> add2(RedisObj obj) throws Exception {
        if (StringUtils.isEmpty(obj.getKey())) {
            throw new FastApiException("缓存对象[RedisObj]的键[key]不能为空");
        }
        if (obj.getExpireTime() < 0) {
            throw new FastApiException("缓存对象[RedisObj]的失效时间[expireTime]不能少于0");
        }
        if (obj.getValue() == null) {
            throw new FastApiException("缓存对象[RedisObj]的值[value]不能为null");
        }
        // Strings are also stored through the object template here, so read them with get2 or with
        // get(key, false).
        if (obj.getExpireTime() == 0) {
            redisTemplate.opsForValue().set(obj.getKey(), obj.getValue());
        } else {
            redisTemplate.opsForValue().set(obj.getKey(), obj.getValue(), obj.getExpireTime(), obj.getTimeUnit());
        }
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> del2(String key) throws Exception {
        if (StringUtils.isEmpty(key)) {
            throw new FastApiException("参数key不能为空");
        }
        redisTemplate.delete(key);
        return RetMsg.success();
    }

    @Override
    public RetMsg<Object> get2(String key) throws Exception {
        if (StringUtils.isEmpty(key)) {
            throw new FastApiException("参数key不能为空");
        }
        // A missing key is not an error: it still returns success, with a null object.
        return RetMsg.success(redisTemplate.opsForValue().get(key));
    }
}
