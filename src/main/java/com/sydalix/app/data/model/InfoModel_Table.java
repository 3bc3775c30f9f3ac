/*
 * Maps InfoModel objects to rows of the SQLite table `info` for DBFlow, storing its five string
 * fields as TEXT columns alongside an auto-incrementing internalId key. Writes go through the bind
 * methods, which copy getters into ContentValues or numbered statement placeholders in the column
 * order of the SQL strings at the end. Reads go through loadFromCursor into the setters. Inserts
 * omit internalId, updateAutoIncrement stores the id SQLite returns, and updates, deletes and
 * existence checks all locate the row by that key.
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

public final class InfoModel_Table extends ModelAdapter<InfoModel> {

  public static final Property<Long> internalId = new Property<Long>(InfoModel.class, "internalId");

  public static final Property<String> id = new Property<String>(InfoModel.class, "id");

  public static final Property<String> url = new Property<String>(InfoModel.class, "url");

  public static final Property<String> coverImage = new Property<String>(InfoModel.class, "coverImage");

  public static final Property<String> title = new Property<String>(InfoModel.class, "title");

  public static final Property<String> description = new Property<String>(InfoModel.class, "description");

  /**
   * The order here matches getCompiledStatementQuery and the SET list of getUpdateStatementQuery.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{internalId,id,url,coverImage,title,description};

  public InfoModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<InfoModel> getModelClass() {
    return InfoModel.class;
  }

  @Override
  public final InfoModel newInstance() {
    return new InfoModel();
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so "url" matches the "`url`" case, while a
    // name that is not an `info` column, such as chapterKey, throws.
    String columnName = QueryBuilder.quoteIfNeeded(name);
    switch (columnName) {
      case "`internalId`": {
        return internalId;
      }
      case "`id`": {
        return id;
      }
      case "`url`": {
        return url;
      }
      case "`coverImage`": {
        return coverImage;
      }
      case "`title`": {
        return title;
      }
      case "`description`": {
        return description;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(InfoModel model, Number id) {
    // Called with the new row id after an insert, and longValue converts whatever Number type the
    // saver passes.
    model.setInternalId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(InfoModel model) {
    return model.getInternalId();
  }

  @Override
  public final ModelSaver<InfoModel> createSingleModelSaver() {
    return new AutoIncrementModelSaver<InfoModel>();
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final void bindToInsertValues(ContentValues values, InfoModel model) {
    // internalId is omitted here so SQLite assigns it, and bindToContentValues puts it first when
    // the existing key must be written too.
    values.put("`id`", model.getId());
    values.put("`url`", model.getUrl());
    values.put("`coverImage`", model.getCoverImage());
    values.put("`title`", model.getTitle());
    values.put("`description`", model.getDescription());
  }

  @Override
  public final void bindToContentValues(ContentValues values, InfoModel model) {
    values.put("`internalId`", model.getInternalId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, InfoModel model, int start) {
    // Positions are 1-based and offset by start: start 0 fills ?1 to ?5 of
    // getInsertStatementQuery, and start 1, from bindToStatement, fills ?2 to ?6 after internalId.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getUrl());
    statement.bindStringOrNull(3 + start, model.getCoverImage());
    statement.bindStringOrNull(4 + start, model.getTitle());
    statement.bindStringOrNull(5 + start, model.getDescription());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, InfoModel model) {
    statement.bindLong(1, model.getInternalId());
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, InfoModel model) {
    // Six SET placeholders are followed by the WHERE key at 7, so the same internalId is bound at
    // both 1 and 7 and the row keeps its key.
    statement.bindLong(1, model.getInternalId());
    statement.bindStringOrNull(2, model.getId());
    statement.bindStringOrNull(3, model.getUrl());
    statement.bindStringOrNull(4, model.getCoverImage());
    statement.bindStringOrNull(5, model.getTitle());
    statement.bindStringOrNull(6, model.getDescription());
    statement.bindLong(7, model.getInternalId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, InfoModel model) {
    statement.bindLong(1, model.getInternalId());
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, InfoModel model) {
    // Columns are looked up by name, and a column missing from the cursor or holding NULL yields
    // the getter's default instead of an error.
    model.setInternalId(cursor.getLongOrDefault("internalId"));
    model.setId(cursor.getStringOrDefault("id"));
    model.setUrl(cursor.getStringOrDefault("url"));
    model.setCoverImage(cursor.getStringOrDefault("coverImage"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setDescription(cursor.getStringOrDefault("description"));
  }

  @Override
  public final boolean exists(InfoModel model, DatabaseWrapper wrapper) {
    // A non-positive key means the model was never inserted, because AUTOINCREMENT hands out keys
    // from 1, so no query runs; otherwise it checks whether any row's internalId equals the
    // model's.
    return model.getInternalId() > 0 && SQLite.selectCountOf()
    .from(InfoModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(InfoModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    clause.and(internalId.eq(model.getInternalId()));
    return clause;
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    return "internalId";
  }

  @Override
  public final String getCompiledStatementQuery() {
    return "INSERT INTO `info`(`internalId`,`id`,`url`,`coverImage`,`title`,`description`) VALUES (?,?,?,?,?,?)";
  }

  @Override
  public final String getCreationQuery() {
    // The table is created only if absent, and apart from the key there are no constraints, so
    // duplicate id or url values are stored as separate rows.
    return "CREATE TABLE IF NOT EXISTS `info`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `url` TEXT, `coverImage` TEXT, `title` TEXT, `description` TEXT)";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `info` WHERE `internalId`=?";
  }

  @Override
  public final String getInsertStatementQuery() {
    return "INSERT INTO `info`(`id`,`url`,`coverImage`,`title`,`description`) VALUES (?,?,?,?,?)";
  }

  @Override
  public final String getTableName() {
    return "`info`";
  }

  @Override
  public final String getUpdateStatementQuery() {
    return "UPDATE `info` SET `internalId`=?,`id`=?,`url`=?,`coverImage`=?,`title`=?,`description`=? WHERE `internalId`=?";
  }
}
