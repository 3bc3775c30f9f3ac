// Stand-in for DBFlow's Where: the conditions (joined by AND), GROUP BY, ORDER BY and LIMIT of a
// From. and/groupBy/orderBy/limit add to this same query and return it.
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

import java.util.ArrayList;
import java.util.List;

public class Where<T> extends BaseModelQueriable<T> {
    private final From<T> from;
    private final List<SQLOperator> conditions = new ArrayList<>();
    private final List<IProperty> groupBy = new ArrayList<>();
    private final List<String> orderBy = new ArrayList<>();
    private Integer limit;

    Where(From<T> from) {
        super(from.getTable());
        this.from = from;
    }

    /**
     * Conditions are only ANDed here; DBFlow's Where also has or, having and offset.
     */
    public Where<T> and(SQLOperator condition) {
        conditions.add(condition);
        return this;
    }

    public Where<T> groupBy(IProperty... properties) {
        for (IProperty property : properties) {
            groupBy.add(property);
        }
        return this;
    }

    public Where<T> orderBy(IProperty property, boolean ascending) {
        orderBy.add(property.getQuery() + (ascending ? " ASC" : " DESC"));
        return this;
    }

    public Where<T> limit(int count) {
        limit = count;
        return this;
    }

    @Override
    public String getQuery(List<Object> args) {
        StringBuilder query = new StringBuilder(from.getQuery(args));
        for (int i = 0; i < conditions.size(); i++) {
            query.append(i == 0 ? " WHERE " : " AND ");
            conditions.get(i).appendConditionToQuery(query, args);
        }
        if (!groupBy.isEmpty()) {
            query.append(" GROUP BY ").append(Select.join(groupBy.toArray(new IProperty[0])));
        }
        for (int i = 0; i < orderBy.size(); i++) {
            query.append(i == 0 ? " ORDER BY " : ",").append(orderBy.get(i));
        }
        if (limit != null) {
            // The count is bound as a parameter here, where DBFlow writes the number into the SQL
            // text.
            query.append(" LIMIT ?");
            args.add(limit);
        }
        return query.toString();
    }
}
