/*
 * Keeps a per-panel download ledger in the ChapterDownloadModel table through DBFlow, where each
 * row holds a manga id, chapter number, url, id and integer status. The write methods set that
 * status as a chapter moves along: insertToPendingStack adds a url-less row at -1,
 * setStatusToDownloading adds one row per panel at 0, and setStatusToDownloaded and
 * setStatusToFailure move rows from 0 to 1 or 2. The read methods filter on those same values, and
 * the chapter-level checks compare the count of rows in one status with the count of all rows for
 * the chapter. Every public method wraps its work in onStart and onFinished on the caller's
 * callback, while nested calls pass noop so the caller sees only one pair.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.ChapterDownloadModel
import com.sydalix.app.data.model.ChapterDownloadModel_Table
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.model.MangaModel_Table
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.SQLiteType
import com.raizlabs.android.dbflow.sql.language.Method
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object ChapterDownloadRepository {

    /**
     * Empty callback passed to nested repository calls, so that a method built from other methods
     * reports only its own single onStart and onFinished pair.
     */
    private val noop = object: IRepositoryStateCallback {
        override fun onStart() {

        }

        override fun onFinished() {

        }
    }

    /**
     * Returns the mangas that have at least one download row whose status is neither -1 nor 2. Per
     * the writes below, that means rows at 0 or 1. The callback must be non-null, as in every
     * method here, because it is dereferenced with !! before any query runs.
     */
    fun getAll(callback: IRepositoryStateCallback?): MutableList<MangaModel> {
        callback!!.onStart()
        Select()
            .from(MangaModel::class.java)
            .where(MangaModel_Table.mangaId.`in`(
                Select(ChapterDownloadModel_Table.mangaId)
                    .from(ChapterDownloadModel::class.java)
                    .where(ChapterDownloadModel_Table.status.notEq(-1))
                    .and(ChapterDownloadModel_Table.status.notEq(2))
            ))
            .groupBy(ChapterDownloadModel_Table.mangaId)
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Lists one manga's rows except pending (-1) and failed (2) ones, so both panels still at 0
     * and panels at 1 are included.
     */
    fun getAll(mangaId: String, callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.status.notEq(-1))
            .and(ChapterDownloadModel_Table.status.notEq(2))
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Returns every row of one chapter in any status, including the url-less pending row if one
     * exists.
     */
    fun getAll(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Grouping by chapterNumber yields one representative row per chapter among those in the given
     * status. This gives a chapter list rather than a panel list.
     */
    fun getAllByStatusAndGroupByChapter(mangaId: String, status: Int, callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.status.eq(status))
            .groupBy(ChapterDownloadModel_Table.chapterNumber)
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Returns every row at status 0 across all mangas, with no limit.
     */
    fun getAllDownloadingChapter(callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.status.eq(0))
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Same filter as the unlimited overload, capped at limit rows.
     */
    fun getAllDownloadingChapter(limit: Int, callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.status.eq(0))
            .limit(limit)
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Picks one pending (-1) row, grouped by manga and chapter, so duplicate pending rows of the
     * same chapter count as one. querySingle returns only the first row or null when nothing is
     * pending, so the limit argument does not change how many rows come back.
     */
    fun getOnePendingChapter(limit: Int, callback: IRepositoryStateCallback?): ChapterDownloadModel? {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.status.eq(-1))
            .groupBy(
                ChapterDownloadModel_Table.mangaId,
                ChapterDownloadModel_Table.chapterNumber
            )
            .limit(limit)
            .querySingle().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Counts rows across all mangas whose status is neither -1 nor 2, matching the filter used by
     * getAll(callback).
     */
    fun getCount(callback: IRepositoryStateCallback?): Long {
        callback!!.onStart()
        SQLite.selectCountOf()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.status.notEq(-1))
            .and(ChapterDownloadModel_Table.status.notEq(2))
            .longValue().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Counts all rows of one manga regardless of status.
     */
    fun getCount(mangaId: String, callback: IRepositoryStateCallback?): Long {
        callback!!.onStart()
        SQLite.selectCountOf()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .longValue().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Counts every row of a chapter in any status. The chapter-level checks use this as their
     * denominator.
     */
    fun getCount(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): Long {
        callback!!.onStart()
        SQLite.selectCountOf()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .longValue().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Counts a chapter's rows in one exact status; the chapter-level checks use it as their
     * numerator.
     */
    fun getCount(mangaId: String, chapterNumber: String, status: Int, callback: IRepositoryStateCallback?): Long {
        callback!!.onStart()
        SQLite.selectCountOf()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.status.eq(status))
            .longValue().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Returns a chapter's finished (status 1) panels, one per url, in reading order. ids are
     * compared as strings elsewhere, so the cast to INTEGER orders them numerically. Text ordering
     * would put "10" before "2", while the cast gives 2 then 10, ascending because the flag is
     * true.
     */
    fun getAllByMangaIdAndChapterNumber(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): MutableList<ChapterDownloadModel> {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.status.eq(1))
            .groupBy(ChapterDownloadModel_Table.url)
            .orderBy(Method.cast(ChapterDownloadModel_Table.id).`as`(SQLiteType.INTEGER), true)
            .queryList().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Looks up the single row that matches chapter, url and status, or null. The status-update
     * methods use it to fetch the row they then rewrite.
     */
    fun getByMangaIdAndChapterNumberAndStatus(mangaId: String, chapterNumber: String, url: String, status: Int, callback: IRepositoryStateCallback?): ChapterDownloadModel? {
        callback!!.onStart()
        Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.url.eq(url))
            .and(ChapterDownloadModel_Table.status.eq(status))
            .querySingle().let {
                callback.onFinished()
                return it
            }
    }

    /**
     * True when the query over the chapter's rows, in any status, yields a long value above zero.
     */
    fun isAlreadyOnStack(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        (Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .longValue() > 0).let {
                callback.onFinished()
                return it
            }
    }

    /**
     * A chapter counts as downloaded only when every one of its rows is at status 1. For example,
     * 10 rows all at 1 gives 10 >= 10, true. 9 at 1 plus one at 0 gives 9 >= 10, false. A chapter
     * with no rows gives false because of the > 0 guards.
     */
    fun isChapterAlreadyDownloaded(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        // Both counts pass noop so the caller's callback fires only once for the whole check.
        val totalPanels = getCount(mangaId, chapterNumber, noop)
        val totalDownloadedPanels = getCount(mangaId, chapterNumber, 1, noop)
        callback.onFinished()
        return totalDownloadedPanels > 0 && totalPanels > 0 && totalDownloadedPanels >= totalPanels
    }

    /**
     * Same rule as isChapterAlreadyDownloaded but for status 0. A single finished or failed panel
     * among the rows makes this false.
     */
    fun isChapterDownloading(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        val totalPanels = getCount(mangaId, chapterNumber, noop)
        val totalDownloadingPanels = getCount(mangaId, chapterNumber, 0, noop)
        callback.onFinished()
        return totalDownloadingPanels > 0 && totalPanels > 0 && totalDownloadingPanels >= totalPanels
    }

    /**
     * Same all-rows rule for status 2, so the chapter reports failure only if no row is in any
     * other status.
     */
    fun isChapterDownloadFailure(mangaId: String, chapterNumber: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        val totalPanels = getCount(mangaId, chapterNumber, noop)
        val totalFailedPanels = getCount(mangaId, chapterNumber, 2, noop)
        callback.onFinished()
        return totalFailedPanels > 0 && totalPanels > 0 && totalFailedPanels >= totalPanels
    }

    /**
     * Matched by the panel's id: a downloaded row's url is the file's path, no longer the server's.
     */
    fun isPanelAlreadyDownloaded(mangaId: String, chapterNumber: String, id: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        (Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.id.eq(id))
            .and(ChapterDownloadModel_Table.status.eq(1))
            .longValue() > 0).let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Used as the duplicate guard in insertToPendingStack. It accepts nullable keys because that
     * method does.
     */
    fun isPanelPending(mangaId: String?, chapterNumber: String?, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        (Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.status.eq(-1))
            .longValue() > 0).let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Matches by url, which is correct only while a row is at 0. Once a row reaches status 1 its
     * url is replaced, as the comment on isPanelAlreadyDownloaded notes.
     */
    fun isPanelDownloading(mangaId: String, chapterNumber: String, url: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        (Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.url.eq(url))
            .and(ChapterDownloadModel_Table.status.eq(0))
            .longValue() > 0).let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Failed rows keep their original url, because setStatusToFailure changes only the status.
     * This lookup is therefore by url.
     */
    fun isPanelDownloadFailure(mangaId: String, chapterNumber: String, url: String, callback: IRepositoryStateCallback?): Boolean {
        callback!!.onStart()
        (Select()
            .from(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.url.eq(url))
            .and(ChapterDownloadModel_Table.status.eq(2))
            .longValue() > 0).let {
                callback.onFinished()
                return it
            }
    }

    /**
     * Deletes every row of the chapter, including finished ones. It then runs internalCallback
     * before onFinished, so the caller's own cleanup runs after the delete but while the operation
     * is still reported as in progress.
     */
    fun forceRemoveByMangaIdAndChapterNumber(mangaId: String?, chapterNumber: String?, internalCallback: () -> Unit,callback: IRepositoryStateCallback?) {
        callback!!.onStart()
        SQLite.delete(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .execute()
        internalCallback.invoke()
        callback.onFinished()
    }

    /**
     * Deletes the chapter's rows except those at status 1, so finished panels stay recorded while
     * pending, in-progress and failed ones are cleared. internalCallback then runs before
     * onFinished.
     */
    fun removeByMangaIdAndChapterNumber(mangaId: String?, chapterNumber: String?, internalCallback: () -> Unit,callback: IRepositoryStateCallback?) {
        callback!!.onStart()
        SQLite.delete(ChapterDownloadModel::class.java)
            .where(ChapterDownloadModel_Table.mangaId.eq(mangaId))
            .and(ChapterDownloadModel_Table.chapterNumber.eq(chapterNumber))
            .and(ChapterDownloadModel_Table.status.notEq(1))
            .execute()
        internalCallback.invoke()
        callback.onFinished()
    }

    /**
     * Adds one url-less row at status -1 to mark the chapter as queued. If a pending row already
     * exists for the same manga and chapter, nothing is added, so repeated calls leave one pending
     * row.
     */
    fun insertToPendingStack(mangaId: String?, chapterNumber: String?, callback: IRepositoryStateCallback?) {
        val db = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = db.writableDatabase
        // The existence check and the save run inside one transaction. If either throws,
        // setTransactionSuccessful is skipped and endTransaction rolls the write back.
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            if (!isPanelPending(mangaId, chapterNumber, noop)) {
                ChapterDownloadModel(
                    status = -1,
                    mangaId = mangaId,
                    chapterNumber = chapterNumber,
                    url = null
                ).save()
            }
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            callback!!.onFinished()
        }
    }

    /**
     * Records each panel as in progress (status 0). Each map supplies the panel under the keys
     * "id" and "url"; a missing key becomes the text "null" through toString rather than an error.
     * A panel is skipped if a row at 0 already has its url, or if a finished row already has its
     * id. All inserts commit together or not at all.
     */
    fun setStatusToDownloading(mangaId: String, chapterNumber: String, urlIds: Array<HashMap<String, String>>, callback: IRepositoryStateCallback?) {
        val db = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = db.writableDatabase
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            urlIds.forEach { item ->
                val id = item["id"].toString()
                val url = item["url"].toString()
                if (!isPanelDownloading(mangaId, chapterNumber, url, noop)) {
                    // The second check goes by id because a finished row's url has been replaced
                    // with the file path, so a url match would miss it and re-queue a panel that
                    // is already done.
                    if (!isPanelAlreadyDownloaded(mangaId, chapterNumber, id, noop)) {
                        ChapterDownloadModel(
                            mangaId = mangaId,
                            chapterNumber = chapterNumber,
                            status = 0,
                            url = url,
                            id = id
                        ).save()
                    }
                }
            }
            // Reached only if every item was processed without an exception; otherwise the whole
            // batch of inserts rolls back.
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            callback!!.onFinished()
        }
    }

    /**
     * Moves in-progress panels to status 1 and swaps each row's url for the new value. For
     * example, ["srv/p3.jpg", "files/p3.jpg"] turns the status 0 row with url srv/p3.jpg into a
     * status 1 row with url files/p3.jpg. Entries with no matching status 0 row are skipped.
     */
    fun setStatusToDownloaded(mangaId: String, chapterNumber: String, urls: Array<Array<String>>, callback: IRepositoryStateCallback?) {
        val db = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = db.writableDatabase
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            // each entry holds the old url at [0] and the new url at [1]
            urls.forEach { url ->
                if (isPanelDownloading(mangaId, chapterNumber, url[0], noop)) {
                    // apply returns the row itself, so ?.save() writes the updated status and url.
                    // A null lookup result skips the save.
                    getByMangaIdAndChapterNumberAndStatus(mangaId, chapterNumber, url[0], 0, noop)?.apply {
                        status = 1
                        this.url = url[1]
                    }?.save()
                }
            }
            // An entry with fewer than two elements throws on indexing, and that skips this line,
            // so every update in the batch is rolled back.
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()
            callback!!.onFinished()
        }

    }

    /**
     * Marks in-progress panels as failed (status 2), leaving their url unchanged so
     * isPanelDownloadFailure can find them by it. Urls with no row at status 0 are ignored, and
     * the updates commit as one transaction.
     */
    fun setStatusToFailure(mangaId: String, chapterNumber: String, urls: Array<String>, callback: IRepositoryStateCallback?) {
        val db = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = db.writableDatabase
        databaseWrapper.beginTransaction()
        try {
            callback!!.onStart()
            urls.forEach { url ->
                if (isPanelDownloading(mangaId, chapterNumber, url, noop)) {
                    getByMangaIdAndChapterNumberAndStatus(mangaId, chapterNumber, url, 0, noop)?.apply {
                        status = 2
                    }?.save()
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

}
