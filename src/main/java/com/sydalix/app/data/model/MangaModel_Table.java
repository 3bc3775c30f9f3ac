/*
 * Maps MangaModel objects to rows of the SQLite table `manga` and back, through the DBFlow
 * ModelAdapter contract. The static Property fields name the sixteen columns for query building.
 * The SQL strings and the bind methods must agree on column order and placeholder positions.
 * internalId is an autoincrement key: plain inserts leave it out so SQLite assigns it,
 * updateAutoIncrement writes it back onto the model, and update, delete and the existence check
 * all find the row by that key alone. Every other column is TEXT.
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

public final class MangaModel_Table extends ModelAdapter<MangaModel> {
  /**
   * Primary Key
   */
  public static final Property<Long> internalId = new Property<>(MangaModel.class, "internalId");

  public static final Property<String> id = new Property<>(MangaModel.class, "id");

  public static final Property<String> title = new Property<>(MangaModel.class, "title");

  public static final Property<String> time = new Property<>(MangaModel.class, "time");

  public static final Property<String> mangaId = new Property<>(MangaModel.class, "mangaId");

  public static final Property<String> aliasName = new Property<>(MangaModel.class, "aliasName");

  public static final Property<String> coverImage = new Property<>(MangaModel.class, "coverImage");

  public static final Property<String> author = new Property<>(MangaModel.class, "author");

  public static final Property<String> readDirection = new Property<>(MangaModel.class, "readDirection");

  public static final Property<String> status = new Property<>(MangaModel.class, "status");

  public static final Property<String> published = new Property<>(MangaModel.class, "published");

  public static final Property<String> genre = new Property<>(MangaModel.class, "genre");

  public static final Property<String> summary = new Property<>(MangaModel.class, "summary");

  public static final Property<String> newChapter = new Property<>(MangaModel.class, "newChapter");

  public static final Property<String> hiddenNewChapter = new Property<>(MangaModel.class, "hiddenNewChapter");

  public static final Property<String> lastModified = new Property<>(MangaModel.class, "lastModified");

  /**
   * Order matches the columns of the CREATE TABLE and compiled insert statements.
   * getAllColumnProperties hands out this same array, so a change to its elements is seen by every
   * caller.
   */
  public static final IProperty[] ALL_COLUMN_PROPERTIES = new IProperty[]{internalId,id,title,time,mangaId,aliasName,coverImage,author,readDirection,status,published,genre,summary,newChapter,hiddenNewChapter,lastModified};

  public MangaModel_Table(DatabaseDefinition databaseDefinition) {
    super(databaseDefinition);
  }

  @Override
  public final Class<MangaModel> getModelClass() {
    return MangaModel.class;
  }

  @Override
  public final Property getProperty(String name) {
    // quoteIfNeeded wraps a bare name in backticks, so "title" and "`title`" both reach case
    // "`title`". A name not in this table, including a column from another table, falls to the
    // default and throws IllegalArgumentException.
    final String quoted = QueryBuilder.quoteIfNeeded(name);
    switch (quoted) {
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
      case "`aliasName`": {
        return aliasName;
      }
      case "`coverImage`": {
        return coverImage;
      }
      case "`author`": {
        return author;
      }
      case "`readDirection`": {
        return readDirection;
      }
      case "`status`": {
        return status;
      }
      case "`published`": {
        return published;
      }
      case "`genre`": {
        return genre;
      }
      case "`summary`": {
        return summary;
      }
      case "`newChapter`": {
        return newChapter;
      }
      case "`hiddenNewChapter`": {
        return hiddenNewChapter;
      }
      case "`lastModified`": {
        return lastModified;
      }
      default: {
        throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
      }
    }
  }

  @Override
  public final void updateAutoIncrement(MangaModel model, Number id) {
    // Receives the row id SQLite assigned on insert; longValue converts whatever Number type
    // arrives into the long key.
    model.setInternalId(id.longValue());
  }

  @Override
  public final Number getAutoIncrementingId(MangaModel model) {
    return model.getInternalId();
  }

  @Override
  public final String getAutoIncrementingColumnName() {
    // Unquoted here, unlike the backticked names used by getTableName and the ContentValues keys.
    return "internalId";
  }

  @Override
  public final String getCreationQuery() {
    // IF NOT EXISTS makes repeated creation a no-op, and an existing table keeps its old columns
    // even if this statement gains new ones.
    return "CREATE TABLE IF NOT EXISTS `manga`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `id` TEXT, `title` TEXT, `time` TEXT, `mangaId` TEXT, `aliasName` TEXT, `coverImage` TEXT, `author` TEXT, `readDirection` TEXT, `status` TEXT, `published` TEXT, `genre` TEXT, `summary` TEXT, `newChapter` TEXT, `hiddenNewChapter` TEXT, `lastModified` TEXT)";
  }

  @Override
  public final String getInsertStatementQuery() {
    // Leaves out internalId so AUTOINCREMENT picks the key; its 15 placeholders are filled by
    // bindToInsertStatement with start 0.
    return "INSERT INTO `manga`(`id`,`title`,`time`,`mangaId`,`aliasName`,`coverImage`,`author`,`readDirection`,`status`,`published`,`genre`,`summary`,`newChapter`,`hiddenNewChapter`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getCompiledStatementQuery() {
    // Includes internalId, giving 16 placeholders; bindToStatement puts the key in slot 1 and
    // shifts every other column up by one.
    return "INSERT INTO `manga`(`internalId`,`id`,`title`,`time`,`mangaId`,`aliasName`,`coverImage`,`author`,`readDirection`,`status`,`published`,`genre`,`summary`,`newChapter`,`hiddenNewChapter`,`lastModified`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
  }

  @Override
  public final String getUpdateStatementQuery() {
    // Seventeen placeholders: sixteen SET values, then the key again for the WHERE, so the key
    // column is rewritten with its own value.
    return "UPDATE `manga` SET `internalId`=?,`id`=?,`title`=?,`time`=?,`mangaId`=?,`aliasName`=?,`coverImage`=?,`author`=?,`readDirection`=?,`status`=?,`published`=?,`genre`=?,`summary`=?,`newChapter`=?,`hiddenNewChapter`=?,`lastModified`=? WHERE `internalId`=?";
  }

  @Override
  public final String getDeleteStatementQuery() {
    return "DELETE FROM `manga` WHERE `internalId`=?";
  }

  @Override
  public final String getTableName() {
    // Returned with backticks so it can be placed directly into SQL.
    return "`manga`";
  }

  @Override
  public final void bindToInsertStatement(DatabaseStatement statement, MangaModel model,
      int start) {
    // Slot is the 1-based column position plus start. With start 0, id lands in slot 1 and
    // lastModified in slot 15; with start 1 they land in 2 and 16. bindStringOrNull binds SQL NULL
    // for a null field.
    statement.bindStringOrNull(1 + start, model.getId());
    statement.bindStringOrNull(2 + start, model.getTitle());
    statement.bindStringOrNull(3 + start, model.getTime());
    statement.bindStringOrNull(4 + start, model.getMangaId());
    statement.bindStringOrNull(5 + start, model.getAliasName());
    statement.bindStringOrNull(6 + start, model.getCoverImage());
    statement.bindStringOrNull(7 + start, model.getAuthor());
    statement.bindStringOrNull(8 + start, model.getReadDirection());
    statement.bindStringOrNull(9 + start, model.getStatus());
    statement.bindStringOrNull(10 + start, model.getPublished());
    statement.bindStringOrNull(11 + start, model.getGenre());
    statement.bindStringOrNull(12 + start, model.getSummary());
    statement.bindStringOrNull(13 + start, model.getNewChapter());
    statement.bindStringOrNull(14 + start, model.getHiddenNewChapter());
    statement.bindStringOrNull(15 + start, model.getLastModified());
  }

  @Override
  public final void bindToStatement(DatabaseStatement statement, MangaModel model) {
    statement.bindLong(1, model.getInternalId());
    // Offset 1 reserves slot 1 for internalId, matching the column order of
    // getCompiledStatementQuery.
    bindToInsertStatement(statement, model, 1);
  }

  @Override
  public final void bindToUpdateStatement(DatabaseStatement statement, MangaModel model) {
    statement.bindLong(1, model.getInternalId());
    statement.bindStringOrNull(2, model.getId());
    statement.bindStringOrNull(3, model.getTitle());
    statement.bindStringOrNull(4, model.getTime());
    statement.bindStringOrNull(5, model.getMangaId());
    statement.bindStringOrNull(6, model.getAliasName());
    statement.bindStringOrNull(7, model.getCoverImage());
    statement.bindStringOrNull(8, model.getAuthor());
    statement.bindStringOrNull(9, model.getReadDirection());
    statement.bindStringOrNull(10, model.getStatus());
    statement.bindStringOrNull(11, model.getPublished());
    statement.bindStringOrNull(12, model.getGenre());
    statement.bindStringOrNull(13, model.getSummary());
    statement.bindStringOrNull(14, model.getNewChapter());
    statement.bindStringOrNull(15, model.getHiddenNewChapter());
    statement.bindStringOrNull(16, model.getLastModified());
    // Slot 17 is the WHERE key; it holds the same id as slot 1, so the row keeps its key.
    statement.bindLong(17, model.getInternalId());
  }

  @Override
  public final void bindToDeleteStatement(DatabaseStatement statement, MangaModel model) {
    // Fills the single placeholder of getDeleteStatementQuery.
    statement.bindLong(1, model.getInternalId());
  }

  @Override
  public final void bindToInsertValues(ContentValues values, MangaModel model) {
    // Keys carry backticks like the SQL strings. internalId is not put here, so an insert from
    // these values lets SQLite assign the key.
    values.put("`id`", model.getId());
    values.put("`title`", model.getTitle());
    values.put("`time`", model.getTime());
    values.put("`mangaId`", model.getMangaId());
    values.put("`aliasName`", model.getAliasName());
    values.put("`coverImage`", model.getCoverImage());
    values.put("`author`", model.getAuthor());
    values.put("`readDirection`", model.getReadDirection());
    values.put("`status`", model.getStatus());
    values.put("`published`", model.getPublished());
    values.put("`genre`", model.getGenre());
    values.put("`summary`", model.getSummary());
    values.put("`newChapter`", model.getNewChapter());
    values.put("`hiddenNewChapter`", model.getHiddenNewChapter());
    values.put("`lastModified`", model.getLastModified());
  }

  @Override
  public final void bindToContentValues(ContentValues values, MangaModel model) {
    // Adds the key, then reuses the insert values, so both paths stay in step when a column
    // changes.
    values.put("`internalId`", model.getInternalId());
    bindToInsertValues(values, model);
  }

  @Override
  public final void loadFromCursor(FlowCursor cursor, MangaModel model) {
    // Columns are looked up by name, not position, so the cursor's column order need not match the
    // table. The OrDefault getters return a default instead of failing when a column is absent or
    // holds NULL.
    model.setInternalId(cursor.getLongOrDefault("internalId"));
    model.setId(cursor.getStringOrDefault("id"));
    model.setTitle(cursor.getStringOrDefault("title"));
    model.setTime(cursor.getStringOrDefault("time"));
    model.setMangaId(cursor.getStringOrDefault("mangaId"));
    model.setAliasName(cursor.getStringOrDefault("aliasName"));
    model.setCoverImage(cursor.getStringOrDefault("coverImage"));
    model.setAuthor(cursor.getStringOrDefault("author"));
    model.setReadDirection(cursor.getStringOrDefault("readDirection"));
    model.setStatus(cursor.getStringOrDefault("status"));
    model.setPublished(cursor.getStringOrDefault("published"));
    model.setGenre(cursor.getStringOrDefault("genre"));
    model.setSummary(cursor.getStringOrDefault("summary"));
    model.setNewChapter(cursor.getStringOrDefault("newChapter"));
    model.setHiddenNewChapter(cursor.getStringOrDefault("hiddenNewChapter"));
    model.setLastModified(cursor.getStringOrDefault("lastModified"));
  }

  @Override
  public final boolean exists(MangaModel model, DatabaseWrapper wrapper) {
    // A key of 0 or below short-circuits to false without touching the database; otherwise it
    // counts rows matching getPrimaryConditionClause. Example: an unsaved model with internalId 0
    // returns false and runs no query.
    return model.getInternalId() > 0 && SQLite.selectCountOf()
    .from(MangaModel.class).where(getPrimaryConditionClause(model)).hasData(wrapper);
  }

  @Override
  public final OperatorGroup getPrimaryConditionClause(MangaModel model) {
    OperatorGroup clause = OperatorGroup.clause();
    // Only the autoincrement key identifies a row; two rows with equal id or mangaId values still
    // differ.
    clause.and(internalId.eq(model.getInternalId()));
    return clause;
  }

  @Override
  public final IProperty[] getAllColumnProperties() {
    return ALL_COLUMN_PROPERTIES;
  }

  @Override
  public final MangaModel newInstance() {
    return new MangaModel();
  }

  @Override
  public final ModelSaver<MangaModel> createSingleModelSaver() {
    // Pairs with the autoincrement key declared in getCreationQuery.
    return new AutoIncrementModelSaver<MangaModel>();
  }
}
