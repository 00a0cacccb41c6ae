package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysUserPosition;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 用户职务关联Dao(SysUserPosition)表数据库访问层
 */
public interface SysUserPositionMapper extends FastApiMapper<SysUserPosition> {
}
