/*
 * Reads and changes the bookmark table, where each row marks one manga by its mangaId, and joins
 * it with manga rows and read-chapter records. Every public method wraps its work in the
 * callback's onStart and onFinished, with the shared no-op callback as the default; passing null
 * explicitly makes the first callback!! throw. toggleData calls getByMangaId before it opens a
 * write transaction, so one toggle fires that callback pair twice.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.BookmarkModel
import com.sydalix.app.data.model.BookmarkModel_Table
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.model.MangaModel_Table
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object BookmarkRepository {
    fun getAll(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): MutableList<MangaModel> {
        callback!!.onStart()
        // The subquery keeps only manga rows whose mangaId appears in some bookmark row. Manga
        // without a bookmark are left out, and a bookmark with no matching manga row yields
        // nothing.
        val data = Select()
                .from(MangaModel::class.java)
                .where(MangaModel_Table.mangaId.`in`(
                        Select(BookmarkModel_Table.mangaId).from(BookmarkModel::class.java)
                ))
                .queryList()
        data.forEach {
            try {
                // readStatus becomes 1 when the chapter named by hiddenNewChapter is recorded as
                // read for this manga, otherwise 2. The lookup passes _noop so the caller's
                // callback gets no extra pair per row. A null mangaId or hiddenNewChapter throws
                // at !!, is caught below, and leaves that row's readStatus as loaded while the
                // loop continues.
                it.readStatus = if (ChapterAlreadyReadRepository.isAlreadyRead(it.mangaId!!, it.hiddenNewChapter!!,
                                ChapterAlreadyReadRepository._noop))
                    1
                else
                    2
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        callback.onFinished()
        return data
    }

    fun getCount(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): Long {
        callback!!.onStart()
        val count = SQLite.selectCountOf()
                .from(BookmarkModel::class.java)
                .longValue()
        callback.onFinished()
        return count
    }

    fun getByMangaId(
            mangaId: String,
            callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop
    ): BookmarkModel? {
        callback!!.onStart()
        val data = Select()
                .from(BookmarkModel::class.java)
                .where(BookmarkModel_Table.mangaId.eq(mangaId))
                .querySingle()
        callback.onFinished()
        return data
    }

    fun isAlreadyBookmarked(mangaId: String, callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): Boolean {
        callback!!.onStart()
        val count = Select()
                .from(BookmarkModel::class.java)
                .where(BookmarkModel_Table.mangaId.eq(mangaId))
                .longValue()
        callback.onFinished()
        return count > 0
    }

    // internalCallback receives 0 when nothing changed, 1 when a bookmark was added, 2 when it was removed
    fun toggleData(mangaId: String, internalCallback: (flag: Int) -> Unit, callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop) {
        // The lookup runs before the transaction begins, with the caller's callback, so
        // onStart/onFinished fire here and again below.
        val current = getByMangaId(mangaId, callback)
        callback!!.onStart()
        var flag = 0
        val database = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = database.getWritableDatabase()
        databaseWrapper.beginTransaction()
        try {
            // If a row exists, it is deleted only when exists() confirms it, giving flag 2;
            // otherwise the flag stays 0. If there is no row, a new bookmark is saved, giving flag
            // 1. The flag is set only after the delete or save returns, so a throw there leaves it
            // at 0.
            if (current is BookmarkModel) {
                if (current.exists()) {
                    current.delete()
                    flag = 2
                }
            } else {
                BookmarkModel(mangaId = mangaId).save()
                flag = 1
            }
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            // This runs in finally, so internalCallback is reached even after a caught failure. In
            // that case setTransactionSuccessful was skipped and endTransaction rolled the
            // transaction back.
            internalCallback(flag)
            callback.onFinished()
        }
    }

    fun doEmptyTable(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop) {
        callback!!.onStart()
        // Removes every bookmark row, with no condition.
        Delete.table(BookmarkModel::class.java)
        callback.onFinished()
    }
}
