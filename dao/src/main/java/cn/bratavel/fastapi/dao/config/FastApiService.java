package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.extension.service.IService;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

/**
 * 继承MybatisPlus Service，增加物理删除方法
 */
public interface FastApiService<T> extends IService<T> {

    /**
     * 根据ID物理删除
     *
     * @param id
     * @return
     */
    boolean physicalRemoveById(Serializable id);

    /**
     * 根据columnMap中的字段进行物理删除
     *
     * @param columnMap
     * @return
     */
    boolean physicalRemoveByMap(Map<String, Object> columnMap);

    /**
     * 根据 Wrapper条件物理删除
     *
     * @param queryWrapper
     * @return
     */
    boolean physicalRemove(Wrapper<T> queryWrapper);

    /**
     * 批量物理删除
     *
     * @param idList
     * @return
     */
    boolean physicalRemoveBatchIds(Collection<? extends Serializable> idList);

}
