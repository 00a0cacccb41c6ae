/*
 * Registers a Swagger 2 document for request handlers in cn.bratavel.fastapi packages on any path.
 * The whole configuration is skipped unless the isOpenSwagger property equals the string true.
 */
package cn.bratavel.fastapi.base.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

import springfox.documentation.builders.PathSelectors;
import springfox.documentation.builders.RequestHandlerSelectors;
import springfox.documentation.spi.DocumentationType;
import springfox.documentation.spring.web.plugins.Docket;
import springfox.documentation.swagger2.annotations.EnableSwagger2;

/**
 * 接口文档（isOpenSwagger为true时开启：/v2/api-docs，/swagger-ui.html）
 */
@Configuration
@EnableSwagger2
@ConditionalOnProperty(name = "cn.bratavel.fastapi.config.isOpenSwagger", havingValue = "true")
public class SwaggerConfig {

    @Bean
    public Docket docket() {
        // Handlers outside the base package, such as the framework's error controller, stay out of
        // the generated document.
        return new Docket(DocumentationType.SWAGGER_2).select()
                .apis(RequestHandlerSelectors.basePackage("cn.bratavel.fastapi")).paths(PathSelectors.any()).build();
    }
}
