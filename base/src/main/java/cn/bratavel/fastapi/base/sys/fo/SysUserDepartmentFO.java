/*
 * Form fields that link one user to one department.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 用户部门-表单对象
 */
@Data
public class SysUserDepartmentFO {

	private Long id;

	/**
	 * 用户ID
	 */
	private Long userId;

	/**
	 * 部门ID
	 */
	private Long deptId;
}
