/*
 * Role view object with only the entity's fields, Swagger metadata and equality over the inherited
 * fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysRole;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 系统角色-视图对象
 */
@Data
@ApiModel(value = "SysRole-系统角色", description = "系统角色")
@EqualsAndHashCode(callSuper = true)
public class SysRoleVO extends SysRole {

	private static final long serialVersionUID = 1L;
}
