// Stand-in for DBFlow's QueryBuilder: quoteIfNeeded puts a column name in backticks.
package com.raizlabs.android.dbflow.sql;

public class QueryBuilder {
    /** "title" and "`title`" both give "`title`". */
    public static String quoteIfNeeded(String name) {
        if (name.startsWith("`") && name.endsWith("`")) {
            return name;
        }
        return "`" + name + "`";
    }
}
