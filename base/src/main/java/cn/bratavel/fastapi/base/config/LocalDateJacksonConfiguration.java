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

    // The date part (first 10 characters) of the Jackson date format is used; without a date
    // format, yyyy-MM-dd is used, and a shorter format is used whole.
    @Bean
    public SimpleModule localDateSerializationModule(JacksonProperties jacksonProperties) {
        SimpleModule module = new SimpleModule();
        String dateFormat = jacksonProperties.getDateFormat() == null ? "yyyy-MM-dd" : jacksonProperties.getDateFormat();
        /**
         * 序列化
         */
        module.addSerializer(LocalDate.class, new LocalDateSerializer(LocalDate.class, dateFormat.substring(0, Math.min(10, dateFormat.length()))));
        return module;
    }

}
