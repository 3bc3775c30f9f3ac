// Stand-in for DBFlow's IProperty: something that names a column in SQL (a Property or a cast).
package com.raizlabs.android.dbflow.sql.language.property;

public interface IProperty {
    /** The SQL text of the column, such as "`title`". */
    String getQuery();
}
