/*
 * Maps BookmarkModel objects onto the `bookmark` SQLite table for DBFlow. It supplies the create,
 * insert, update and delete SQL text, binds model fields to the numbered placeholders of that SQL,
 * and copies cursor rows back into models. The key internalId is left out of the plain insert so
 * SQLite assigns it, and the new value is then written back through updateAutoIncrement. Update,
 * delete and the existence check all locate the row by that key.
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

public final class BookmarkModel_Table extends ModelAdapter<BookmarkModel> {
    public static final Property<Long> internalId = new Property<>(BookmarkModel.class, "internalId");
    public static final Property<String> mangaId = new Property<>(BookmarkModel.class, "mangaId");
    /**
     * Columns in the same order as the CREATE TABLE text; the indexes 0 and 1 that getProperty
     * picks match these slots.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;

    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `bookmark`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `mangaId` TEXT)";
    }

    public final void loadFromCursor(FlowCursor flowCursor, BookmarkModel bookmarkModel) {
        // The OrDefault reads fall back to a default value when the column is absent or NULL, so a
        // partial row still loads into a model.
        bookmarkModel.setInternalId(flowCursor.getLongOrDefault("internalId"));
        bookmarkModel.setMangaId(flowCursor.getStringOrDefault("mangaId"));
    }

    public final ModelSaver<BookmarkModel> createSingleModelSaver() {
        // Chosen because internalId is AUTOINCREMENT: the saver pairs the insert that has no id
        // with updateAutoIncrement, which stores the key SQLite generated.
        return new AutoIncrementModelSaver();
    }

    static {
        // Static initializers run in text order, so this block must stay below the Property fields
        // or the array would hold nulls.
        IProperty[] iPropertyArr = new IProperty[2];
        iPropertyArr[0] = internalId;
        iPropertyArr[1] = mangaId;
        ALL_COLUMN_PROPERTIES = iPropertyArr;
    }

    public BookmarkModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final OperatorGroup getPrimaryConditionClause(BookmarkModel bookmarkModel) {
        OperatorGroup clause = OperatorGroup.clause();
        clause.and(internalId.eq(Long.valueOf(bookmarkModel.getInternalId())));
        return clause;
    }

    public final boolean exists(BookmarkModel bookmarkModel, DatabaseWrapper databaseWrapper) {
        // An id of 0 or less means the model was never saved, so the query is skipped. A new
        // BookmarkModel with id 0 returns false without touching the database, while id 5 runs a
        // count where internalId = 5.
        return bookmarkModel.getInternalId() > 0 && SQLite.selectCountOf(new IProperty[0]).from(BookmarkModel.class).where(getPrimaryConditionClause(bookmarkModel)).hasData(databaseWrapper);
    }

    public final void bindToContentValues(ContentValues contentValues, BookmarkModel bookmarkModel) {
        contentValues.put("`internalId`", Long.valueOf(bookmarkModel.getInternalId()));
        bindToInsertValues(contentValues, bookmarkModel);
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, BookmarkModel bookmarkModel) {
        databaseStatement.bindLong(1, bookmarkModel.getInternalId());
    }

    public final String getAutoIncrementingColumnName() {
        return "internalId";
    }

    public final Class<BookmarkModel> getModelClass() {
        return BookmarkModel.class;
    }

    public final String getInsertStatementQuery() {
        return "INSERT INTO `bookmark`(`mangaId`) VALUES (?)";
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, BookmarkModel bookmarkModel, int i) {
        // Placeholder indexes are 1-based and shifted by i. With i = 0, mangaId fills the single
        // slot of the insert query; with i = 1 it fills slot 2 of the compiled query, after the
        // id.
        databaseStatement.bindStringOrNull(i + 1, bookmarkModel.getMangaId());
    }

    public final void updateAutoIncrement(BookmarkModel bookmarkModel, Number number) {
        bookmarkModel.setInternalId(number.longValue());
    }

    public final Number getAutoIncrementingId(BookmarkModel bookmarkModel) {
        return bookmarkModel.getInternalId();
    }

    public final String getUpdateStatementQuery() {
        return "UPDATE `bookmark` SET `internalId`=?,`mangaId`=? WHERE `internalId`=?";
    }

    public final BookmarkModel newInstance() {
        return new BookmarkModel();
    }

    public final String getTableName() {
        return "`bookmark`";
    }

    public final void bindToInsertValues(ContentValues contentValues, BookmarkModel bookmarkModel) {
        contentValues.put("`mangaId`", bookmarkModel.getMangaId());
    }

    public final String getCompiledStatementQuery() {
        return "INSERT INTO `bookmark`(`internalId`,`mangaId`) VALUES (?,?)";
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, BookmarkModel bookmarkModel) {
        // The id is bound twice: at 1 for the SET list and at 3 for the WHERE clause, so an update
        // rewrites the key to its own value.
        databaseStatement.bindLong(1, bookmarkModel.getInternalId());
        databaseStatement.bindStringOrNull(2, bookmarkModel.getMangaId());
        databaseStatement.bindLong(3, bookmarkModel.getInternalId());
    }

    public final Property getProperty(String str) {
        // Accepts names with or without backticks: "mangaId" and "`mangaId`" both quote to
        // "`mangaId`" and return the mangaId property; any other name throws.
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        int hashCode = quoteIfNeeded.hashCode();
        int i = -1;
        // A hash test only narrows the choice; the equals check that follows decides the match.
        if (hashCode != -1588334927) {
            if (hashCode == 1721206344 && quoteIfNeeded.equals("`internalId`")) {
                i = 0;
            }
        } else if (quoteIfNeeded.equals("`mangaId`")) {
            i = 1;
        }
        switch (i) {
            case 0:
                return internalId;
            case 1:
                return mangaId;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final void bindToStatement(DatabaseStatement databaseStatement, BookmarkModel bookmarkModel) {
        // Slot 1 takes the key and the mangaId slot moves up by one, matching the column order of
        // getCompiledStatementQuery.
        databaseStatement.bindLong(1, bookmarkModel.getInternalId());
        bindToInsertStatement(databaseStatement, bookmarkModel, 1);
    }

    public final String getDeleteStatementQuery() {
        return "DELETE FROM `bookmark` WHERE `internalId`=?";
    }
}
