/*
 * Holds paging input: the page number (default 1), the page size (default 10) and an isSearchCount
 * flag (default 1). Lombok generates the accessors.
 */
package cn.bratavel.fastapi.dao.entity;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

import lombok.Data;

/**
 * 分页VO实体
 */
@ApiModel(value = "PageBean-分页对象", description = "分页对象")
@Data
public class PageBean implements Serializable {

    private static final long serialVersionUID = 1L;

    @ApiModelProperty(value = "当前页码(默认1)")
    private Integer pageNum = 1;

    @ApiModelProperty(value = "每页记录数(默认10)")
    private Integer pageSize = 10;

    @ApiModelProperty(value = "是否计算总页数，默认1计算")
    private Integer isSearchCount = 1;

}
