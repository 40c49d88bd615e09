// Stand-in for the framework: builds a SELECT over entities (tables). Selected columns come back
// under their attribute names (alias.column AS attribute); with no fields bound for the base entity
// all of its fields are selected; an aggregate replaces its column and bindAlias renames one.
// Every value goes into the statement as a bound parameter.
package com.belvefen.kduck.dao.sqlbuilder;

import com.belvefen.kduck.dao.definition.BeanEntityDef;
import com.belvefen.kduck.dao.definition.BeanFieldDef;
import com.belvefen.kduck.dao.query.QuerySupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public class SelectBuilder {

    public enum AggregateType {
        COUNT, SUM
    }

    private final Map<String, Object> paramMap;
    private final boolean distinct;
    private final Map<String, List<BeanFieldDef>> boundFields = new LinkedHashMap<>();
    private final Map<String, AggregateType> aggregates = new LinkedHashMap<>();
    private final Map<String, String> aliasNames = new HashMap<>();
    private final Map<String, Object> params = new HashMap<>();
    private final StringBuilder from = new StringBuilder();
    private final List<BeanEntityDef> entities = new ArrayList<>();
    private final List<String> entityAliases = new ArrayList<>();
    final List<String> conditions = new ArrayList<>();
    final List<String> groupBy = new ArrayList<>();
    final List<String> orderBy = new ArrayList<>();
    private ConditionBuilder conditionBuilder;

    public SelectBuilder(Map<String, Object> paramMap) {
        this(paramMap, false);
    }

    /**
     * @param distinct true gives each distinct row once (SELECT DISTINCT)
     */
    public SelectBuilder(Map<String, Object> paramMap, boolean distinct) {
        this.paramMap = paramMap == null ? new HashMap<>() : paramMap;
        this.distinct = distinct;
    }

    public SelectBuilder(BeanEntityDef entityDef, Map<String, Object> paramMap) {
        this(paramMap, false);
        from("", entityDef);
    }

    public void bindFields(String alias, List<BeanFieldDef> fields) {
        boundFields.computeIfAbsent(alias, a -> new ArrayList<>()).addAll(fields);
    }

    public void bindAggregate(String column, AggregateType type) {
        aggregates.put(column, type);
    }

    public void bindAlias(String column, String name) {
        aliasNames.put(column, name);
    }

    public SelectBuilder from(String alias, BeanEntityDef entityDef) {
        if (!entities.isEmpty()) {
            throw new IllegalStateException("from() is given once");
        }
        from.append(" FROM ").append(quote(entityDef.getTableName())).append(alias.isEmpty() ? "" : " " + quote(alias));
        entities.add(entityDef);
        entityAliases.add(alias);
        return this;
    }

    public SelectBuilder innerJoinOn(String alias, BeanEntityDef entityDef, String attrName) {
        return join(" INNER JOIN ", alias, entityDef, attrName);
    }

    public SelectBuilder leftJoinOn(String alias, BeanEntityDef entityDef, String attrName) {
        return join(" LEFT JOIN ", alias, entityDef, attrName);
    }

    /**
     * Joins on the attribute's column in the joined table and in the first earlier table that has it.
     */
    private SelectBuilder join(String kind, String alias, BeanEntityDef entityDef, String attrName) {
        String left = null;
        for (int i = 0; i < entities.size() && left == null; i++) {
            BeanFieldDef field = entities.get(i).getFieldDef(attrName);
            if (field != null) {
                left = columnOf(i, field.getFieldName());
            }
        }
        BeanFieldDef right = entityDef.getFieldDef(attrName);
        if (left == null || right == null) {
            throw new IllegalArgumentException("No column for " + attrName + " to join " + entityDef.getTableName());
        }
        entities.add(entityDef);
        entityAliases.add(alias);
        from.append(kind).append(quote(entityDef.getTableName())).append(alias.isEmpty() ? "" : " " + quote(alias))
                .append(" ON ").append(left).append(" = ").append(columnOf(entities.size() - 1, right.getFieldName()));
        return this;
    }

    public ConditionBuilder where() {
        return get();
    }

    public ConditionBuilder where(String column, ConditionBuilder.ConditionType type, String paramName) {
        return get().and(column, type, paramName);
    }

    public ConditionBuilder get() {
        if (conditionBuilder == null) {
            conditionBuilder = new ConditionBuilder(this);
        }
        return conditionBuilder;
    }

    public QuerySupport build() {
        if (entities.isEmpty()) {
            throw new IllegalStateException("from() was not given");
        }
        List<AliasField> fields = new ArrayList<>();
        Map<String, List<BeanFieldDef>> selected = new LinkedHashMap<>();
        if (!boundFields.containsKey(entityAliases.get(0))) {
            selected.put(entityAliases.get(0), entities.get(0).getFieldList());
        }
        selected.putAll(boundFields);
        for (Map.Entry<String, List<BeanFieldDef>> entry : selected.entrySet()) {
            for (BeanFieldDef field : entry.getValue()) {
                String column = field.getFieldName();
                String expression = qualify(entry.getKey(), column);
                AggregateType aggregate = aggregates.get(column);
                if (aggregate != null) {
                    expression = aggregate + "(" + expression + ")";
                }
                fields.add(new AliasField(expression, aliasNames.getOrDefault(column, field.getAttrName())));
            }
        }
        StringBuilder body = new StringBuilder(from);
        if (!conditions.isEmpty()) {
            body.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        if (!groupBy.isEmpty()) {
            body.append(" GROUP BY ").append(String.join(", ", groupBy));
        }
        String order = orderBy.isEmpty() ? "" : " ORDER BY " + String.join(", ", orderBy);
        return new QuerySupport(distinct, fields, body.toString(), order, new HashMap<>(params));
    }

    Map<String, Object> getParamMap() {
        return paramMap;
    }

    /**
     * Binds one value and gives its placeholder.
     */
    String bind(Object value) {
        String name = "p" + params.size();
        params.put(name, value);
        return ":" + name;
    }

    /**
     * A column as the caller names it ("alias.column" or "column"); a bare column belongs to the base
     * table.
     */
    String column(String column) {
        return column.contains(".") ? quoteParts(column) : qualify(entityAliases.get(0), column);
    }

    /**
     * In ORDER BY, a column with a bound aggregate stands for that aggregate.
     */
    String orderColumn(String column) {
        AggregateType aggregate = aggregates.get(column);
        return aggregate == null ? column(column) : aggregate + "(" + column(column) + ")";
    }

    private String columnOf(int entityIndex, String column) {
        String alias = entityAliases.get(entityIndex);
        return qualify(alias.isEmpty() ? entities.get(entityIndex).getTableName() : alias, column);
    }

    private static String qualify(String alias, String column) {
        return alias.isEmpty() ? quote(column) : quote(alias) + "." + quote(column);
    }

    private static String quoteParts(String name) {
        StringJoiner joiner = new StringJoiner(".");
        for (String part : name.split("\\.")) {
            joiner.add(quote(part));
        }
        return joiner.toString();
    }

    static String quote(String name) {
        return "`" + name.replace("`", "``") + "`";
    }
}
