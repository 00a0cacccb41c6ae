package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysPosition;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 职务Dao(SysPosition)表数据库访问层
 */
public interface SysPositionMapper extends FastApiMapper<SysPosition> {
}
