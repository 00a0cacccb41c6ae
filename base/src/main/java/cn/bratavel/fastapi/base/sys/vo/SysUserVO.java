/*
 * Holds a system user plus the extra display data returned with it: status labels, lists of role,
 * department and position ids and names, and the chat-binding fields. Each hand-written setter
 * returns the object so that calls can be chained.
 */
package cn.bratavel.fastapi.base.sys.vo;

import cn.bratavel.fastapi.base.sys.entity.SysUser;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;
import lombok.Data;
import lombok.EqualsAndHashCode;

import java.util.List;

/** 
 * @Description: 系统用户-视图对象
 */
@Data
@ApiModel(value = "SysUser-系统用户", description = "系统用户")
@EqualsAndHashCode(callSuper = true)
public class SysUserVO extends SysUser {
	
	private static final long serialVersionUID = 1L;
	
	@ApiModelProperty(value = "启用状态")
	private String activeStatus;
	
	@ApiModelProperty(value = "性别")
	private String userSexStatus;
	
	/**
	 * The id lists and the name lists below are separate fields, and nothing here keeps them the
	 * same length or order.
	 */
	private List<String> roleId;
	
	private List<String> deptId;
	
	private List<String> positionId;
	
	private List<String> roleNames;
	
	private List<String> deptNames;
	
	private List<String> positionNames;
	
	/**
	 * This field and wxNickName start non-null, so an object built without calling their setters
	 * still holds strings.
	 */
	private String isBindWx="0";
	
	private String wxNickName="";

	/**
	 * Lombok does not generate its own void setter when one of the same name already exists, so
	 * this chaining version is the one used.
	 */
	public SysUserVO setActiveStatus(String activeStatus) {
    this.activeStatus = activeStatus;
    return this;
  }

  public SysUserVO setUserSexStatus(String userSexStatus) {
    this.userSexStatus = userSexStatus;
    return this;
  }

  public SysUserVO setRoleId(List<String> roleId) {
    this.roleId = roleId;
    return this;
  }

  public SysUserVO setDeptId(List<String> deptId) {
    this.deptId = deptId;
    return this;
  }

  public SysUserVO setPositionId(List<String> positionId) {
    this.positionId = positionId;
    return this;
  }

  public SysUserVO setRoleNames(List<String> roleNames) {
    this.roleNames = roleNames;
    return this;
  }

  public SysUserVO setDeptNames(List<String> deptNames) {
    this.deptNames = deptNames;
    return this;
  }

  public SysUserVO setPositionNames(List<String> positionNames) {
    this.positionNames = positionNames;
    return this;
  }

  public SysUserVO setIsBindWx(String isBindWx) {
    this.isBindWx = isBindWx;
    return this;
  }

  public SysUserVO setWxNickName(String wxNickName) {
    this.wxNickName = wxNickName;
    return this;
  }
}
