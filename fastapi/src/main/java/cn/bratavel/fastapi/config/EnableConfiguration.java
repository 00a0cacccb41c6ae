/*
 * Registers FastApiConfig as a configuration-properties bean, so Spring Boot binds external
 * properties into it.
 */
package cn.bratavel.fastapi.config;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(FastApiConfig.class)
public class EnableConfiguration {

}
