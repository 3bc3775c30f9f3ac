/*
 * Shows the details of one manga whose id comes from the hosting activity's intent. onCreate
 * starts a background lookup that sets mangaModel. onCreateView inflates the layout and starts a
 * second background task that waits on that lookup, then fills the views on the UI thread. The
 * bookmark button's label comes from a background bookmark check, and each click toggles the
 * bookmark and then redoes that check. onCreate must run before onCreateView, since
 * mangaModelLoader is first assigned there.
 */
package com.sydalix.app.fragment.detail.chapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.sydalix.app.R
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.repository.BookmarkRepository
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.BaseFragment
import com.squareup.picasso.Picasso
import org.jetbrains.anko.doAsync
import java.util.concurrent.Future

class ChapterInfoFragment : BaseFragment() {
    private lateinit var mangaId: String
    private lateinit var mangaModel: MangaModel
    // The lookup that sets mangaModel; the view waits for it before it is filled.
    private lateinit var mangaModelLoader: Future<Unit>


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The activity must already be attached here. A missing extra throws at once, so the
        // fragment fails at creation rather than when the views are filled.
        mangaId = activity!!.intent.getStringExtra("manga_id")
                ?: throw IllegalStateException("field manga_id missing in Intent")

        // The repository call runs on a background thread. A null result throws inside the task,
        // and anyone calling get() on the Future sees that failure.
        mangaModelLoader = doAsync() {
            mangaModel = MangaRepository.getByMangaId(mangaId, object : IRepositoryStateCallback {
                // These callbacks are empty, so no loading state is shown for the lookup.
                override fun onStart() { }
                override fun onFinished() { }
            }) ?: throw IllegalStateException("field manga_id not found")
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_chapter_info, container, false);

        /**
         * Views are filled on the UI thread
         */
        doAsync {
            // Waits for the lookup from onCreate; if it threw, this block ends here too.
            mangaModelLoader.get()
            // If the fragment is detached before the lookup ends, activity is null and no view is
            // filled.
            activity?.runOnUiThread {
                val imageView = view.findViewById<ImageView>(R.id.detail_image)
                // Picasso shows the placeholder while loading and the error drawable if loading
                // fails. fit() and centerCrop() scale the cover to the ImageView's bounds.
                Picasso.get()
                        .load(mangaModel.coverImage)
                        .fit()
                        .centerCrop()
                        .error(R.drawable.ic_error)
                        .placeholder(R.drawable.ic_progress_animation)
                        .into(imageView)

                view.findViewById<TextView>(R.id.detail_title).text =  mangaModel.title
                view.findViewById<TextView>(R.id.detail_author).text =  mangaModel.author
                view.findViewById<TextView>(R.id.detail_published).text =  mangaModel.published
                view.findViewById<TextView>(R.id.detail_genre).text =  mangaModel.genre
                view.findViewById<TextView>(R.id.detail_status).text =  mangaModel.status
                view.findViewById<TextView>(R.id.detail_summary).text =  mangaModel.summary

                var bookmarkBtn = view.findViewById<Button>(R.id.detail_bookmark_btn)
                bookmarkButton(mangaId, bookmarkBtn);
            }
        }
        return view
    }

    /**
     * Checks the bookmark state off the UI thread, then sets the label and click listener on it. A
     * click calls toggleData with a lambda that calls this method again, so the label is re-read
     * after each toggle. setOnClickListener replaces the earlier listener, so only one listener is
     * ever attached.
     */
    internal fun bookmarkButton(mangaId: String, bookmarkBtn: Button) {
        doAsync {
            val result = BookmarkRepository.isAlreadyBookmarked(mangaId, object: IRepositoryStateCallback {
                override fun onStart() { }
                override fun onFinished() { }
            })

            activity?.runOnUiThread {
                // A true result means the manga is already bookmarked, so the button offers
                // removal.
                if (result) {
                    bookmarkBtn.text = getString(R.string.detail_bookmark_btn_remove_from_bookmark)
                } else {
                    bookmarkBtn.text = getString(R.string.detail_bookmark_btn_add_to_bookmark)
                }

                bookmarkBtn.setOnClickListener {
                    BookmarkRepository.toggleData(mangaId, {
                        bookmarkButton(mangaId, bookmarkBtn);
                    }, object: IRepositoryStateCallback {
                        override fun onStart() { }
                        override fun onFinished() { }
                    })
                }
            }
        }
    }
}
