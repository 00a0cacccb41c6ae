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
        // Returns null for null or empty input, and also for any value that fails to parse.
        LocalDate retDate = null;
        if (!StringUtils.isEmpty(source)) {
            try {
                // The pattern accepts one-digit months and days, such as 2024-1-5, but the
                // yyyy-MM-dd pattern then fails to parse them. Those values end up as null too.
                if (source.matches("^\\d{4}-\\d{1,2}-\\d{1,2}$")) {
                    retDate = parseDate(source, "yyyy-MM-dd");
                } else {
                    throw new FastApiException("非法日期类型 '" + source + "'");
                }
            } catch (Exception e) {
                // The exception is printed and swallowed, so an invalid date reaches the caller as
                // null instead of as an error.
                e.printStackTrace();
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
        DateTimeFormatter df = DateTimeFormatter.ofPattern(format);
        LocalDate ldt = LocalDate.parse(dateStr, df);
        return ldt;
    }
}
