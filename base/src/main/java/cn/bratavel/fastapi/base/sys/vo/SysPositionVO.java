/*
 * Position view object that adds the department name to the entity's fields, so replies show which
 * department a position belongs to.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysPosition;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

/**
 * 职位/岗位-视图对象
 */
@Data
@ApiModel(value = "SysPosition-职位/岗位", description = "职位/岗位")
@EqualsAndHashCode(callSuper = true)
public class SysPositionVO extends SysPosition {

	private static final long serialVersionUID = 1L;

	@ApiModelProperty(value = "部门名称")
	private String deptName;
}
