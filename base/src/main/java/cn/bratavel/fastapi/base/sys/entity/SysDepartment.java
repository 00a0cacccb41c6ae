/*
 * Represents one department row: a name, a parentDeptId and a rank for ordering, plus the common
 * fields of BaseEntity. Lombok generates getters, setters that return this for chaining, toString,
 * and equals/hashCode that also compare the superclass fields.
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
* 部门表
*/
@ApiModel(value="SysDepartment-部门表", description="部门表")
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@Getter
@Setter 
public class SysDepartment extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@ApiModelProperty(value="部门名称")
    private String deptName;

	/**
	 * Written to JSON as a string, so an id such as 123 appears as "123"; rank below is handled
	 * the same way.
	 */
	@ApiModelProperty(value="部门分类ID")
	@JsonSerialize(using = ToStringSerializer.class)
	private Long parentDeptId;

	@ApiModelProperty(value="排序")
	@JsonSerialize(using = ToStringSerializer.class)
    private Integer rank;
}
