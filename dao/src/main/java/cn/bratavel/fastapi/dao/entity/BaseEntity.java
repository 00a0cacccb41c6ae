/*
 * Holds the id, creation time and logic-delete flag shared by every entity that extends it, with
 * MyBatis-Plus assigning, filling and filtering them. Lombok's @Data generates the accessors,
 * equals, hashCode and toString.
 */
package cn.bratavel.fastapi.dao.entity;

import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;
import java.time.LocalDateTime;

import lombok.Data;

/**
 * 实体基类：主键、创建时间、逻辑删除标志
 */
@Data
public class BaseEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * ID_WORKER assigns a generated 64-bit id on insert. ToStringSerializer writes it as a JSON
     * string so JavaScript clients lose no precision above 2^53.
     */
    @ApiModelProperty(value = "主键ID")
    @TableId(type = IdType.ID_WORKER)
    @JsonSerialize(using = ToStringSerializer.class)
    private Long id;

    /**
     * FieldFill.INSERT only takes effect when a MetaObjectHandler sets the value during insert.
     */
    @ApiModelProperty(value = "创建时间")
    @TableField(fill = FieldFill.INSERT)
    private LocalDateTime createTime;

    @ApiModelProperty(value = "是否删除")
    @TableLogic
    @TableField(fill = FieldFill.INSERT)
    private Integer isDelete;
}
