// Stand-in for DBFlow's DatabaseHolder: maps database names and model classes to their
// DatabaseDefinition. The app's checked-in GeneratedDatabaseHolder fills it.
package com.raizlabs.android.dbflow.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Only database lookups are kept here; DBFlow's holder also keeps the type converters that its
 * generated code registers.
 */
public abstract class DatabaseHolder {
    private final Map<String, DatabaseDefinition> databaseByName = new LinkedHashMap<>();
    private final Map<Class<?>, DatabaseDefinition> databaseByTable = new HashMap<>();

    void putDatabaseForTable(Class<?> table, DatabaseDefinition databaseDefinition) {
        databaseByTable.put(table, databaseDefinition);
        databaseByName.put(databaseDefinition.getDatabaseName(), databaseDefinition);
    }

    DatabaseDefinition getDatabase(String databaseName) {
        return databaseByName.get(databaseName);
    }

    DatabaseDefinition getDatabaseForTable(Class<?> table) {
        return databaseByTable.get(table);
    }

    List<DatabaseDefinition> getDatabaseDefinitions() {
        return new ArrayList<>(databaseByName.values());
    }
}
