/*
 * Extends MyBatis-Plus ServiceImpl. Each physical-remove call forwards to the mapper statement of
 * the same name, and retBool turns the affected-row count into true when it is at least 1.
 * pageList maps a PageBean onto a Page and runs the standard page query.
 */
package cn.bratavel.fastapi.dao.config;

import cn.bratavel.fastapi.dao.entity.PageBean;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 继承MybatisPlus ServiceImpl，增加物理删除和分页查询
 */
public class FastApiServiceImpl<M extends FastApiMapper<T>, T> extends ServiceImpl<M, T> implements FastApiService<T> {

    @Override
    public boolean physicalRemoveById(Serializable id) {
        return retBool(baseMapper.physicalRemoveById(id));
    }

    @Override
    public boolean physicalRemoveByMap(Map<String, Object> columnMap) {
        return retBool(baseMapper.physicalRemoveByMap(columnMap));
    }

    @Override
    public boolean physicalRemove(Wrapper<T> queryWrapper) {
        return retBool(baseMapper.physicalRemove(queryWrapper));
    }

    @Override
    public boolean physicalRemoveBatchIds(Collection<? extends Serializable> idList) {
        return retBool(baseMapper.physicalRemoveBatchIds(idList));
    }

    /**
     * 分页查询，isSearchCount为1时才执行count查询
     */
    public IPage<T> pageList(PageBean pageBean, Wrapper<T> queryWrapper) {
        // Only the boxed value 1 turns on the count query. A value of null, 0 or anything else
        // skips it, so the total is not computed.
        Page<T> page = new Page<>(pageBean.getPageNum(), pageBean.getPageSize(), Integer.valueOf(1).equals(pageBean.getIsSearchCount()));
        return page(page, queryWrapper);
    }
}
