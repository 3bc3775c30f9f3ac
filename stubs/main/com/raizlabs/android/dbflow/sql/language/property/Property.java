// Stand-in for DBFlow's Property: one column of a table, and the conditions the app writes on it.
// Each condition keeps its value aside to be bound as a parameter.
package com.raizlabs.android.dbflow.sql.language.property;

import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.BaseModelQueriable;
import com.raizlabs.android.dbflow.sql.language.Operator;

public class Property<T> implements IProperty {
    private final String columnName;

    /** The column is written unqualified, so the table is not kept. */
    public Property(Class<?> table, String columnName) {
        this.columnName = columnName;
    }

    @Override
    public String getQuery() {
        return QueryBuilder.quoteIfNeeded(columnName);
    }

    public Operator eq(T value) {
        return new Operator(getQuery(), "=", value);
    }

    public Operator notEq(T value) {
        return new Operator(getQuery(), "!=", value);
    }

    public Operator greaterThan(T value) {
        return new Operator(getQuery(), ">", value);
    }

    public Operator lessThan(T value) {
        return new Operator(getQuery(), "<", value);
    }

    public Operator like(String pattern) {
        return new Operator(getQuery(), " LIKE ", pattern);
    }

    /** The column's value is among the rows of a sub-select, e.g. Select(column).from(table). */
    public Operator in(BaseModelQueriable<?> subQuery) {
        return new Operator(getQuery(), subQuery);
    }
}
