/*
 * Holds thread-pool sizing settings bound from properties under spring.task.pool; unset values
 * remain null Integers.
 */
package cn.bratavel.fastapi.config;

import lombok.Data;
import org.springframework.boot.context.properties.ConfigurationProperties;

@Data
@ConfigurationProperties(prefix = "spring.task.pool")
public class TaskThreadPoolConfig {

    private Integer corePoolSize;
    private Integer maxPoolSize;
    private Integer keepAliveSeconds;
    private Integer queueCapacity;

}
