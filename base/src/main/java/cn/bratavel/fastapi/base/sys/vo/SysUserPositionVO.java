/*
 * User-position view object with only the entity's fields, Swagger metadata and equality that
 * covers the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户职位-视图对象
 */
@Data
@ApiModel(value = "SysUserPosition-用户职位", description = "用户职位")
@EqualsAndHashCode(callSuper = true)
public class SysUserPositionVO extends SysUserPosition {

	private static final long serialVersionUID = 1L;
}
