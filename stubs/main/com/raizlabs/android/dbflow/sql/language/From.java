// Stand-in for DBFlow's From: a SELECT or DELETE on one table, before any where clause.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.config.FlowManager;

import java.util.List;

public class From<T> extends BaseModelQueriable<T> {
    private final String head;

    From(String head, Class<T> table) {
        super(table);
        this.head = head;
    }

    public Where<T> where(SQLOperator... conditions) {
        Where<T> where = new Where<>(this);
        for (SQLOperator condition : conditions) {
            where.and(condition);
        }
        return where;
    }

    @Override
    public String getQuery(List<Object> args) {
        return head + " FROM " + FlowManager.getModelAdapter(getTable()).getTableName();
    }
}
