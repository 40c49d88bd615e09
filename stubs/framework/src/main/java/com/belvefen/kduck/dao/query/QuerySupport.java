// Stand-in for the framework: a built SELECT (its selected fields, the rest of the statement and the
// bound parameter values), turned into the row query or the count query.
package com.belvefen.kduck.dao.query;

import com.belvefen.kduck.dao.sqlbuilder.AliasField;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class QuerySupport {

    private final boolean distinct;
    private final List<AliasField> fieldList;
    private final String body;
    private final String orderBy;
    private final Map<String, Object> params;

    public QuerySupport(boolean distinct, List<AliasField> fieldList, String body, String orderBy, Map<String, Object> params) {
        this.distinct = distinct;
        this.fieldList = Collections.unmodifiableList(fieldList);
        this.body = body;
        this.orderBy = orderBy;
        this.params = params;
    }

    public List<AliasField> getFieldList() {
        return fieldList;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getQuerySql(List<AliasField> fields) {
        StringJoiner select = new StringJoiner(", ");
        for (AliasField field : fields) {
            select.add(field.getExpression() + " AS `" + field.getAlias() + "`");
        }
        return (distinct ? "SELECT DISTINCT " : "SELECT ") + select + body + orderBy;
    }

    /**
     * Counts the rows the query gives (after DISTINCT and GROUP BY); the inner columns get unique
     * names because a derived table refuses repeated ones.
     */
    public String getCountSql() {
        StringJoiner select = new StringJoiner(", ");
        for (int i = 0; i < fieldList.size(); i++) {
            select.add(fieldList.get(i).getExpression() + " AS c" + i);
        }
        return "SELECT COUNT(*) FROM (" + (distinct ? "SELECT DISTINCT " : "SELECT ") + select + body + ") counted";
    }
}
