package cn.bratavel.fastapi.base.sys.fo;

import lombok.Data;

/**
 * 系统用户-表单对象
 */
@Data
public class SysUserFO {

	/**
	 * Unlike the link forms, roleId, deptId and positionId are comma-separated strings here, for
	 * example "2,5" for two roles.
	 */
	private Long id;

	/**
	 * 登录账号
	 */
	private String loginAccount;

	/**
	 * 登录密码
	 */
	private String loginPassword;

	/**
	 * 姓名
	 */
	private String userName;

	/**
	 * 是否启用
	 */
	private Integer isActive;

	/**
	 * 性别：0-不详，1-男，2-女
	 */
	private Integer userSex;

	/**
	 * 手机号码
	 */
	private String phoneNumber;

	/**
	 * 电子邮箱
	 */
	private String userMail;

	/**
	 * 职务
	 */
	private String position;

	/**
	 * 其他备注
	 */
	private String remarks;

	/**
	 * 角色ID，逗号分割
	 */
	private String roleId;

	/**
	 * 部门ID，逗号分割
	 */
	private String deptId;

	/**
	 * 职位ID，逗号分割
	 */
	private String positionId;
}
