// Stand-in for the framework: the superclass of the program's services. Writes and reads the rows
// of an entity (the table of that name) and runs built queries, through NamedParameterJdbcTemplate;
// every value is a bound parameter. Rows come back keyed by attribute name.
package com.belvefen.kduck.service;

import com.belvefen.kduck.dao.FieldFilter;
import com.belvefen.kduck.dao.definition.BeanDefDepository;
import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.definition.BeanFieldDef;
import com.belvefen.kduck.dao.query.QueryCreator;
import com.belvefen.kduck.dao.query.QuerySupport;
import com.belvefen.kduck.dao.sqlbuilder.AliasField;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class DefaultService {

    /** Time-based ids: milliseconds times 1000 plus a sequence, never repeating in this process. */
    private static final AtomicLong LAST_ID = new AtomicLong();

    @Autowired
    private NamedParameterJdbcTemplate jdbcTemplate;

    @Autowired
    private BeanDefDepository beanDefDepository;

    @Autowired
    private ApplicationContext applicationContext;

    public Serializable add(String code, Map<String, Object> valueMap) {
        return add(code, valueMap, true);
    }

    /**
     * Inserts the map's entity fields. With generateKey, a missing primary key is generated and put
     * into the map; the key is returned.
     */
    public Serializable add(String code, Map<String, Object> valueMap, boolean generateKey) {
        BeanEntityDef entityDef = beanDefDepository.getEntityDef(code);
        BeanFieldDef pk = entityDef.getPkField();
        boolean keyGiven = valueMap.get(pk.getAttrName()) != null && !"".equals(valueMap.get(pk.getAttrName()));
        if (generateKey && !keyGiven) {
            long id = LAST_ID.updateAndGet(last -> Math.max(last + 1, System.currentTimeMillis() * 1000));
            valueMap.put(pk.getAttrName(), String.valueOf(id));
        }
        StringJoiner columns = new StringJoiner(", ");
        StringJoiner values = new StringJoiner(", ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        for (BeanFieldDef field : entityDef.getFieldList()) {
            Object value = valueMap.get(field.getAttrName());
            if (value != null) {
                columns.add(quote(field.getFieldName()));
                values.add(":" + bindName(params, field, value));
            }
        }
        jdbcTemplate.update("INSERT INTO " + quote(entityDef.getTableName()) + " (" + columns + ") VALUES (" + values + ")", params);
        return (Serializable) valueMap.get(pk.getAttrName());
    }

    public void batchAdd(String code, List<? extends Map<String, Object>> valueMaps) {
        for (Map<String, Object> valueMap : valueMaps) {
            add(code, valueMap);
        }
    }

    public int update(String code, Map<String, Object> valueMap) {
        return update(code, beanDefDepository.getEntityDef(code).getPkField().getAttrName(), valueMap);
    }

    /**
     * Sets the map's entity fields, other than the primary key and the matched attribute, on the rows
     * whose attrName column equals the map's value; with nothing to set no statement runs.
     */
    public int update(String code, String attrName, Map<String, Object> valueMap) {
        BeanEntityDef entityDef = beanDefDepository.getEntityDef(code);
        BeanFieldDef match = entityDef.getFieldDef(attrName);
        StringJoiner sets = new StringJoiner(", ");
        MapSqlParameterSource params = new MapSqlParameterSource();
        for (BeanFieldDef field : entityDef.getFieldList()) {
            if (!field.isPk() && field != match && valueMap.containsKey(field.getAttrName())) {
                sets.add(quote(field.getFieldName()) + " = :" + bindName(params, field, valueMap.get(field.getAttrName())));
            }
        }
        if (sets.length() == 0) {
            return 0;
        }
        String where = bindName(params, match, valueMap.get(attrName));
        return jdbcTemplate.update("UPDATE " + quote(entityDef.getTableName()) + " SET " + sets + " WHERE "
                + quote(match.getFieldName()) + " = :" + where, params);
    }

    public int delete(String code, Serializable[] ids) {
        if (ids == null || ids.length == 0) {
            return 0;
        }
        BeanEntityDef entityDef = beanDefDepository.getEntityDef(code);
        return jdbcTemplate.update("DELETE FROM " + quote(entityDef.getTableName()) + " WHERE "
                + quote(entityDef.getPkField().getFieldName()) + " IN (:ids)", new MapSqlParameterSource("ids", Arrays.asList(ids)));
    }

    /**
     * The row with that primary key, made into a bean, or null.
     */
    public <T> T getForBean(String code, Serializable id, Function<Map<String, Object>, T> creator) {
        BeanEntityDef entityDef = beanDefDepository.getEntityDef(code);
        StringJoiner select = new StringJoiner(", ");
        for (BeanFieldDef field : entityDef.getFieldList()) {
            select.add(quote(field.getFieldName()) + " AS " + quote(field.getAttrName()));
        }
        List<ValueMap> rows = query("SELECT " + select + " FROM " + quote(entityDef.getTableName()) + " WHERE "
                + quote(entityDef.getPkField().getFieldName()) + " = :id", Collections.singletonMap("id", id));
        return rows.isEmpty() ? null : creator.apply(rows.get(0));
    }

    public QuerySupport getQuery(Class<? extends QueryCreator> queryClass, Map<String, Object> paramMap) {
        return applicationContext.getBean(queryClass).createQuery(paramMap, beanDefDepository);
    }

    public ValueMapList list(QuerySupport query) {
        return list(query, (Page) null);
    }

    /**
     * One page of rows (all rows when page is null); the page gets the total count.
     */
    public ValueMapList list(QuerySupport query, Page page) {
        return list(query, query.getFieldList(), page);
    }

    public ValueMapList list(QuerySupport query, FieldFilter fieldFilter) {
        return list(query, fieldFilter.filter(query.getFieldList()), null);
    }

    public <T> List<T> listForBean(QuerySupport query, Page page, Function<Map<String, Object>, T> creator) {
        List<T> beans = new ArrayList<>();
        for (ValueMap row : list(query, page)) {
            beans.add(creator.apply(row));
        }
        return beans;
    }

    public <T> List<T> listForBean(QuerySupport query, Function<Map<String, Object>, T> creator) {
        return listForBean(query, null, creator);
    }

    public boolean exist(QuerySupport query) {
        Long count = jdbcTemplate.queryForObject(query.getCountSql(), query.getParams(), Long.class);
        return count != null && count > 0;
    }

    private ValueMapList list(QuerySupport query, List<AliasField> fields, Page page) {
        Map<String, Object> params = new HashMap<>(query.getParams());
        String sql = query.getQuerySql(fields);
        if (page != null) {
            Long count = jdbcTemplate.queryForObject(query.getCountSql(), params, Long.class);
            page.setCount(count == null ? 0 : count);
            sql += " LIMIT :pageLimit OFFSET :pageOffset";
            params.put("pageLimit", page.getPageSize());
            params.put("pageOffset", (long) (page.getCurrentPage() - 1) * page.getPageSize());
        }
        return query(sql, params);
    }

    private ValueMapList query(String sql, Map<String, Object> params) {
        ValueMapList rows = new ValueMapList();
        for (Map<String, Object> row : jdbcTemplate.queryForList(sql, params)) {
            rows.add(new ValueMap(row));
        }
        return rows;
    }

    /** Binds a value for a column; an empty string for a column that is not text is NULL. */
    private static String bindName(MapSqlParameterSource params, BeanFieldDef field, Object value) {
        String name = "v" + params.getValues().size();
        params.addValue(name, "".equals(value) && !isText(field) ? null : value);
        return name;
    }

    private static boolean isText(BeanFieldDef field) {
        switch (field.getJdbcType()) {
            case Types.CHAR: case Types.VARCHAR: case Types.LONGVARCHAR: case Types.NCHAR:
            case Types.NVARCHAR: case Types.LONGNVARCHAR: case Types.CLOB: case Types.NCLOB:
                return true;
            default:
                return false;
        }
    }

    private static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
