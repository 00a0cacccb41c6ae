/*
 * Form fields for creating or editing a department: id, name, parent id and rank.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 部门-表单对象
 */
@Data
public class SysDepartmentFO {

	private Long id;

	/**
	 * 部门名称
	 */
	private String deptName;

	/**
	 * 父级部门ID
	 */
	private Long parentDeptId;

	/**
	 * 排序
	 */
	private Integer rank;
}
