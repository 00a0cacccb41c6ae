package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysUserDepartment;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 用户部门关联Dao(SysUserDepartment)表数据库访问层
 */
public interface SysUserDepartmentMapper extends FastApiMapper<SysUserDepartment> {
}
