package cn.bratavel.fastapi.base.config;

import cn.bratavel.fastapi.object.FastApiException;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.springframework.core.convert.converter.Converter;
import org.springframework.stereotype.Component;

/**
 * 日期类型转换(类型转换统一处理)
 */
@Component
public class LocalDateConverterConfig implements Converter<String, LocalDate> {

    /**
     * 接收到后台的String类型转换
     *
     * @param source 接收的时间文本
     * @return LocalDate 日期类型
     */
    @Override
    public LocalDate convert(String source) {
        // Returns null for null or empty input; a value that fails to parse throws.
        LocalDate retDate = null;
        if (!StringUtils.isEmpty(source)) {
            try {
                // One- and two-digit months and days are accepted, such as 2024-1-5.
                if (source.matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
                    retDate = parseDate(source, "yyyy-M-d");
                } else {
                    throw new FastApiException("非法日期类型 '" + source + "'");
                }
            } catch (Exception e) {
                throw new IllegalArgumentException("非法日期类型 '" + source + "'", e);
            }
        }
        return retDate;
    }


    /**
     * 格式化日期
     *
     * @param dateStr String 字符型日期
     * @param format  String 格式
     * @return LocalDate 日期
     */
    public LocalDate parseDate(String dateStr, String format) throws Exception {
        return LocalDate.parse(dateStr, DateTimeFormatter.ofPattern(format));
    }
}
