package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysRole;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 角色定义Dao(SysRole)表数据库访问层
 */
public interface SysRoleMapper extends FastApiMapper<SysRole> {
}
