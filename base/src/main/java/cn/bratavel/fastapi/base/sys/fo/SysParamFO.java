/*
 * Form fields for a system parameter: key, value, description, and the active and visible flags.
 */
package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 系统参数-表单对象
 */
@Data
public class SysParamFO {

	private Long id;

	/**
	 * 参数键
	 */
	private String paramKey;

	/**
	 * 参数值
	 */
	private String paramValue;

	/**
	 * 参数描述
	 */
	private String paramDesc;

	/**
	 * 是否激活
	 */
	private Integer isActive;

	/**
	 * 是否显示
	 */
	private Integer isShow;
}
