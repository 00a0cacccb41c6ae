/*
 * Export request giving the table name, the file type and the rows as lists of strings.
 */
package cn.bratavel.fastapi.base.object;

import java.util.List;

import lombok.Data;

/**
 * 表格导出对象：dataList第一行为标题
 */
@Data
public class LayTable {

	private String tableName;

	/**
	 * xls或pdf
	 */
	private String fileType;

	private List<List<String>> dataList;
}
