// Stand-in for DBFlow's Operator: one condition on a column, against a value bound as a parameter
// or against a sub-select (IN).
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public class Operator implements SQLOperator {
    private final String column;
    private final String operation;
    private final Object value;
    private final BaseModelQueriable<?> subQuery;

    public Operator(String column, String operation, Object value) {
        this.column = column;
        this.operation = operation;
        this.value = value;
        this.subQuery = null;
    }

    public Operator(String column, BaseModelQueriable<?> subQuery) {
        this.column = column;
        this.operation = " IN ";
        this.value = null;
        this.subQuery = subQuery;
    }

    @Override
    public void appendConditionToQuery(StringBuilder query, List<Object> args) {
        query.append(column).append(operation);
        if (subQuery != null) {
            query.append("(").append(subQuery.getQuery(args)).append(")");
        } else {
            query.append("?");
            args.add(value);
        }
    }
}
