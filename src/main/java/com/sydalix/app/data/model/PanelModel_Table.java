/*
 * Maps PanelModel objects to rows of the SQLite table `panel`, an autoincrement internalId plus
 * four TEXT columns. The Property fields name the columns for queries, the SQL strings fix
 * placeholder order, and the bind methods fill those placeholders in the same order. internalId is
 * left out of plain inserts so SQLite assigns it, written back by updateAutoIncrement, and used
 * alone to locate a row for update, delete and the existence check.
 */
package com.sydalix.app.data.model;

import android.content.ContentValues;

import com.raizlabs.android.dbflow.config.DatabaseDefinition;
import com.raizlabs.android.dbflow.sql.QueryBuilder;
import com.raizlabs.android.dbflow.sql.language.OperatorGroup;
import com.raizlabs.android.dbflow.sql.language.SQLite;
import com.raizlabs.android.dbflow.sql.language.property.IProperty;
import com.raizlabs.android.dbflow.sql.language.property.Property;
import com.raizlabs.android.dbflow.sql.saveable.AutoIncrementModelSaver;
import com.raizlabs.android.dbflow.sql.saveable.ModelSaver;
import com.raizlabs.android.dbflow.structure.ModelAdapter;
import com.raizlabs.android.dbflow.structure.database.DatabaseStatement;
import com.raizlabs.android.dbflow.structure.database.DatabaseWrapper;
import com.raizlabs.android.dbflow.structure.database.FlowCursor;

public final class PanelModel_Table extends ModelAdapter<PanelModel> {
  /**
   * Primary Key
   */
  public static final Property<Long> internalId = new Property<>(PanelModel.class, "internalId");

  public static final Property<String> id = new Property<>(PanelModel.class, "id");

  public static final Property<String> mangaId = new Property<>(PanelModel.class, "mangaId");

  public static final Property<String> chapterNumber = new Property<>(PanelModel.class, "chapterNumber");

  public static final Property<String> url = new Property<>(PanelModel.class, "url");

  /**
   * Same order as the columns in the CREATE TABLE and compiled insert statements.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{internalId,id,mangaId,chapterNumber,url};

  public PanelModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<PanelModel> getModelClass() {
    return PanelModel.class;
  }

  @Override
  public final Property getProperty(String name) {
    // A bare name is wrapped in backticks first, so "url" and "`url`" both match; any other name
    // throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
      case "`internalId`": {
        return internalId;
      }
      case "`id`": {
        return id;
      }
      case "`mangaId`": {
        return mangaId;
      }
      case "`chapterNumber`": {
        return chapterNumber;
      }
      case "`url`": {
        return url;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(PanelModel model, Number id) {
    // Stores the key SQLite assigned on insert.
    model.setInternalId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(PanelModel model) {
    return model.getInternalId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "internalId";
  }

  @Override
  public final String getCreationQuery() {
    return "CREATE TABLE IF NOT EXISTS `panel`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `mangaId` TEXT, `chapterNumber` TEXT, `url` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // No internalId here, so SQLite assigns it; four placeholders, filled by bindToInsertStatement
    // with start 0.
    return "INSERT INTO `panel`(`id`,`mangaId`,`chapterNumber`,`url`) VALUES (?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Five placeholders with the key first, filled by bindToStatement.
    return "INSERT INTO `panel`(`internalId`,`id`,`mangaId`,`chapterNumber`,`url`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Six placeholders: five SET values, then the key for the WHERE.
    return "UPDATE `panel` SET `internalId`=?,`id`=?,`mangaId`=?,`chapterNumber`=?,`url`=? WHERE `internalId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `panel` WHERE `internalId`=?";
  }

  @Override
  public final String getTableName() {
    return "`panel`";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, PanelModel model,
      int start) {
    // Slot is the 1-based position plus start: with start 0 id is slot 1 and url slot 4; with
    // start 1 they move to 2 and 5. Null fields are bound as SQL NULL.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getMangaId());
    statement.bindStringOrNull(3 + start, model.getChapterNumber());
    statement.bindStringOrNull(4 + start, model.getUrl());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, PanelModel model) {
    statement.bindLong(1, model.getInternalId());
    // Offset 1 leaves slot 1 for internalId.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, PanelModel model) {
    statement.bindLong(1, model.getInternalId());
    statement.bindStringOrNull(2, model.getId());
    statement.bindStringOrNull(3, model.getMangaId());
    statement.bindStringOrNull(4, model.getChapterNumber());
    statement.bindStringOrNull(5, model.getUrl());
    // The WHERE key equals the value set in slot 1, so the key itself is unchanged.
    statement.bindLong(6, model.getInternalId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, PanelModel model) {
    statement.bindLong(1, model.getInternalId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, PanelModel model) {
    // Backticked keys, without internalId, so an insert from these values gets a key from SQLite.
    values.put("`id`", model.getId());
    values.put("`mangaId`", model.getMangaId());
    values.put("`chapterNumber`", model.getChapterNumber());
    values.put("`url`", model.getUrl());
  }

  @Override
  public final void bindToContentValues(ContentValues values, PanelModel model) {
    // Key first, then the shared insert values.
    values.put("`internalId`", model.getInternalId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, PanelModel model) {
    // Read by column name; a missing or NULL column yields the getter's default instead of an
    // error.
    model.setInternalId(cursor.getLongOrDefault("internalId"));
    model.setId(cursor.getStringOrDefault("id"));
    model.setMangaId(cursor.getStringOrDefault("mangaId"));
    model.setChapterNumber(cursor.getStringOrDefault("chapterNumber"));
    model.setUrl(cursor.getStringOrDefault("url"));
  }

  @Override
  public final boolean exists(PanelModel model, DatabaseWrapper wrapper) {
    // A key of 0 or below returns false with no query; otherwise a row with that key must exist.
    return model.getInternalId() > 0 && SQLite.selectCountOf()
    .from(PanelModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(PanelModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Rows are matched by internalId only, never by id, mangaId or chapterNumber.
    clause.and(internalId.eq(model.getInternalId()));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final PanelModel newInstance() {
    return new PanelModel();
  }

  @Override
  public final ModelSaver<PanelModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<PanelModel>();
  }
}
