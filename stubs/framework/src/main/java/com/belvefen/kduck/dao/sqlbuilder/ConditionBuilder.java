// Stand-in for the framework: the WHERE, GROUP BY and ORDER BY of a SelectBuilder. A condition whose
// parameter is missing, null, empty or an empty collection is left out, or matches nothing when
// asked to; a parameter written ${...} is a literal value instead of a parameter name.
package com.belvefen.kduck.dao.sqlbuilder;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ConditionBuilder {

    public enum ConditionType {
        EQUALS, CONTAINS, BEGIN_WITH, IN, IS_NOT_NULL, GREATER_OR_EQUALS, LESS_OR_EQUALS
    }

    private final SelectBuilder selectBuilder;

    ConditionBuilder(SelectBuilder selectBuilder) {
        this.selectBuilder = selectBuilder;
    }

    public ConditionBuilder and(String column, ConditionType type) {
        if (type != ConditionType.IS_NOT_NULL) {
            throw new IllegalArgumentException(type + " needs a parameter");
        }
        selectBuilder.conditions.add(selectBuilder.column(column) + " IS NOT NULL");
        return this;
    }

    public ConditionBuilder and(String column, ConditionType type, String paramName) {
        return and(column, type, paramName, false);
    }

    /**
     * @param emptyMatchesNothing true: a missing or empty value gives a condition no row meets
     */
    public ConditionBuilder and(String column, ConditionType type, String paramName, boolean emptyMatchesNothing) {
        boolean literal = paramName.startsWith("${") && paramName.endsWith("}");
        Object value = literal ? literal(paramName.substring(2, paramName.length() - 1).trim())
                : selectBuilder.getParamMap().get(paramName);
        if (isEmpty(value)) {
            if (emptyMatchesNothing) {
                selectBuilder.conditions.add("1 = 0");
            }
            return this;
        }
        String left = selectBuilder.column(column);
        String condition;
        switch (type) {
            case CONTAINS:
                condition = left + " LIKE " + selectBuilder.bind("%" + likeText(value, literal) + "%");
                break;
            case BEGIN_WITH:
                condition = left + " LIKE " + selectBuilder.bind(likeText(value, literal) + "%");
                break;
            case IN:
                condition = left + " IN (" + selectBuilder.bind(asCollection(value)) + ")";
                break;
            case GREATER_OR_EQUALS:
                condition = left + " >= " + selectBuilder.bind(value);
                break;
            case LESS_OR_EQUALS:
                condition = left + " <= " + selectBuilder.bind(value);
                break;
            default:
                condition = left + " = " + selectBuilder.bind(value);
        }
        selectBuilder.conditions.add(condition);
        return this;
    }

    public ConditionBuilder groupBy(String... columns) {
        for (String column : columns) {
            selectBuilder.groupBy.add(selectBuilder.column(column));
        }
        return this;
    }

    public OrderBuilder orderBy() {
        return new OrderBuilder(selectBuilder);
    }

    public static class OrderBuilder {
        private final SelectBuilder selectBuilder;

        OrderBuilder(SelectBuilder selectBuilder) {
            this.selectBuilder = selectBuilder;
        }

        public OrderBuilder asc(String column) {
            selectBuilder.orderBy.add(selectBuilder.orderColumn(column) + " ASC");
            return this;
        }

        public OrderBuilder desc(String column) {
            selectBuilder.orderBy.add(selectBuilder.orderColumn(column) + " DESC");
            return this;
        }
    }

    private static Object literal(String text) {
        if (text.length() >= 2 && text.startsWith("'") && text.endsWith("'")) {
            return text.substring(1, text.length() - 1);
        }
        return text.matches("-?\\d+") ? (Object) Long.valueOf(text) : text;
    }

    /**
     * A request value matches itself only; a literal keeps its own wildcards.
     */
    private static String likeText(Object value, boolean literal) {
        String text = value.toString();
        return literal ? text : text.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
    }

    private static Collection<?> asCollection(Object value) {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        return Collections.singletonList(value);
    }

    static boolean isEmpty(Object value) {
        return value == null
                || (value instanceof CharSequence && ((CharSequence) value).length() == 0)
                || (value instanceof Collection && ((Collection<?>) value).isEmpty())
                || (value instanceof Object[] && ((Object[]) value).length == 0);
    }
}
