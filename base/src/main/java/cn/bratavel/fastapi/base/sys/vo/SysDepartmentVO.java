/*
 * Department view object that adds nothing beyond the entity: only Swagger metadata and equality
 * that includes the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysDepartment;

import io.swagger.annotations.ApiModel;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 部门-视图对象
 */
@Data
@ApiModel(value = "SysDepartment-部门", description = "部门")
@EqualsAndHashCode(callSuper = true)
public class SysDepartmentVO extends SysDepartment {

	private static final long serialVersionUID = 1L;
}
