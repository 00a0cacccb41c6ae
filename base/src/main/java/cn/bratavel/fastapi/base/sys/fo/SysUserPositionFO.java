/*
 * Form fields that link one user to one position.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 用户职位-表单对象
 */
@Data
public class SysUserPositionFO {

	private Long id;

	/**
	 * 用户ID
	 */
	private Long userId;

	/**
	 * 职位ID
	 */
	private Long positionId;
}
