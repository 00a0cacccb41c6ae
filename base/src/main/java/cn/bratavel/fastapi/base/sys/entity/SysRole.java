/*
 * Role row built on the shared base entity, adding a name, a description and a permission code.
 * Chained setters allow calls like new SysRole().setRoleName(n).setRoleDesc(d), and equality also
 * compares the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.entity;

import cn.bratavel.fastapi.dao.entity.BaseEntity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
* 系统角色
*/
@ApiModel(value="SysRole-系统角色", description="系统角色")
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@Getter
@Setter
public class SysRole extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@ApiModelProperty(value="角色名称")
	private String roleName;

	@ApiModelProperty(value="角色描述")
	private String roleDesc;

	@ApiModelProperty(value="权限码")
	private String authCode;
}
