/*
 * Form fields for a role: id, name and description.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 系统角色-表单对象
 */
@Data
public class SysRoleFO {

	private Long id;

	/**
	 * 角色名称
	 */
	private String roleName;

	/**
	 * 角色描述
	 */
	private String roleDesc;
}
