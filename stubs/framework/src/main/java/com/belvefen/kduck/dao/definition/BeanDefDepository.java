// Stand-in for the framework: reads entity definitions from the database metadata (DatabaseMetaData),
// one per table, looked up by the exact table name and kept once read.
package com.belvefen.kduck.dao.definition;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.stereotype.Component;

@Component
public class BeanDefDepository {

    private final DataSource dataSource;
    private final Map<String, BeanEntityDef> entityDefs = new ConcurrentHashMap<>();

    public BeanDefDepository(DataSource dataSource) {
        this.dataSource = dataSource;
    }

    public BeanEntityDef getEntityDef(String code) {
        return entityDefs.computeIfAbsent(code, this::readEntityDef);
    }

    private BeanEntityDef readEntityDef(String table) {
        Connection connection = DataSourceUtils.getConnection(dataSource);
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            String catalog = connection.getCatalog();
            Set<String> pkColumns = new HashSet<>();
            try (ResultSet rs = metaData.getPrimaryKeys(catalog, null, table)) {
                while (rs.next()) {
                    if (table.equals(rs.getString("TABLE_NAME"))) {
                        pkColumns.add(rs.getString("COLUMN_NAME"));
                    }
                }
            }
            List<BeanFieldDef> fields = new ArrayList<>();
            // the table name is a pattern here, where "_" matches any character: the rows are
            // checked for the exact name
            try (ResultSet rs = metaData.getColumns(catalog, null, table, null)) {
                while (rs.next()) {
                    if (table.equals(rs.getString("TABLE_NAME"))) {
                        String column = rs.getString("COLUMN_NAME");
                        fields.add(new BeanFieldDef(column, rs.getInt("DATA_TYPE"), pkColumns.contains(column)));
                    }
                }
            }
            if (fields.isEmpty()) {
                throw new IllegalArgumentException("No table named " + table);
            }
            return new BeanEntityDef(table, fields);
        } catch (SQLException e) {
            throw new IllegalStateException("Cannot read the columns of " + table, e);
        } finally {
            DataSourceUtils.releaseConnection(connection, dataSource);
        }
    }
}
