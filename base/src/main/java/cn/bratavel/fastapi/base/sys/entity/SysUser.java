/*
 * Holds one system user record: login credentials, profile and contact details, an authorization
 * code and WeChat binding data, on top of the fields inherited from BaseEntity. Lombok generates
 * the accessors; chained setters return this, and equals/hashCode also compare the inherited
 * fields.
 */
package cn.bratavel.fastapi.base.sys.entity;

import cn.bratavel.fastapi.dao.entity.BaseEntity;

import com.fasterxml.jackson.databind.annotation.JsonSerialize;
import com.fasterxml.jackson.databind.ser.std.ToStringSerializer;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;
import lombok.experimental.Accessors;

/**
 * 系统用户(SysUser)实体类
 *
 * @description 系统用户
 */
@ApiModel(value = "SysUser-系统用户",description = "系统用户")
@Data
@Accessors(chain = true)
@ToString
@EqualsAndHashCode(callSuper = true)
public class SysUser extends BaseEntity {

    /**
     * Java serialization checks this value, so changing it makes previously serialized instances
     * fail to deserialize.
     */
    private static final long serialVersionUID = 1L;
    @ApiModelProperty("登录账号")
    private String loginAccount;
    @ApiModelProperty("登录密码")
    private String loginPassword;
    @ApiModelProperty("姓名")
    private String userName;
    /**
     * ToStringSerializer writes the flag to JSON as a string, so 1 is sent as "1".
     */
    @ApiModelProperty("是否启用")
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer isActive;
    /**
     * The sex code is also emitted as a string, so 2 is sent as "2".
     */
    @ApiModelProperty("性别：0-不详，1-男，2-女")
    @JsonSerialize(using= ToStringSerializer.class)
    private Integer userSex;
    @ApiModelProperty("手机号码")
    private String phoneNumber;
    @ApiModelProperty("电子邮箱")
    private String userMail;
    @ApiModelProperty("职务")
    private String position;
    @ApiModelProperty("其他备注")
    private String remarks;
    @ApiModelProperty("权限码")
    private String authCode;
    @ApiModelProperty("用户头像")
    private String userIcon;
    @ApiModelProperty("微信accessToken")
    private String accessToken;
    @ApiModelProperty("微信openId")
    private String openId;
    @ApiModelProperty("微信其他信息")
    private String wxInfo;


}
