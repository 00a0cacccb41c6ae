/*
 * User-department view object with only the entity's fields, Swagger metadata and equality that
 * covers the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 用户部门-视图对象
 */
@Data
@ApiModel(value = "SysUserDepartment-用户部门", description = "用户部门")
@EqualsAndHashCode(callSuper = true)
public class SysUserDepartmentVO extends SysUserDepartment {

	private static final long serialVersionUID = 1L;
}
