// Stand-in for DBFlow's @Column: marks a model field stored as a column (see the *_Table adapter).
package com.raizlabs.android.dbflow.annotation;

public @interface Column {
}
