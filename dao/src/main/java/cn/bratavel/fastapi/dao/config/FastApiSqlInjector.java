/*
 * Extends MyBatis-Plus's default injector and appends four delete statements, named to match
 * FastApiMapper's physical-remove methods, to each mapper it processes. PhysicalRemoveMethod
 * builds each statement from the library's plain DELETE templates. For the map and wrapper
 * variants it also strips the logic-delete condition from the generated where fragment, so rows
 * are removed whatever their delete flag. The method name both selects the template and becomes
 * the mapped statement id.
 */
package cn.bratavel.fastapi.dao.config;

import com.baomidou.mybatisplus.core.enums.SqlMethod;
import com.baomidou.mybatisplus.core.injector.AbstractMethod;
import com.baomidou.mybatisplus.core.injector.DefaultSqlInjector;
import com.baomidou.mybatisplus.core.metadata.TableInfo;
import com.baomidou.mybatisplus.core.toolkit.sql.SqlScriptUtils;

import java.util.List;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlSource;
import org.springframework.stereotype.Component;

/**
 * 为FastApiMapper注入物理删除方法：无论逻辑删除标志如何，都真正删除数据
 */
@Component
public class FastApiSqlInjector extends DefaultSqlInjector {

    @Override
    public List<AbstractMethod> getMethodList(Class<?> mapperClass) {
        // The default methods are kept and these four are appended, so the standard CRUD methods,
        // including logical delete, keep working.
        List<AbstractMethod> methodList = super.getMethodList(mapperClass);
        methodList.add(new PhysicalRemoveMethod("physicalRemoveById"));
        methodList.add(new PhysicalRemoveMethod("physicalRemoveByMap"));
        methodList.add(new PhysicalRemoveMethod("physicalRemove"));
        methodList.add(new PhysicalRemoveMethod("physicalRemoveBatchIds"));
        return methodList;
    }

    /**
     * 物理删除语句，where条件去掉逻辑删除部分
     */
    private static class PhysicalRemoveMethod extends AbstractMethod {

        private final String methodName;

        /**
         * methodName is both the branch key and the statement id, so it must match the mapper
         * method name exactly.
         */
        PhysicalRemoveMethod(String methodName) {
            this.methodName = methodName;
        }

        @Override
        public MappedStatement injectMappedStatement(Class<?> mapperClass, Class<?> modelClass, TableInfo tableInfo) {
            String sql;
            if ("physicalRemoveById".equals(methodName)) {
                // The by-id and batch templates are built only from the table and key column, so
                // they contain no logic condition to strip.
                sql = String.format(SqlMethod.DELETE_BY_ID.getSql(), tableInfo.getTableName(),
                        tableInfo.getKeyColumn(), tableInfo.getKeyProperty());
            } else if ("physicalRemoveBatchIds".equals(methodName)) {
                sql = String.format(SqlMethod.DELETE_BATCH_BY_IDS.getSql(), tableInfo.getTableName(), tableInfo.getKeyColumn(),
                        SqlScriptUtils.convertForeach("#{item}", COLLECTION, null, "item", COMMA));
            } else if ("physicalRemoveByMap".equals(methodName)) {
                // For logic-delete tables, sqlWhereByMap can include the delete-flag predicate,
                // and withoutLogic removes it.
                sql = String.format(SqlMethod.DELETE_BY_MAP.getSql(), tableInfo.getTableName(),
                        withoutLogic(sqlWhereByMap(tableInfo), tableInfo));
            } else {
                // Any name not matched above falls through to this wrapper-based delete.
                sql = String.format(SqlMethod.DELETE.getSql(), tableInfo.getTableName(),
                        withoutLogic(sqlWhereEntityWrapper(true, tableInfo), tableInfo), sqlComment());
            }
            SqlSource sqlSource = languageDriver.createSqlSource(configuration, sql, modelClass);
            // The statement is registered as a delete, so MyBatis returns the affected-row count
            // that retBool reads.
            return addDeleteMappedStatement(mapperClass, methodName, sqlSource);
        }

        private String withoutLogic(String where, TableInfo tableInfo) {
            // This works by exact text replacement: the string from getLogicDeleteSql(true, false)
            // must appear verbatim in the where fragment, or the flag condition stays in place.
            return tableInfo.isLogicDelete() ? where.replace(tableInfo.getLogicDeleteSql(true, false), "") : where;
        }
    }
}
