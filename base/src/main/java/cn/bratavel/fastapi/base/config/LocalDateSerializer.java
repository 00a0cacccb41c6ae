/*
 * Jackson serializer that writes a LocalDate as a JSON string, using a pattern fixed at
 * construction; LocalDateJacksonConfiguration registers it with the date part of the Jackson date
 * format.
 */
package cn.bratavel.fastapi.base.config;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.ser.std.StdSerializer;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/**
 * LocalDate类型序列化
 */
public class LocalDateSerializer extends StdSerializer<LocalDate> {
    private static final long serialVersionUID = 1L;
    // 日期格式
    private String dateFormat;

    protected LocalDateSerializer(Class<LocalDate> t, String dateFormat) {
        super(t);
        this.dateFormat = dateFormat;
    }

    @Override
    public void serialize(LocalDate value, JsonGenerator gen, SerializerProvider provider) throws IOException {
        // A new formatter is built from the pattern on each call, and a pattern with time fields
        // such as HH throws here, since LocalDate carries no time.
        gen.writeString(DateTimeFormatter.ofPattern(this.dateFormat).format(value));
    }
}
