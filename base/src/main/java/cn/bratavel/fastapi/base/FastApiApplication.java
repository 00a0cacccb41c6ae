/*
 * Starts the Spring Boot service, scanning components in every cn.bratavel.fastapi package and
 * MyBatis mappers under any mapper subpackage. The same class also serves as a context initializer
 * that gives SpringContextUtil its context.
 */
package cn.bratavel.fastapi.base;

import cn.bratavel.fastapi.util.SpringContextUtil;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * 后台管理服务启动类
 * 监听器（base.event）和本类的上下文初始化在META-INF/spring.factories中注册，
 * 使SpringContextUtil在上下文刷新前即可使用
 */
@SpringBootApplication(scanBasePackages = "cn.bratavel.fastapi")
@MapperScan("cn.bratavel.fastapi.**.mapper")
public class FastApiApplication implements ApplicationContextInitializer<ConfigurableApplicationContext> {

    public static void main(String[] args) {
        SpringApplication.run(FastApiApplication.class, args);
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // Runs before the context is refreshed, so only the reference is stored; beans fetched
        // through it exist once the refresh has finished.
        SpringContextUtil.setApplicationContext(applicationContext);
    }
}
