// Stand-in for DBFlow's @ColumnIgnore: marks a model field that is not meant to be a column.
package com.raizlabs.android.dbflow.annotation;

public @interface ColumnIgnore {
}
