/*
 * Form fields that link one user to one role.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 用户角色-表单对象
 */
@Data
public class SysUserRoleFO {

	private Long id;

	/**
	 * 用户ID
	 */
	private Long userId;

	/**
	 * 角色ID
	 */
	private Long roleId;
}
