/*
 * A host application that scans only the config, util, parent and example packages and adds the
 * parent module's APIHandlerInterceptor to every path except /error. It passes the context to
 * SpringContextUtil from the initializer hook. Once startup finishes, it writes the set of open
 * URL prefixes that the interceptor checks before requiring a token.
 */
package cn.bratavel.fastapi.example;

import cn.bratavel.fastapi.parent.interceptor.APIHandlerInterceptor;
import cn.bratavel.fastapi.util.SpringContextUtil;
import cn.bratavel.fastapi.util.service.CacheService;

import com.google.common.collect.Sets;

import org.springframework.boot.ApplicationRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.ApplicationContextInitializer;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.web.servlet.config.annotation.InterceptorRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;

/**
 * 使用parent模块拦截层的示例应用：注册拦截器，填写公开地址OPEN_URL_MAP
 */
@SpringBootApplication(scanBasePackages = {"cn.bratavel.fastapi.config", "cn.bratavel.fastapi.util", "cn.bratavel.fastapi.parent", "cn.bratavel.fastapi.example"})
public class ExampleApplication implements WebMvcConfigurer, ApplicationContextInitializer<ConfigurableApplicationContext> {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    @Override
    public void initialize(ConfigurableApplicationContext applicationContext) {
        // This hook runs only if the class is registered as an ApplicationContextInitializer, and
        // it receives the context before refresh.
        SpringContextUtil.setApplicationContext(applicationContext);
    }

    @Override
    public void addInterceptors(InterceptorRegistry registry) {
        // /error is excluded so that Spring's error dispatch is not itself run through the
        // interceptor.
        registry.addInterceptor(new APIHandlerInterceptor()).addPathPatterns("/**").excludePathPatterns("/error");
    }

    @Bean
    public ApplicationRunner openUrls(CacheService cacheService) {
        // An ApplicationRunner runs after the context has started, so OPEN_URL_MAP is set only
        // once startup is complete. The "/open/" prefix is what lets /open/hello through without a
        // token.
        return args -> cacheService.set("OPEN_URL_MAP", Sets.newHashSet("/open/"));
    }
}
