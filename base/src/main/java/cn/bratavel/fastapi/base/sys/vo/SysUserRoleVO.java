/*
 * User-role view object with only the entity's fields, Swagger metadata and equality over the
 * inherited fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysUserRole;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户角色-视图对象
 */
@Data
@ApiModel(value = "SysUserRole-用户角色", description = "用户角色")
@EqualsAndHashCode(callSuper = true)
public class SysUserRoleVO extends SysUserRole {

	private static final long serialVersionUID = 1L;
}
