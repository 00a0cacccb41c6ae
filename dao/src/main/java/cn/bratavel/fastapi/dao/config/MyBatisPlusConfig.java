/*
 * Registers the MyBatis-Plus interceptors as Spring beans. Pagination is always registered. SQL
 * timing is registered only when the develop profile is active.
 */
package cn.bratavel.fastapi.dao.config;

import cn.bratavel.fastapi.config.FastApiConfig;

import com.baomidou.mybatisplus.extension.plugins.PaginationInterceptor;
import com.baomidou.mybatisplus.extension.plugins.PerformanceInterceptor;

import javax.annotation.Resource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Profile;

/**
 * mybatis-plus配置
 */
@Configuration
public class MyBatisPlusConfig {

    @Resource
    private FastApiConfig config;

    /**
     * mybatis 分页插件配置
     */
    @Bean
    public PaginationInterceptor paginationInterceptor() {
        return new PaginationInterceptor();
    }

    /**
     * SQL执行效率插件,仅 develop 环境开启，若超过指定的sql-exe-max-time则停止运行
     */
    @Bean
    @Profile({"develop"})
    public PerformanceInterceptor performanceInterceptor() {
        PerformanceInterceptor performanceInterceptor = new PerformanceInterceptor();
        // Formats each logged SQL statement to make it easier to read.
        performanceInterceptor.setFormat(true);
        // Statements that run longer than the configured sqlExeMaxTime raise an error from the
        // interceptor instead of just being logged.
        performanceInterceptor.setMaxTime(config.getSqlExeMaxTime());
        return performanceInterceptor;
    }

}
