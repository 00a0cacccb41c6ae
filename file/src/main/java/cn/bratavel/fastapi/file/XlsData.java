package cn.bratavel.fastapi.file;

import java.util.LinkedHashMap;
import java.util.List;

import lombok.Data;

/**
 * 将xls文件解析为XlsData
 */
@Data
public class XlsData {
    /**
     * xls文件中，对数据的描述
     */
    private String sheetName;

    /**
     * xls文件中的数据（不含第一行标题）
     */
    private List<LinkedHashMap<String, String>> dataList;

    /**
     * xls文件中的第一行标题
     */
    private List<String> titleList;
}
