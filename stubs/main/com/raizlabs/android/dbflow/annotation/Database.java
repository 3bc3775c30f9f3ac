// Stand-in for DBFlow's @Database: names a database and its version (the checked-in definition
// class of that database returns the same two values).
package com.raizlabs.android.dbflow.annotation;

public @interface Database {
    String name();

    int version();
}
