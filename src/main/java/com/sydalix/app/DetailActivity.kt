/*
 * Shows the detail screen for one manga. It reads the manga id from the launching Intent and fills
 * a tabbed pager with custom icon-and-text tabs. It also adds ads and looks the manga up off the
 * main thread to put its title in the action bar subtitle. newIntent builds the launching Intent,
 * with or without the offline-only flag.
 */
package com.sydalix.app

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.detail.DetailPagerAdapter
import com.sydalix.app.util.AdsHelper
import kotlinx.android.synthetic.main.activity_detail.*
import kotlinx.android.synthetic.main.tablayout_item.view.*
import org.jetbrains.anko.doAsync

class DetailActivity : AppCompatActivity() {
	private lateinit var mangaId: String
	private var offlineOnly: Boolean = false

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// A missing id fails immediately, since the title lookup depends on it.
		mangaId = intent.getStringExtra(DetailActivity.INTENT_MANGA_ID)
				?: throw IllegalStateException("field $INTENT_MANGA_ID missing in Intent")
		// Defaults to false when absent, as the two-argument newIntent never sets it.
		offlineOnly = intent.getBooleanExtra(DetailActivity.INTENT_OFFLINE_ONLY, false)
		setContentView(R.layout.activity_detail)

		showAds()
		actionBarSetup()

		val pagerAdapter = DetailPagerAdapter(supportFragmentManager)
		viewpager_detail.adapter = pagerAdapter
		tabs_detail.setupWithViewPager(viewpager_detail)
		// Flips the tab strip about its horizontal axis.
		tabs_detail.rotationX = 180f

		// Icons are picked by tab position, so this list needs at least getTabCount() entries, in
		// pager order.
		val iconList = listOf(
				ContextCompat.getDrawable(applicationContext, R.drawable.ic_home_black_24dp),
				ContextCompat.getDrawable(applicationContext, R.drawable.ic_collections_bookmark_black_24dp),
				ContextCompat.getDrawable(applicationContext, R.drawable.ic_mode_comment_black_24dp)
		)
		for (i in 0 until DetailPagerAdapter.getTabCount()) {
			doTabRotation(i, DetailPagerAdapter.getTabTitleByPosition(i), iconList[i])
		}
	}

	private fun showAds() {
		AdsHelper.showMangaVersionIfPossible(
				this@DetailActivity,
				adViewDetail
		)
	}

	private fun doTabRotation(
			tabIndex: Int,
			text: String,
			icon: Drawable?
	) {
		val tab = tabs_detail.getTabAt(tabIndex)
		// Inflated with no parent, so layout params from the item's root are not applied.
		val tablayoutItem = LayoutInflater.from(this).inflate(R.layout.tablayout_item, null)

		tablayoutItem.tablayout_item_icon.setImageDrawable(icon)
		tablayoutItem.tablayout_item_text.text = text.toUpperCase()

		// Throws if there is no tab at this index.
		tab!!.customView = tablayoutItem
	}

	private fun actionBarSetup() {
		doAsync {
			// Runs on a background thread with a callback that does nothing. A null result throws
			// here, off the UI thread.
			val manga = MangaRepository.getByMangaId(mangaId, object : IRepositoryStateCallback{
				override fun onStart() {
				}

				override fun onFinished() {
				}
			})?: throw IllegalStateException("field $INTENT_MANGA_ID not found")

			// View changes such as the subtitle must happen on the UI thread.
			runOnUiThread {
				when {
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB -> {
						supportActionBar!!.subtitle = manga.title
					}
				}
			}
		}
	}

	companion object {
		const val INTENT_MANGA_ID = "manga_id"
		const val INTENT_OFFLINE_ONLY = "offline_only"
		fun newIntent(context: Context, mangaModel : MangaModel): Intent {
			return Intent(context, DetailActivity::class.java).apply {
				putExtra(INTENT_MANGA_ID, mangaModel.mangaId)
			}
		}

		/**
		 * Same as the two-argument form, but also stores the offline-only flag.
		 */
		fun newIntent(context: Context, mangaModel : MangaModel, offlineOnly : Boolean): Intent {
			return Intent(context, DetailActivity::class.java).apply {
				putExtra(INTENT_MANGA_ID, mangaModel.mangaId)
				putExtra(INTENT_OFFLINE_ONLY, offlineOnly)
			}
		}
	}
}
