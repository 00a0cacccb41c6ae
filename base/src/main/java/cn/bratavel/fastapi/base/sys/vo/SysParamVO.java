/*
 * System-parameter view object with the entity's fields only, plus Swagger metadata and equality
 * over the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysParam;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统参数-视图对象
 */
@Data
@ApiModel(value = "SysParam-系统参数", description = "系统参数")
@EqualsAndHashCode(callSuper = true)
public class SysParamVO extends SysParam {

	private static final long serialVersionUID = 1L;
}
