/*
 * Form fields for a position: id, department id, name and rank.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 职位/岗位-表单对象
 */
@Data
public class SysPositionFO {

	private Long id;

	/**
	 * 部门ID
	 */
	private Long deptId;

	/**
	 * 职位名称
	 */
	private String positionName;

	/**
	 * 排序
	 */
	private Integer rank;
}
