// Stand-in for DBFlow's SQLiteType: the SQLite type a Method.cast turns a column into.
package com.raizlabs.android.dbflow.sql;

public enum SQLiteType {
    INTEGER
}
