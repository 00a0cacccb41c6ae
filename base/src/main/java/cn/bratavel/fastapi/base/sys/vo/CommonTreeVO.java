/*
 * Generic tree node shared by the department tree and the log-file tree, with an optional creation
 * time, extra text and a file flag.
 */
package cn.bratavel.fastapi.base.sys.vo;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import java.util.List;

import lombok.Data;

/**
 * 通用树-视图对象（部门树、日志文件树）
 */
@Data
public class CommonTreeVO {

	/**
	 * Ids are serialized as JSON strings so JavaScript clients keep every digit.
	 */
	@JsonSerialize(using = ToStringSerializer.class)
	private Long id;

	@JsonSerialize(using = ToStringSerializer.class)
	private Long pid;

	private String label;

	private Integer rank;

	private String createTime;

	/**
	 * 其他信息（日志树中为十六进制编码的路径）
	 */
	private String other;

	/**
	 * 是否文件：1-文件，0-文件夹
	 */
	private String isFile;

	private List<CommonTreeVO> children;
}
