package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysDepartment;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 部门Dao(SysDepartment)表数据库访问层
 */
public interface SysDepartmentMapper extends FastApiMapper<SysDepartment> {
}
