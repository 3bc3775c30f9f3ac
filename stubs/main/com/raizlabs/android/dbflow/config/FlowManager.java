// Stand-in for DBFlow's FlowManager: init loads the app's checked-in
// com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder by name and keeps the Context; the
// rest looks databases and model adapters up in that holder.
package com.raizlabs.android.dbflow.config;

import android.content.Context;

import com.raizlabs.android.dbflow.structure.ModelAdapter;

public final class FlowManager {
    private static final String HOLDER_CLASS_NAME = "com.raizlabs.android.dbflow.config.GeneratedDatabaseHolder";

    private static FlowConfig config;
    private static DatabaseHolder holder;

    private FlowManager() {
    }

    /** A second init (a new Application) closes the databases of the first one. */
    public static synchronized void init(FlowConfig flowConfig) {
        destroy();
        config = flowConfig;
        try {
            holder = (DatabaseHolder) Class.forName(HOLDER_CLASS_NAME).newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing holder class throws here, while DBFlow's init only logs a warning when
            // GeneratedDatabaseHolder cannot be found.
            throw new IllegalStateException("Cannot load " + HOLDER_CLASS_NAME, e);
        }
    }

    public static synchronized void destroy() {
        if (holder != null) {
            for (DatabaseDefinition databaseDefinition : holder.getDatabaseDefinitions()) {
                databaseDefinition.destroy();
            }
        }
        holder = null;
        config = null;
    }

    public static Context getContext() {
        // Before init this throws NullPointerException; DBFlow throws IllegalStateException asking
        // for a FlowConfig.
        return config.getContext();
    }

    public static DatabaseDefinition getDatabase(String databaseName) {
        DatabaseDefinition databaseDefinition = holder.getDatabase(databaseName);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("No database named " + databaseName);
        }
        return databaseDefinition;
    }

    public static DatabaseDefinition getDatabaseForTable(Class<?> table) {
        DatabaseDefinition databaseDefinition = holder.getDatabaseForTable(table);
        if (databaseDefinition == null) {
            throw new IllegalArgumentException("No database has a table for " + table.getName());
        }
        return databaseDefinition;
    }

    public static <T> ModelAdapter<T> getModelAdapter(Class<T> table) {
        return getDatabaseForTable(table).getModelAdapterForTable(table);
    }
}
