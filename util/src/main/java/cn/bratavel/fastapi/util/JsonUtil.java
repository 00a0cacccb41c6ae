/*
 * Serializes any object to a JSON string with one shared Jackson ObjectMapper in its default
 * setup; a failure surfaces as JsonProcessingException.
 */
package cn.bratavel.fastapi.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * JSON工具，与Controller输出的JSON使用相同的字段名
 */
public class JsonUtil {

    private static final ObjectMapper MAPPER = new ObjectMapper();

    public static String obj2str(Object obj) throws JsonProcessingException {
        return MAPPER.writeValueAsString(obj);
    }
}
