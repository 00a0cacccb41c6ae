/*
 * Describes one position within a department, linked through deptId, with a name and a rank for
 * ordering, extending BaseEntity's common fields. Lombok generates accessors with chained setters,
 * toString, and equals/hashCode that include the superclass fields.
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
* 职位/岗位
*/
@ApiModel(value="SysPosition-职位/岗位", description="职位/岗位")
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@Getter
@Setter 
public class SysPosition extends BaseEntity {
	private static final long serialVersionUID = 1L;

	/**
	 * ToStringSerializer emits deptId and rank as JSON strings rather than as numbers.
	 */
	@ApiModelProperty(value="部门ID")
	@JsonSerialize(using = ToStringSerializer.class)
    private Long deptId;

	@ApiModelProperty(value="职位名称")
    private String positionName;

	@ApiModelProperty(value="排序")
	@JsonSerialize(using = ToStringSerializer.class)
    private Integer rank;
}
