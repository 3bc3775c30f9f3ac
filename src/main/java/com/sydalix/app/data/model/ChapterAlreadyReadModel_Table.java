/*
 * Maps ChapterAlreadyReadModel objects onto the `chapter_already_read` table, where each row pairs
 * a mangaId with a chapterNumber string under an auto-increment internalId. DBFlow asks this
 * adapter for SQL text and calls its bind methods to fill the placeholders. The statement variants
 * differ only in whether internalId is among the bound values. Loading, saving and deleting all go
 * through the same three columns in a fixed order.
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

public final class ChapterAlreadyReadModel_Table extends ModelAdapter<ChapterAlreadyReadModel> {
    public static final Property<String> chapterNumber = new Property<>(ChapterAlreadyReadModel.class, "chapterNumber");
    /**
     * Ordered internalId, mangaId, chapterNumber, the same order as the CREATE TABLE columns and
     * the indexes used in getProperty.
     */
    public static final IProperty[] ALL_COLUMN_PROPERTIES;
    public static final Property<Long> internalId = new Property<>(ChapterAlreadyReadModel.class, "internalId");
    public static final Property<String> mangaId = new Property<>(ChapterAlreadyReadModel.class, "mangaId");

    public final Property getProperty(String str) {
        String quoteIfNeeded = QueryBuilder.quoteIfNeeded(str);
        int hashCode = quoteIfNeeded.hashCode();
        int i = -1;
        // Candidates are narrowed by hash, then confirmed with equals. The quoted name alone
        // selects a column, and an unmatched name keeps i at -1 and reaches the exception.
        if (hashCode != -1588334927) {
            if (hashCode != 1563263370) {
                if (hashCode == 1721206344 && quoteIfNeeded.equals("`internalId`")) {
                    i = 0;
                }
            } else if (quoteIfNeeded.equals("`chapterNumber`")) {
                i = 2;
            }
        } else if (quoteIfNeeded.equals("`mangaId`")) {
            i = 1;
        }
        switch (i) {
            case 0:
                return internalId;
            case 1:
                return mangaId;
            case 2:
                return chapterNumber;
            default:
                throw new IllegalArgumentException("Invalid column name passed. Ensure you are calling the correct table's column");
        }
    }

    public final String getUpdateStatementQuery() {
        // Four placeholders for three columns: the last one repeats internalId for the WHERE
        // clause, as bindToUpdateStatement binds it.
        return "UPDATE `chapter_already_read` SET `internalId`=?,`mangaId`=?,`chapterNumber`=? WHERE `internalId`=?";
    }

    public final void loadFromCursor(FlowCursor flowCursor, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        chapterAlreadyReadModel.setInternalId(flowCursor.getLongOrDefault("internalId"));
        chapterAlreadyReadModel.setMangaId(flowCursor.getStringOrDefault("mangaId"));
        // Both strings can come back null when the column is NULL, so callers of getMangaId or
        // getChapterNumber must allow null.
        chapterAlreadyReadModel.setChapterNumber(flowCursor.getStringOrDefault("chapterNumber"));
    }

    public final void bindToDeleteStatement(DatabaseStatement databaseStatement, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        databaseStatement.bindLong(1, chapterAlreadyReadModel.getInternalId());
    }

    public final String getInsertStatementQuery() {
        // internalId is omitted so SQLite assigns the next key; the two placeholders are filled by
        // bindToInsertStatement with offset 0.
        return "INSERT INTO `chapter_already_read`(`mangaId`,`chapterNumber`) VALUES (?,?)";
    }

    public final void bindToContentValues(ContentValues contentValues, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        contentValues.put("`internalId`", Long.valueOf(chapterAlreadyReadModel.getInternalId()));
        // Puts the key first, then the same two values that the insert path uses, so the insert
        // and ContentValues paths cannot drift apart on those columns.
        bindToInsertValues(contentValues, chapterAlreadyReadModel);
    }

    public final void bindToUpdateStatement(DatabaseStatement databaseStatement, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        databaseStatement.bindLong(1, chapterAlreadyReadModel.getInternalId());
        databaseStatement.bindStringOrNull(2, chapterAlreadyReadModel.getMangaId());
        databaseStatement.bindStringOrNull(3, chapterAlreadyReadModel.getChapterNumber());
        // Binding the same id at 1 and at 4 keeps the key unchanged while mangaId and
        // chapterNumber are replaced.
        databaseStatement.bindLong(4, chapterAlreadyReadModel.getInternalId());
    }

    public ChapterAlreadyReadModel_Table(DatabaseDefinition databaseDefinition) {
        super(databaseDefinition);
    }

    public final OperatorGroup getPrimaryConditionClause(ChapterAlreadyReadModel chapterAlreadyReadModel) {
        OperatorGroup clause = OperatorGroup.clause();
        // Matches on the key only; two rows with the same mangaId and chapterNumber are still
        // separate records here.
        clause.and(internalId.eq(Long.valueOf(chapterAlreadyReadModel.getInternalId())));
        return clause;
    }

    public final String getTableName() {
        return "`chapter_already_read`";
    }

    public final void updateAutoIncrement(ChapterAlreadyReadModel chapterAlreadyReadModel, Number number) {
        chapterAlreadyReadModel.setInternalId(number.longValue());
    }

    public final String getCompiledStatementQuery() {
        // Unlike getInsertStatementQuery, this form carries an explicit internalId and needs
        // bindToStatement, which binds three values.
        return "INSERT INTO `chapter_already_read`(`internalId`,`mangaId`,`chapterNumber`) VALUES (?,?,?)";
    }

    public final void bindToInsertValues(ContentValues contentValues, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        contentValues.put("`mangaId`", chapterAlreadyReadModel.getMangaId());
        // Null strings are stored as NULL rather than skipped, so a re-saved model can clear a
        // column.
        contentValues.put("`chapterNumber`", chapterAlreadyReadModel.getChapterNumber());
    }

    public final boolean exists(ChapterAlreadyReadModel chapterAlreadyReadModel, DatabaseWrapper databaseWrapper) {
        // A key of 0 or below short-circuits to false with no query. A key of 12 runs a count
        // against internalId = 12 and returns true only if that row is still present.
        return chapterAlreadyReadModel.getInternalId() > 0 && SQLite.selectCountOf(new IProperty[0]).from(ChapterAlreadyReadModel.class).where(getPrimaryConditionClause(chapterAlreadyReadModel)).hasData(databaseWrapper);
    }

    public final void bindToInsertStatement(DatabaseStatement databaseStatement, ChapterAlreadyReadModel chapterAlreadyReadModel, int i) {
        // With i = 0 the values land in slots 1 and 2 of the insert query; with i = 1 they land in
        // slots 2 and 3 behind the key.
        databaseStatement.bindStringOrNull(i + 1, chapterAlreadyReadModel.getMangaId());
        databaseStatement.bindStringOrNull(i + 2, chapterAlreadyReadModel.getChapterNumber());
    }

    public final Number getAutoIncrementingId(ChapterAlreadyReadModel chapterAlreadyReadModel) {
        return chapterAlreadyReadModel.getInternalId();
    }

    public final ModelSaver<ChapterAlreadyReadModel> createSingleModelSaver() {
        // Pairs with getAutoIncrementingColumnName and updateAutoIncrement so a saved model gets
        // the key SQLite generated.
        return new AutoIncrementModelSaver();
    }

    public final void bindToStatement(DatabaseStatement databaseStatement, ChapterAlreadyReadModel chapterAlreadyReadModel) {
        // The offset of 1 shifts both string slots past the key, giving the three-placeholder
        // layout of getCompiledStatementQuery.
        databaseStatement.bindLong(1, chapterAlreadyReadModel.getInternalId());
        bindToInsertStatement(databaseStatement, chapterAlreadyReadModel, 1);
    }

    public final String getAutoIncrementingColumnName() {
        return "internalId";
    }

    public final Class<ChapterAlreadyReadModel> getModelClass() {
        return ChapterAlreadyReadModel.class;
    }

    public final IProperty[] getAllColumnProperties() {
        return ALL_COLUMN_PROPERTIES;
    }

    public final String getCreationQuery() {
        return "CREATE TABLE IF NOT EXISTS `chapter_already_read`(`internalId` INTEGER PRIMARY KEY AUTOINCREMENT, `mangaId` TEXT, `chapterNumber` TEXT)";
    }

    public final ChapterAlreadyReadModel newInstance() {
        return new ChapterAlreadyReadModel();
    }

    static {
        // Must run after the Property fields above are set; static initialization follows text
        // order.
        IProperty[] iPropertyArr = new IProperty[3];
        iPropertyArr[0] = internalId;
        iPropertyArr[1] = mangaId;
        iPropertyArr[2] = chapterNumber;
        ALL_COLUMN_PROPERTIES = iPropertyArr;
    }
}
