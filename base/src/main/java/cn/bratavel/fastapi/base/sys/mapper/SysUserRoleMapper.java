package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysUserRole;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 用户角色关联Dao(SysUserRole)表数据库访问层
 */
public interface SysUserRoleMapper extends FastApiMapper<SysUserRole> {
}
