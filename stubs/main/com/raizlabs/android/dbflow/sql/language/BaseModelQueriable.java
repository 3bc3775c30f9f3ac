// Stand-in for DBFlow's BaseModelQueriable: runs a From or Where on the database of its table,
// every value bound as a parameter: rows loaded into models by the table's adapter, a single
// value, or (for a DELETE) execute.
package com.raizlabs.android.dbflow.sql.language;

import android.database.sqlite.SQLiteDoneException;

import com.raizlabs.android.dbflow.config.FlowManager;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseModelQueriable<T> {
    private final Class<T> table;

    BaseModelQueriable(Class<T> table) {
        this.table = table;
    }

    Class<T> getTable() {
        return table;
    }

    /** The SQL text, with a "?" for each value; the values are added to args in the same order. */
    public abstract String getQuery(List<Object> args);

    public List<T> queryList() {
        ModelAdapter<T> modelAdapter = FlowManager.getModelAdapter(table);
        List<T> models = new ArrayList<>();
        FlowCursor cursor = query();
        try {
            while (cursor.moveToNext()) {
                T model = modelAdapter.newInstance();
                modelAdapter.loadFromCursor(cursor, model);
                models.add(model);
            }
        } finally {
            cursor.close();
        }
        return models;
    }

    /** The first row, or null. */
    public T querySingle() {
        ModelAdapter<T> modelAdapter = FlowManager.getModelAdapter(table);
        FlowCursor cursor = query();
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelAdapter.newInstance();
            modelAdapter.loadFromCursor(cursor, model);
            return model;
        } finally {
            cursor.close();
        }
    }

    /** The first column of the first row (the count of a selectCountOf), 0 when there is no row. */
    public long longValue() {
        return longValue(getDatabase());
    }

    public boolean hasData() {
        return longValue() > 0;
    }

    public boolean hasData(DatabaseWrapper wrapper) {
        return longValue(wrapper) > 0;
    }

    public void execute() {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args);
        getDatabase().executeUpdateDelete(query, args);
    }

    private long longValue(DatabaseWrapper wrapper) {
        List<Object> args = new ArrayList<>();
        try {
            return wrapper.longForQuery(getQuery(args), args);
        } catch (SQLiteDoneException e) {
            return 0;
        }
    }

    private FlowCursor query() {
        List<Object> args = new ArrayList<>();
        String query = getQuery(args);
        return getDatabase().rawQuery(query, args);
    }

    private DatabaseWrapper getDatabase() {
        return FlowManager.getDatabaseForTable(table).getWritableDatabase();
    }
}
