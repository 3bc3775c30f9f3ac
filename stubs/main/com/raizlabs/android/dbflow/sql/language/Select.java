// Stand-in for DBFlow's Select: SELECT of the given columns (all columns when none are given).
package com.raizlabs.android.dbflow.sql.language;

import com.raizlabs.android.dbflow.sql.language.property.IProperty;

public class Select {
    private final String columns;

    public Select(IProperty... properties) {
        this(properties.length == 0 ? "*" : join(properties));
    }

    Select(String columns) {
        this.columns = columns;
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("SELECT " + columns, table);
    }

    static String join(IProperty[] properties) {
        StringBuilder columns = new StringBuilder();
        for (IProperty property : properties) {
            if (columns.length() > 0) {
                columns.append(",");
            }
            columns.append(property.getQuery());
        }
        return columns.toString();
    }
}
