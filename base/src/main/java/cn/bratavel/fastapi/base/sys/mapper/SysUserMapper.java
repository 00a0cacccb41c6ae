package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysUser;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 系统用户Dao(SysUser)表数据库访问层
 */
public interface SysUserMapper extends FastApiMapper<SysUser> {

    /**
     * 根据账号，查询用户信息
     * @param account 登录账号
     * @return 系统用户
     */
    SysUser getUserByAccount(String account) throws Exception;

    /**
     * 根据ID，查询用户信息（含已逻辑删除的）
     * @param id 用户ID
     * @return 系统用户
     */
    SysUser getUserByIdWithDeleted(Long id) throws Exception;
}
