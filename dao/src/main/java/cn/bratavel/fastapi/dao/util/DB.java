/*
 * Runs one SQL query on a connection borrowed from the DataSource and returns each row as a map
 * keyed by column label. The connection, statement and result set are all closed before the method
 * returns.
 */
package cn.bratavel.fastapi.dao.util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.util.LinkedCaseInsensitiveMap;

/**
 * 简单的JDBC查询
 */
public class DB {

    /**
     * 查询为Map列表，键不区分大小写（TABLE_NAME与table_name相同）
     */
    public static List<Map<String, Object>> queryForList(DataSource dataSource, String sql) throws Exception {
        List<Map<String, Object>> list = new ArrayList<>();
        try (Connection conn = dataSource.getConnection();
             Statement stmt = conn.createStatement();
             ResultSet rs = stmt.executeQuery(sql)) {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next()) {
                // LinkedCaseInsensitiveMap keeps column order and accepts keys in any letter case.
                Map<String, Object> row = new LinkedCaseInsensitiveMap<>();
                for (int i = 1; i <= meta.getColumnCount(); i++) {
                    // The label is used rather than the column name, so SQL aliases become the
                    // keys. JDBC columns start at index 1, and a repeated label overwrites the
                    // earlier value.
                    row.put(meta.getColumnLabel(i), rs.getObject(i));
                }
                list.add(row);
            }
        }
        // A query with no rows returns an empty list.
        return list;
    }
}
