/*
 * Maps ChapterModel objects to rows of the SQLite table `chapter` and back for the DBFlow ORM,
 * with one TEXT column per string field and an auto-incrementing internalId key. The bind methods
 * copy model getters into ContentValues or numbered statement placeholders, in the column order of
 * the SQL strings at the end, and loadFromCursor reverses this through the setters. Inserts leave
 * internalId out so SQLite assigns it, updateAutoIncrement writes the new value back into the
 * model, and updates, deletes and exists all find the row by that key.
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

public final class ChapterModel_Table extends ModelAdapter<ChapterModel> {

  /**
   * Typed column handles for building queries against `chapter`, such as the internalId.eq(...)
   * comparison in getPrimaryConditionClause.
   */
  public static final Property<Long> internalId = new Property<Long>(ChapterModel.class, "internalId");

  public static final Property<String> id = new Property<String>(ChapterModel.class, "id");

  public static final Property<String> title = new Property<String>(ChapterModel.class, "title");

  public static final Property<String> time = new Property<String>(ChapterModel.class, "time");

  public static final Property<String> mangaId = new Property<String>(ChapterModel.class, "mangaId");

  public static final Property<String> chapterNumber = new Property<String>(ChapterModel.class, "chapterNumber");

  public static final Property<String> chapterKey = new Property<String>(ChapterModel.class, "chapterKey");

  /**
   * Listed in the same order as the columns of getCompiledStatementQuery and the SET list of
   * getUpdateStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{internalId,id,title,time,mangaId,chapterNumber,chapterKey};

  public ChapterModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<ChapterModel> getModelClass() {
    return ChapterModel.class;
  }

  @Override
  public final ChapterModel newInstance() {
    return new ChapterModel();
  }

  @Override
  public final Property getProperty(String name) {
    // Backticks are added when missing, so "title" and "`title`" reach the same case, and any
    // other name falls through to the exception.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`internalId`": {
        return internalId;
      }
      case "`id`": {
        return id;
      }
      case "`title`": {
        return title;
      }
      case "`time`": {
        return time;
      }
      case "`mangaId`": {
        return mangaId;
      }
      case "`chapterNumber`": {
        return chapterNumber;
      }
      case "`chapterKey`": {
        return chapterKey;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(ChapterModel model, Number id) {
    // Receives the row id SQLite assigned on insert, so a saved model carries the key that later
    // updates and deletes match on.
    model.setInternalId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(ChapterModel model) {
    return model.getInternalId();
  }

  @Override
  public final ModelSaver<ChapterModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<ChapterModel>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, ChapterModel model) {
    // internalId is left out so an insert lets AUTOINCREMENT choose it, and bindToContentValues
    // adds it when an existing key must be written too.
    values.put("`id`", model.getId());
    values.put("`title`", model.getTitle());
    values.put("`time`", model.getTime());
    values.put("`mangaId`", model.getMangaId());
    values.put("`chapterNumber`", model.getChapterNumber());
    values.put("`chapterKey`", model.getChapterKey());
  }

  @Override
  public final void bindToContentValues(ContentValues values, ChapterModel model) {
    values.put("`internalId`", model.getInternalId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, ChapterModel model,
      int start) {
    // Placeholders are 1-based and shifted by start: with start 0 these fill ?1 to ?6 of
    // getInsertStatementQuery, and with start 1 they fill ?2 to ?7 after internalId.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindStringOrNull(3 + start, model.getTime());
    statement.bindStringOrNull(4 + start, model.getMangaId());
    statement.bindStringOrNull(5 + start, model.getChapterNumber());
    statement.bindStringOrNull(6 + start, model.getChapterKey());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, ChapterModel model) {
    // Fills all seven placeholders of getCompiledStatementQuery, with internalId at 1 and the six
    // text columns at 2 to 7 through the shifted insert binding.
    statement.bindLong(1, model.getInternalId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, ChapterModel model) {
    // Positions 1 to 7 fill the SET list and 8 fills the WHERE clause, so internalId is bound
    // twice; a model with internalId 42 rewrites row 42 and keeps that key.
    statement.bindLong(1, model.getInternalId());
    statement.bindStringOrNull(2, model.getId());
    statement.bindStringOrNull(3, model.getTitle());
    statement.bindStringOrNull(4, model.getTime());
    statement.bindStringOrNull(5, model.getMangaId());
    statement.bindStringOrNull(6, model.getChapterNumber());
    statement.bindStringOrNull(7, model.getChapterKey());
    statement.bindLong(8, model.getInternalId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, ChapterModel model) {
    // The single placeholder of getDeleteStatementQuery, so the row is chosen by key alone.
    statement.bindLong(1, model.getInternalId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, ChapterModel model) {
    // Columns are read by name rather than position, so a cursor with another column order still
    // maps correctly, and the OrDefault getters give a default instead of failing when a column is
    // absent or NULL.
    model.setInternalId(cursor.getLongOrDefault("internalId"));
    model.setId(cursor.getStringOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setTime(cursor.getStringOrDefault("time"));
    model.setMangaId(cursor.getStringOrDefault("mangaId"));
    model.setChapterNumber(cursor.getStringOrDefault("chapterNumber"));
    model.setChapterKey(cursor.getStringOrDefault("chapterKey"));
  }

  @Override
  public final boolean exists(ChapterModel model, DatabaseWrapper wrapper) {
    // A key of 0 or less cannot belong to a stored row because AUTOINCREMENT keys start at 1, so
    // the count query is skipped and false is returned.
    return model.getInternalId() > 0 && SQLite.selectCountOf()
    .from(ChapterModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(ChapterModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // A single equality on the key, which exists uses to count matching rows.
    clause.and(internalId.eq(model.getInternalId()));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "internalId";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `chapter`(`internalId`,`id`,`title`,`time`,`mangaId`,`chapterNumber`,`chapterKey`) VALUES (?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op, and only internalId is constrained, so two
    // rows may share the same id or chapterKey.
    return "CREATE TABLE IF NOT EXISTS `chapter`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `title` TEXT, `time` TEXT, `mangaId` TEXT, `chapterNumber` TEXT, `chapterKey` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `chapter` WHERE `internalId`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `chapter`(`id`,`title`,`time`,`mangaId`,`chapterNumber`,`chapterKey`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`chapter`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `chapter` SET `internalId`=?,`id`=?,`title`=?,`time`=?,`mangaId`=?,`chapterNumber`=?,`chapterKey`=? WHERE `internalId`=?";
  }
}
