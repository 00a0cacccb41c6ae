/*
 * Link row that ties one user to one role, built on the shared base entity. It has chained
 * setters, and its equality includes the inherited fields.
 */
package cn.bratavel.fastapi.base.sys.entity;

import cn.bratavel.fastapi.dao.entity.BaseEntity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
* 用户角色
*/
@ApiModel(value="SysUserRole-用户角色", description="用户角色")
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@Getter
@Setter
public class SysUserRole extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * Both ids are serialized as JSON strings, because JavaScript would round long ids above 2^53
	 * if they were sent as numbers.
	 */
	@ApiModelProperty(value="用户ID")
	@JsonSerialize(using = ToStringSerializer.class)
	private Long userId;

	@ApiModelProperty(value="角色ID")
	@JsonSerialize(using = ToStringSerializer.class)
	private Long roleId;
}
