/*
 * Reads and rewrites the local manga table through DBFlow, calling the callback's onStart before
 * and onFinished after each operation. getAll builds a filtered select, and the genre and status
 * helpers turn comma-separated column values into option lists headed by the "-- ALL --" sentinel,
 * which getAll treats as no filter. insertBulk replaces the whole table in one transaction by
 * calling doEmptyTable first. Every method dereferences the callback with !!, so callers must pass
 * a non-null callback despite the nullable type.
 */
package com.sydalix.app.data.repository

import com.sydalix.app.data.config
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.model.MangaModel_Table
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.raizlabs.android.dbflow.config.FlowManager
import com.raizlabs.android.dbflow.sql.language.Delete
import com.raizlabs.android.dbflow.sql.language.SQLite
import com.raizlabs.android.dbflow.sql.language.Select

object MangaRepository {

    fun getAll(filterOptions: HashMap<String, String>, callback: IRepositoryStateCallback?): List<MangaModel> {
        callback!!.onStart()

        // PREPARE THE QUERY
        var query =
            Select().from(MangaModel::class.java).where(MangaModel_Table.internalId.greaterThan(0L))

        // Filter By Query
        val filterQuery = filterOptions.get("filterQuery")
        if (filterQuery != null) {
            if (!filterQuery.isBlank() && filterQuery.isNotEmpty())
                // This is a substring match: a filterQuery of "one" matches any title containing
                // it, such as "Someone".
                query = query.and(MangaModel_Table.title.like("%" + filterQuery + "%"))
        }

        // Filter By Genre
        val filterGenre = filterOptions.get("filterGenre")
        // The "-- ALL --" sentinel, the same string the option lists below add, means no genre
        // restriction.
        if (filterGenre != null && filterGenre != "-- ALL --")
            query.and(MangaModel_Table.genre.like("%" + filterGenre + "%"))

        // Filter By Status
        val filterStatus = filterOptions.get("filterStatus")
        if (filterStatus != null && filterStatus != "-- ALL --")
            query.and(MangaModel_Table.status.like("%" + filterStatus + "%"))

        // EXECUTE THE QUERY
        val data: List<MangaModel> = query.queryList()

        callback.onFinished()
        return data
    }

    fun getAllMangaGenre(callback: IRepositoryStateCallback?): Array<String> {
        callback!!.onStart()

        val query =
            Select(MangaModel_Table.genre).from(MangaModel::class.java).queryList()

        val data: MutableSet<String> = HashSet()
        data.add("-- ALL --");

        query.forEach {
            // Each row's genre is split on commas, so "Action, Drama" yields "Action" and "Drama"
            // after trimming, and a row with a null genre throws.
            for (item in it.genre!!.split(",")) {
                if (item.isNotEmpty() && !item.isBlank())
                    data.add(item.trim())
            }
        }

        callback.onFinished()
        // The result is sorted in natural String order, so "-- ALL --" comes before any entry that
        // starts with a letter or digit.
        return data.distinct().toTypedArray().sortedArray()
    }

    fun getAllMangaStatus(callback: IRepositoryStateCallback?): Array<String> {
        callback!!.onStart()

        val query =
            Select(MangaModel_Table.status).from(MangaModel::class.java).queryList()

        val data: MutableSet<String> = HashSet()
        data.add("-- ALL --");
        query.forEach {
            for (item in it.status!!.split(",")) {
                if (item.isNotEmpty() && !item.isBlank())
                    data.add(item.trim())
            }
        }

        callback.onFinished()
        // Unlike the genre list, this one is not sorted, so its order follows the HashSet.
        return data.distinct().toTypedArray()
    }

    fun getByMangaId(mangaId: String, callback: IRepositoryStateCallback?): MangaModel? {
        callback!!.onStart()

        // querySingle yields null when no row has this mangaId.
        val query =
            Select().from(MangaModel::class.java).where(MangaModel_Table.mangaId.eq(mangaId)).querySingle()

        callback.onFinished()
        return query;
    }

    fun getCount(callback: IRepositoryStateCallback?): Long {
        callback!!.onStart()

        val query =
            SQLite.selectCountOf().from(MangaModel::class.java).longValue()

        callback.onFinished()
        return query;
    }

    fun insertBulk(
        mangaData: Array<MangaModel>,
        internalCallback: (models: Array<MangaModel>) -> Unit,
        callback: IRepositoryStateCallback?
    ) {
        FlowManager
            .getDatabase(config.NAME)
            .writableDatabase.apply {

                // setTransactionSuccessful is reached only if no save throws, and endTransaction
                // in finally then commits, or rolls back when that mark is missing.
                beginTransaction()
                try {
                    // doEmptyTable fires its own onStart/onFinished pair, so the callback sees two
                    // starts and two finishes per bulk insert.
                    doEmptyTable(callback);

                    callback!!.onStart()
                    mangaData.forEach {
                        it.save()
                    }
                    setTransactionSuccessful()

                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    endTransaction()
                    // internalCallback receives the input array whether or not the saves
                    // succeeded.
                    internalCallback(mangaData)
                    callback!!.onFinished()
                }
            }

    }

    fun doEmptyTable(callback: IRepositoryStateCallback?) {
        callback!!.onStart()

        Delete.table(MangaModel::class.java)

        callback.onFinished()
    }

}
