/*
 * Records which chapter numbers of a manga have been read, one row per mangaId and chapterNumber
 * pair, and serves lookups, counts, inserts and deletes over those rows. Writes run inside a
 * transaction on the writable database named by config.NAME. They are committed only when no
 * exception reaches the catch. This object also holds _noop, the do-nothing callback that every
 * repository here uses as its default.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.ChapterAlreadyReadModel
import com.sydalix.app.data.model.ChapterAlreadyReadModel_Table
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object ChapterAlreadyReadRepository {
    fun getAll(mangaId: String, callback: IRepositoryStateCallback? = _noop): MutableList<ChapterAlreadyReadModel> {
        callback!!.onStart()
        val data = Select()
                .from(ChapterAlreadyReadModel::class.java)
                .where(ChapterAlreadyReadModel_Table.mangaId.eq(mangaId))
                .queryList()
        callback.onFinished()
        return data
    }

    fun getCount(mangaId: String, callback: IRepositoryStateCallback? = _noop): Long {
        callback!!.onStart()
        val count = SQLite.selectCountOf()
                .from(ChapterAlreadyReadModel::class.java)
                .where(ChapterAlreadyReadModel_Table.mangaId.eq(mangaId))
                .longValue()
        callback.onFinished()
        return count
    }

    fun isAlreadyRead(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback? = _noop): Boolean {
        callback!!.onStart()
        // Both conditions must match, so the same mangaId with a different chapterNumber does not
        // count as read.
        val count = Select()
                .from(ChapterAlreadyReadModel::class.java)
                .where(ChapterAlreadyReadModel_Table.mangaId.eq(mangaId))
                .and(ChapterAlreadyReadModel_Table.chapterNumber.eq(chapterNumber))
                .longValue()
        callback.onFinished()
        return count > 0
    }

    fun insert(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback? = _noop) {
        val database = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = database.getWritableDatabase()
        // onStart comes after the transaction begins, so the caller sees it only once the write is
        // under way.
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            ChapterAlreadyReadModel(mangaId = mangaId, chapterNumber = chapterNumber).apply {
                // The check uses _noop so the caller's callback fires a single onStart/onFinished
                // pair. A chapter that is already recorded is not saved again, so repeated calls
                // leave one row.
                if (!isAlreadyRead(mangaId, chapterNumber, _noop)) {
                    save()
                }
            }
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            callback!!.onFinished()
        }
    }

    fun unread(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback? = _noop) {
        val database = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = database.getWritableDatabase()
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            // Deletes every row for this pair. If none exist, the statement removes nothing and no
            // error follows.
            SQLite.delete(ChapterAlreadyReadModel::class.java)
                    .where(ChapterAlreadyReadModel_Table.mangaId.eq(mangaId))
                    .and(ChapterAlreadyReadModel_Table.chapterNumber.eq(chapterNumber))
                    .execute()
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            callback!!.onFinished()
        }
    }

    /**
     * BookmarkRepository, ChapterRepository and InfoRepository all use this as their default
     * argument. A default is read when a call is made, which is after this object has been
     * initialized.
     */
    val _noop: IRepositoryStateCallback = object : IRepositoryStateCallback {
        override fun onStart() {
        }

        override fun onFinished() {
        }
    }
}
