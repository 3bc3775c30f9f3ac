package com.sydalix.app.data.model;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.config.DatabaseHolder;
import com.sydalix.app.data.config;

/**
 * Definition of LocalDatabase: its name, its version and the adapters of its seven tables. A new
 * database file gets the tables in this order.
 */
public final class LocalDatabase_Database extends DatabaseDefinition {
  public LocalDatabase_Database(DatabaseHolder holder) {
    addModelAdapter(new BookmarkModel_Table(this), holder);
    addModelAdapter(new ChapterAlreadyReadModel_Table(this), holder);
    addModelAdapter(new ChapterDownloadModel_Table(this), holder);
    addModelAdapter(new ChapterModel_Table(this), holder);
    addModelAdapter(new InfoModel_Table(this), holder);
    addModelAdapter(new MangaModel_Table(this), holder);
    addModelAdapter(new PanelModel_Table(this), holder);
  }

  @Override
  public final String getDatabaseName() {
    return config.NAME;
  }

  @Override
  public final int getDatabaseVersion() {
    return config.VERSION;
  }
}
