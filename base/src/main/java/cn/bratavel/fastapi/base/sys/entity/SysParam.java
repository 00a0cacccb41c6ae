/*
 * Holds one system parameter as a key-value pair with a description and two integer flags,
 * isActive and isShow, on top of BaseEntity's common fields. Lombok supplies getters, chained
 * setters, toString, and equals/hashCode that include the superclass fields.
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
* 系统参数
*/
@ApiModel(value="SysParam-系统参数", description="系统参数")
@ToString
@EqualsAndHashCode(callSuper = true)
@Accessors(chain = true)
@Getter
@Setter
public class SysParam extends BaseEntity {
	private static final long serialVersionUID = 1L;

	@ApiModelProperty(value="参数键")
    private String paramKey;

	@ApiModelProperty(value="参数值")
    private String paramValue;

	@ApiModelProperty(value="参数描述")
    private String paramDesc;

	/**
	 * Both flags are serialized by ToStringSerializer, so JSON carries them as strings; for
	 * example, 1 becomes "1".
	 */
	@ApiModelProperty(value="是否激活")
	@JsonSerialize(using = ToStringSerializer.class)
    private Integer isActive;

	@ApiModelProperty(value="是否显式")
	@JsonSerialize(using = ToStringSerializer.class)
	private Integer isShow;
}
