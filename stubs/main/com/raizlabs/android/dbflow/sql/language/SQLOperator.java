// Stand-in for DBFlow's SQLOperator: a condition that writes itself into a WHERE clause, with a
// "?" for each value, and adds the values in the same order.
package com.raizlabs.android.dbflow.sql.language;

import java.util.List;

public interface SQLOperator {
    void appendConditionToQuery(StringBuilder query, List<Object> args);
}
