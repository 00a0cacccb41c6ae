package cn.bratavel.fastapi.base.config;

import com.fasterxml.jackson.databind.module.SimpleModule;

import java.time.LocalDate;

import org.springframework.boot.autoconfigure.condition.ConditionalOnClass;
import org.springframework.boot.autoconfigure.jackson.JacksonProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.converter.json.Jackson2ObjectMapperBuilder;

/**
 * LocalDate Json Config
 * Serializer: LocalDate to String
 */
@Configuration
@ConditionalOnClass({Jackson2ObjectMapperBuilder.class, LocalDate.class})
public class LocalDateJacksonConfiguration {

    // This requires a date format to be set in the Jackson properties. If none is set, or it is
    // shorter than 10 characters, the call throws and the bean is not created.
    @Bean
    public SimpleModule localDateSerializationModule(JacksonProperties jacksonProperties) {
        SimpleModule module = new SimpleModule();
        /**
         * 序列化
         */
        module.addSerializer(LocalDate.class, new LocalDateSerializer(LocalDate.class, jacksonProperties.getDateFormat().substring(0, 10)));
        return module;
    }

}
