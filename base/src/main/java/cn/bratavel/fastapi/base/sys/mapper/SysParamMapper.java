package cn.bratavel.fastapi.base.sys.mapper;

import cn.bratavel.fastapi.base.sys.entity.SysParam;
import cn.bratavel.fastapi.dao.config.FastApiMapper;

/**
 * 系统动态参数Dao(SysParam)表数据库访问层
 */
public interface SysParamMapper extends FastApiMapper<SysParam> {
}
