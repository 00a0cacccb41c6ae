/*
 * Supplies the Redis beans for the Redis cache mode, and only when RedisCondition matches, so
 * outside that mode neither bean exists. Both use Spring's spring.redis settings: redisTemplate
 * through the connection factory Spring Boot builds from them, and redissonClient by reading host,
 * port and password itself.
 */
package cn.bratavel.fastapi.util.config;

import cn.bratavel.fastapi.util.object.RedisCondition;

import org.redisson.Redisson;
import org.redisson.api.RedissonClient;
import org.redisson.config.Config;
import org.redisson.config.SingleServerConfig;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Conditional;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.RedisConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.util.StringUtils;

/**
 * Redis缓存模式（cacheType=redis）所需的RedisTemplate与RedissonClient；StringRedisTemplate由Spring Boot提供
 */
@Configuration
@Conditional(RedisCondition.class)
public class RedisConfig {

    /**
     * 键为字符串，值用JDK序列化（会话、缓存中保存的是任意可序列化对象）
     */
    @Bean
    public RedisTemplate<String, Object> redisTemplate(RedisConnectionFactory redisConnectionFactory) {
        RedisTemplate<String, Object> template = new RedisTemplate<>();
        template.setConnectionFactory(redisConnectionFactory);
        // Hash keys and hash values also stay on the template's default JDK serializer.
        template.setKeySerializer(new StringRedisSerializer());
        return template;
    }

    /**
     * Spring calls shutdown when the context closes, releasing Redisson's connections and threads.
     */
    @Bean(destroyMethod = "shutdown")
    public RedissonClient redissonClient(@Value("${spring.redis.host:localhost}") String host,
                                         @Value("${spring.redis.port:6379}") int port,
                                         @Value("${spring.redis.password:}") String password) {
        Config config = new Config();
        SingleServerConfig server = config.useSingleServer().setAddress("redis://" + host + ":" + port);
        // An empty or missing password leaves authentication off.
        if (StringUtils.hasLength(password)) {
            server.setPassword(password);
        }
        return Redisson.create(config);
    }
}
