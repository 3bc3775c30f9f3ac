// Stand-in for DBFlow's @Table: marks a model class as a table of the given database. Nothing
// reads it at run time; the checked-in *_Table adapters carry the table itself.
package com.raizlabs.android.dbflow.annotation;

public @interface Table {
    Class<?> database();
}
