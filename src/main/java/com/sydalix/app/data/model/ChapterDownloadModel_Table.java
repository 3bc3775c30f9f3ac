/*
 * Maps ChapterDownloadModel objects onto the `chapter_download` table: a nullable integer status
 * plus id, mangaId, chapterNumber and url strings, under an auto-increment internalId. DBFlow
 * takes SQL text from this adapter and calls the bind methods to fill placeholders in column
 * order. That order is internalId, status, id, mangaId, chapterNumber, url, and every query
 * string, bind method and the property array follow it. Inserts omit internalId and write back the
 * generated key through updateAutoIncrement; update, delete and the existence check locate rows by
 * that key.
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

public final class ChapterDownloadModel_Table extends ModelAdapter<ChapterDownloadModel> {
    public static final Property<String> chapterNumber = new Property<>(ChapterDownloadModel.class, "chapterNumber");
    public static final Property<String> id = new Property<>(ChapterDownloadModel.class, "id");
    public static final Property<Long> internalId = new Property<>(ChapterDownloadModel.class, "internalId");
    public static final Property<String> mangaId = new Property<>(ChapterDownloadModel.class, "mangaId");
    /**
     * Declared as Integer rather than int, so status can hold NULL both in the table and in the
     * model.
     */
    public static final Property<Integer> status = new Property<>(ChapterDownloadModel.class, "status");
    public static final Property<String> url = new Property<>(ChapterDownloadModel.class, "url");
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public final void loadFromCursor(FlowCursor flowCursor, ChapterDownloadModel chapterDownloadModel) {
        chapterDownloadModel.setInternalId(flowCursor.getLongOrDefault("internalId"));
        // The explicit null default means a NULL or missing status loads as null instead of 0,
        // keeping "no status" distinct from a status of 0.
        chapterDownloadModel.setStatus(flowCursor.getIntOrDefault("status", (Integer) null));
        chapterDownloadModel.setId(flowCursor.getStringOrDefault("id"));
        chapterDownloadModel.setMangaId(flowCursor.getStringOrDefault("mangaId"));
        chapterDownloadModel.setChapterNumber(flowCursor.getStringOrDefault("chapterNumber"));
        chapterDownloadModel.setUrl(flowCursor.getStringOrDefault("url"));
    }

    public final String getAutoIncrementingColumnName() {
        return "internalId";
    }

    public final void bindToStatement(DatabaseStatement databaseStatement, ChapterDownloadModel chapterDownloadModel) {
        databaseStatement.bindLong(1, chapterDownloadModel.getInternalId());
        bindToInsertStatement(databaseStatement, chapterDownloadModel, 1);
    }

    public final String getTableName() {
        return "`chapter_download`";
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void updateAutoIncrement(ChapterDownloadModel chapterDownloadModel, Number number) {
        chapterDownloadModel.setInternalId(number.longValue());
    }

    static {
        // Each slot index equals the number that getProperty assigns to the column, and this block
        // must stay after the six Property fields it reads.
        IProperty[] iPropertyArr = new IProperty[6];
        iPropertyArr[0] = internalId;
        iPropertyArr[1] = status;
        iPropertyArr[2] = id;
        iPropertyArr[3] = mangaId;
        iPropertyArr[4] = chapterNumber;
        iPropertyArr[5] = url;
        ALL_COLUMN_PROPERTIES = iPropertyArr;
    }

    public final String getInsertStatementQuery() {
        // Five placeholders for the five non-key columns; bindToInsertStatement with offset 0
        // fills them in this exact order.
        return "INSERT INTO `chapter_download`(`status`,`id`,`mangaId`,`chapterNumber`,`url`) VALUES (?,?,?,?,?)";
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `chapter_download` SET `internalId`=?,`status`=?,`id`=?,`mangaId`=?,`chapterNumber`=?,`url`=? WHERE `internalId`=?";
    }

    public final String getCompiledStatementQuery() {
        // Six placeholders with the key first; bindToStatement fills slot 1 with internalId and
        // calls the insert binder with offset 1 for slots 2 to 6.
        return "INSERT INTO `chapter_download`(`internalId`,`status`,`id`,`mangaId`,`chapterNumber`,`url`) VALUES (?,?,?,?,?,?)";
    }

    public final boolean exists(ChapterDownloadModel chapterDownloadModel, DatabaseWrapper databaseWrapper) {
        // Ids of 0 or below are treated as unsaved and skip the query. An id of 3 runs a count
        // where internalId = 3 and returns whether such a row is there.
        return chapterDownloadModel.getInternalId() > 0 && SQLite.selectCountOf(new IProperty[0]).from(ChapterDownloadModel.class).where(getPrimaryConditionClause(chapterDownloadModel)).hasData(databaseWrapper);
    }

    public final void bindToContentValues(ContentValues contentValues, ChapterDownloadModel chapterDownloadModel) {
        // Same values as the insert path plus the key, so only internalId separates the two
        // ContentValues forms.
        contentValues.put("`internalId`", Long.valueOf(chapterDownloadModel.getInternalId()));
        bindToInsertValues(contentValues, chapterDownloadModel);
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ChapterDownloadModel chapterDownloadModel) {
        databaseStatement.bindLong(1, chapterDownloadModel.getInternalId());
    }

    public final ChapterDownloadModel newInstance() {
        return new ChapterDownloadModel();
    }

    public final void bindToInsertValues(ContentValues contentValues, ChapterDownloadModel chapterDownloadModel) {
        // A null status is put as NULL, matching what bindNumberOrNull does on the statement path.
        contentValues.put("`status`", chapterDownloadModel.getStatus());
        contentValues.put("`id`", chapterDownloadModel.getId());
        contentValues.put("`mangaId`", chapterDownloadModel.getMangaId());
        contentValues.put("`chapterNumber`", chapterDownloadModel.getChapterNumber());
        contentValues.put("`url`", chapterDownloadModel.getUrl());
    }

    public final Property getProperty(String str) {
        int i;
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        // The first switch turns the quoted column name into its slot in ALL_COLUMN_PROPERTIES. A
        // name without backticks, such as "url", is quoted first and becomes 5; an unknown name
        // becomes -1.
        switch (quoteIfNeeded) {
            case "`status`":
                i = 1;
                break;
            case "`mangaId`":
                i = 3;
                break;
            case "`id`":
                i = 2;
                break;
            case "`url`":
                i = 5;
                break;
            case "`chapterNumber`":
                i = 4;
                break;
            case "`internalId`":
                i = 0;
                break;
            default:
                i = -1;
                break;
        }
        // The second switch maps the slot back to its Property; -1 falls to the default and
        // throws, so a column name from another table never returns a property of this one.
        switch (i) {
            case 0:
                return internalId;
            case 1:
                return status;
            case 2:
                return id;
            case 3:
                return mangaId;
            case 4:
                return chapterNumber;
            case 5:
                return url;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, ChapterDownloadModel chapterDownloadModel) {
        databaseStatement.bindLong(1, chapterDownloadModel.getInternalId());
        // bindNumberOrNull binds NULL when status is null instead of failing on unboxing, matching
        // the nullable INTEGER column.
        databaseStatement.bindNumberOrNull(2, chapterDownloadModel.getStatus());
        databaseStatement.bindStringOrNull(3, chapterDownloadModel.getId());
        databaseStatement.bindStringOrNull(4, chapterDownloadModel.getMangaId());
        databaseStatement.bindStringOrNull(5, chapterDownloadModel.getChapterNumber());
        databaseStatement.bindStringOrNull(6, chapterDownloadModel.getUrl());
        // The key appears at 1 for the SET list and again at 7 for the WHERE clause, so the update
        // keeps the row's internalId as is.
        databaseStatement.bindLong(7, chapterDownloadModel.getInternalId());
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ChapterDownloadModel chapterDownloadModel, int i) {
        // Slots run i+1 to i+5 in the same order as the insert column list. With i = 0 they are 1
        // to 5; with i = 1 they are 2 to 6, behind the key.
        databaseStatement.bindNumberOrNull(i + 1, chapterDownloadModel.getStatus());
        databaseStatement.bindStringOrNull(i + 2, chapterDownloadModel.getId());
        databaseStatement.bindStringOrNull(i + 3, chapterDownloadModel.getMangaId());
        databaseStatement.bindStringOrNull(i + 4, chapterDownloadModel.getChapterNumber());
        databaseStatement.bindStringOrNull(i + 5, chapterDownloadModel.getUrl());
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `chapter_download` WHERE `internalId`=?";
    }

    public final Class<ChapterDownloadModel> getModelClass() {
        return ChapterDownloadModel.class;
    }

    public final String getCreationQuery() {
        // The column order here is the one the property array, the query strings and the bind
        // methods all follow; changing it means changing each of those together.
        return "CREATE TABLE IF NOT EXISTS `chapter_download`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `status` INTEGER, `id` TEXT, `mangaId` TEXT, `chapterNumber` TEXT, `url` TEXT)";
    }

    public final Number getAutoIncrementingId(ChapterDownloadModel chapterDownloadModel) {
        return chapterDownloadModel.getInternalId();
    }

    public ChapterDownloadModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final OperatorGroup getPrimaryConditionClause(ChapterDownloadModel chapterDownloadModel) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(internalId.eq(Long.valueOf(chapterDownloadModel.getInternalId())));
        return clause;
    }

    public final ModelSaver<ChapterDownloadModel> createSingleModelSaver() {
        // Chosen because internalId is AUTOINCREMENT: saves use the insert without the key, then
        // hand the generated key to updateAutoIncrement.
        return new AutoIncrementModelSaver();
    }
}
