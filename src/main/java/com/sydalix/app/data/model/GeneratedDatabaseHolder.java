package com.raizlabs.android.dbflow.config;

import com.sydalix.app.data.model.LocalDatabase_Database;

/**
 * The holder that FlowManager.init loads by this fixed class name. It sits with the other
 * database code of the app, though its package is FlowManager's, and holds the app's one
 * database, LocalDatabase.
 */
public final class GeneratedDatabaseHolder extends DatabaseHolder {
  public GeneratedDatabaseHolder() {
    new LocalDatabase_Database(this);
  }
}
