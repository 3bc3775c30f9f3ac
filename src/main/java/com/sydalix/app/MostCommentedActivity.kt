/*
 * Shows a grid of manga ranked as most commented, built from a list cached under the key
 * "mostCommentedManga". onCreate sets up the grid over the mangaDatas list and then starts the
 * load. The load reads the cached entries asynchronously and looks up each entry's manga on a
 * background thread. It copies the comment count onto each manga and hands the batch to the main
 * thread. A spinner and an empty-data label show the load state.
 */
package com.sydalix.app

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirGetCallback
import com.google.gson.reflect.TypeToken
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.model.MostCommentedMangaModel
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.home.timeline.TimelineAdapterGridView
import com.sydalix.app.helper.WrapContentStaggeredGridLayoutManager
import com.sydalix.app.util.ScreenOrientation
import org.jetbrains.anko.doAsync

class MostCommentedActivity : AppCompatActivity() {

    private inline fun <reified T> genericType() = object : TypeToken<T>() {}.type

    private lateinit var mostCommentedGridView: RecyclerView

    /**
     * The adapter is built over this list, so new rows come from clearing and refilling it in
     * place, each change followed by a notify.
     */
    val mangaDatas = ArrayList<MangaModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_most_commented)

        // The column count depends on the screen and becomes the span count of the vertical
        // staggered grid.
        val gridSpanSize = ScreenOrientation.getGridSpanSize(applicationContext)

        mostCommentedGridView = findViewById(R.id.activity_most_commented_gridview)
        mostCommentedGridView.layoutManager = WrapContentStaggeredGridLayoutManager(gridSpanSize, StaggeredGridLayoutManager.VERTICAL)
        mostCommentedGridView.adapter = TimelineAdapterGridView(mangaDatas) {
            mangaModel -> this@MostCommentedActivity.startActivity(DetailActivity.newIntent(applicationContext, mangaModel))
        }

        renderMostCommentedMangas()
    }

    private fun renderMostCommentedMangas() {

        // The token keeps the generic element type, which Reservoir needs to turn the stored data
        // back into a List<MostCommentedMangaModel>.
        var type = object : TypeToken<List<MostCommentedMangaModel>>() {}.type
        setEmptyDataVisibility(false)
        setSpinnerVisibility(true)
        Reservoir.getAsync("mostCommentedManga", type, object : ReservoirGetCallback<List<MostCommentedMangaModel>> {

            override fun onSuccess(mostCommentedMangaModels: List<MostCommentedMangaModel>?) {
                if(mostCommentedMangaModels != null) {
                    // Cleared before the lookups start, so this load's results replace earlier
                    // ones instead of being appended.
                    mangaDatas.clear()

                    doAsync {
                        val mangas = ArrayList<MangaModel>()
                        for(mostCommentedManga in mostCommentedMangaModels) {
                            // An entry with a null mangaId, or one whose manga is not stored, is
                            // skipped.
                            val manga = MangaRepository.getByMangaId(mostCommentedManga.mangaId ?: continue, object : IRepositoryStateCallback {
                                override fun onFinished() {

                                }

                                override fun onStart() {

                                }
                            }) ?: continue
                            // The count comes from the ranking entry, and the flag makes the grid
                            // cell show it.
                            manga.commentPluginCount = mostCommentedManga.commentPluginCount
                            manga.showCommentCount = true

                            mangas.add(manga)
                        }
                        // The grid's list changes on the main thread, together with the notify.
                        runOnUiThread {
                            mangaDatas.addAll(mangas)
                            mostCommentedGridView.adapter!!.notifyDataSetChanged()
                        }
                    }

                }
                // Runs right away without waiting for the background lookups, so the spinner is
                // hidden and the grid refreshed before the new items arrive through the notify
                // posted above.
                runOnUiThread {
                    // Dropping recycled cells makes the refresh build fresh views instead of
                    // reusing old ones.
                    mostCommentedGridView.recycledViewPool.clear()
                    mostCommentedGridView.adapter!!.notifyDataSetChanged()

                    setSpinnerVisibility(false)
                    // Only a null result shows the empty label; an empty list hides it and leaves
                    // the grid blank.
                    if (mostCommentedMangaModels != null)
                        setEmptyDataVisibility(false)
                    else
                        setEmptyDataVisibility(true)
                }
            }

            // A failed read ends loading the same way as a null result.
            override fun onFailure(e: Exception?) {
                setSpinnerVisibility(false)
                setEmptyDataVisibility(true)
            }
        })
    }

    /**
     * GONE rather than INVISIBLE, so the hidden view takes no layout space; both helpers look
     * their view up on every call.
     */
    internal fun setSpinnerVisibility(shouldBeShown: Boolean) {
        val spinner = findViewById<RelativeLayout>(R.id.activity_most_commented_gridview_spinner)

        if (shouldBeShown)
            spinner.visibility = View.VISIBLE
        else
            spinner.visibility = View.GONE
    }

    internal fun setEmptyDataVisibility(shouldBeShown: Boolean) {
        val emptyLabel = findViewById<TextView>(R.id.activity_most_commented_empty)

        if (shouldBeShown)
            emptyLabel.visibility = View.VISIBLE
        else
            emptyLabel.visibility = View.GONE
    }


    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, MostCommentedActivity::class.java)
        }
    }
}
