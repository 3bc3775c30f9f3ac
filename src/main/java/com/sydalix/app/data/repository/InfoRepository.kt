/*
 * Keeps the InfoModel table as one replaceable set: it reads all rows, counts them, empties the
 * table and reloads it in bulk. insertBulk wipes the table and saves the given array inside one
 * transaction, like ChapterRepository.insertBulk but without a per-manga filter.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.InfoModel
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object InfoRepository {
    fun getAll(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): MutableList<InfoModel> {
        callback!!.onStart()
        val data = Select()
                .from(InfoModel::class.java)
                .queryList()
        callback.onFinished()
        return data
    }

    fun getCount(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop): Long {
        callback!!.onStart()
        val count = SQLite.selectCountOf()
                .from(InfoModel::class.java)
                .longValue()
        callback.onFinished()
        return count
    }

    fun insertBulk(
            infoData: Array<InfoModel>,
            internalCallback: (data: Array<InfoModel>) -> Unit,
            callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop
    ) {
        val database = FlowManager.getDatabase(config.NAME)
        val databaseWrapper = database.getWritableDatabase()
        databaseWrapper.beginTransaction()
        try {
            // Empties the entire table first, so after a commit only infoData remains.
            // doEmptyTable also fires the callback pair, so onStart arrives twice in total.
            doEmptyTable(callback)
            callback!!.onStart()
            for (data in infoData) {
                data.save()
            }
            databaseWrapper.setTransactionSuccessful()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            databaseWrapper.endTransaction()

            // Called in finally with the original array, even when a save failed and the
            // transaction was rolled back.
            internalCallback(infoData)
            callback!!.onFinished()
        }
    }

    fun doEmptyTable(callback: IRepositoryStateCallback? = ChapterAlreadyReadRepository._noop) {
        callback!!.onStart()
        // Removes every InfoModel row, with no condition.
        Delete.table(InfoModel::class.java)
        callback.onFinished()
    }
}
