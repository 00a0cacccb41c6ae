package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.conditions.Wrapper;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.io.Serializable;
import java.util.Collection;
import java.util.Map;

import org.apache.ibatis.annotations.Param;

/**
 * 继承MybatisPlus，增加物理删除
 *
 * @param <T>
 */
public interface FastApiMapper<T> extends BaseMapper<T> {

    /**
     * 根据 entity-Wrapper物理删除
     *
     * @param queryWrapper
     * @return
     */
    int physicalRemove(@Param("ew") Wrapper<T> queryWrapper);

    /**
     * 批量物理删除
     *
     * @param idList
     * @return
     */
    int physicalRemoveBatchIds(@Param("coll") Collection<? extends Serializable> idList);

    /**
     * 根据ID物理删除
     *
     * @param id
     * @return
     */
    int physicalRemoveById(Serializable id);

    /**
     * 根据条件物理删除
     *
     * @param columnMap
     * @return
     */
    int physicalRemoveByMap(@Param("cm") Map<String, Object> columnMap);


}
