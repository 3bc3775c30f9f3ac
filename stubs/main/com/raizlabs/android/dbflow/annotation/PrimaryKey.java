// Stand-in for DBFlow's @PrimaryKey: marks the key column; autoincrement means SQLite assigns it.
package com.raizlabs.android.dbflow.annotation;

public @interface PrimaryKey {
    boolean autoincrement() default false;
}
