// Stand-in for DBFlow's Delete: DELETE FROM a table, all of it or the rows of a where clause.
package com.raizlabs.android.dbflow.sql.language;

public class Delete {
    /** Deletes every row of the table. */
    public static <T> void table(Class<T> table) {
        new Delete().from(table).execute();
    }

    public <T> From<T> from(Class<T> table) {
        return new From<>("DELETE", table);
    }
}
