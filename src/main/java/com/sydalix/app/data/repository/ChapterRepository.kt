/*
 * Stores chapter rows per manga and answers counts and lookups by mangaId and chapterNumber. It
 * also finds a chapter's neighbours by internalId: getByMangaIdAndChapter loads one chapter, then
 * asks the two private queries for the closest internalId above and below it in the same manga.
 * insertBulk replaces a manga's whole chapter set by deleting that manga's rows and saving the new
 * array inside one transaction.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.ChapterModel_Table
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object ChapterRepository {
    fun getAll(mangaId: String, callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): MutableList<ChapterModel> {
        callback!!.onStart()
        val data = Select()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.mangaId.eq(mangaId))
                .queryList()
        callback.onFinished()
        return data
    }

    fun getCount(mangaId: String, callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): Long {
        callback!!.onStart()
        val count = SQLite.selectCountOf()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.mangaId.eq(mangaId))
                .longValue()
        callback.onFinished()
        return count
    }

    fun getCurrentByMangaIdAndChapter(
            mangaId: String,
            chapterNumber: String,
            callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop
    ): ChapterModel? {
        callback!!.onStart()
        // Unlike getByMangaIdAndChapter, this returns null when no chapter matches.
        val current = Select()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.mangaId.eq(mangaId))
                .and(ChapterModel_Table.chapterNumber.eq(chapterNumber))
                .querySingle()
        callback.onFinished()
        return current
    }

    fun getByMangaIdAndChapter(
            mangaId: String,
            chapterNumber: String,
            callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop
    ): HashMap<String, ChapterModel?> {
        callback!!.onStart()
        // The !! throws when no chapter matches. The exception is not caught here, so onFinished
        // is skipped and the caller receives the error.
        val current = Select()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.mangaId.eq(mangaId))
                .and(ChapterModel_Table.chapterNumber.eq(chapterNumber))
                .querySingle()!!

        // The neighbour queries do not touch the callback. Example: this manga has internalIds 5,
        // 7 and 9 and the current chapter is 7, so next is 9 and previous is 5. At either end, the
        // missing side is null.
        val next = getNextRecordByInternalId(current.internalId, current.mangaId)
        val prev = getPreviousRecordByInternalId(current.internalId, current.mangaId)
        callback.onFinished()

        // The keys are "next", "current" and "previous", and callers must read the map with
        // exactly these strings.
        val all = hashMapOf<String, ChapterModel?>()
        all["next"] = next
        all["current"] = current
        all["previous"] = prev
        return all
    }

    private fun getNextRecordByInternalId(selfInternalId: Long, mangaId: String?): ChapterModel? {
        // Ascending order with limit 1 yields the smallest internalId greater than the given one.
        // The mangaId condition excludes rows of other manga.
        return Select()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.internalId.greaterThan(selfInternalId))
                .and(ChapterModel_Table.mangaId.eq(mangaId))
                .orderBy(ChapterModel_Table.internalId, true)
                .limit(1)
                .querySingle()
    }

    private fun getPreviousRecordByInternalId(selfInternalId: Long, mangaId: String?): ChapterModel? {
        // Descending order with limit 1 picks the largest internalId smaller than the given one.
        return Select()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.internalId.lessThan(selfInternalId))
                .and(ChapterModel_Table.mangaId.eq(mangaId))
                .orderBy(ChapterModel_Table.internalId, false)
                .limit(1)
                .querySingle()
    }

    fun insertBulk(
            mangaId: String,
            chapterData: Array<ChapterModel>,
            internalCallback: (data: Array<ChapterModel>) -> Unit,
            callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop
    ) {
        val database = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = database.getWritableDatabase()
        databaseWrapper.beginTransaction()
        try {
            // The delete fires the callback pair itself, so the callback sees onStart, onFinished,
            // then onStart again before the saves. If any save throws, the catch skips
            // setTransactionSuccessful and endTransaction rolls back the transaction.
            doEmptyTable(mangaId, callback)
            callback!!.onStart()
            for (chapter in chapterData) {
                chapter.save()
            }
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()

            // internalCallback gets the input array in finally, whether or not the saves were
            // committed.
            internalCallback(chapterData)
            callback!!.onFinished()
        }
    }

    fun doEmptyTable(mangaId: String, callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop) {
        callback!!.onStart()
        // Only this manga's chapters are removed; other manga keep theirs.
        SQLite.delete()
                .from(ChapterModel::class.java)
                .where(ChapterModel_Table.mangaId.eq(mangaId))
                .execute()
        callback.onFinished()
    }
}
