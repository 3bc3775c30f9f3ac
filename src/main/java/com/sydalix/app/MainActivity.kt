/*
 * Builds the app's home screen: a tab strip bound to a ViewPager, a floating button that opens a
 * filter dialog, a row of top buttons, an ad banner and a greeting for the signed-in user.
 * onCreate runs the setup helpers first, because the page listener uses the lateinit fields they
 * assign. Selecting a page switches the top buttons and the floating button together: both show on
 * page 0 and hide on every other page. The activity also asks for storage write permission and
 * starts DownloadService if it is not already running. Results from the filter dialog come back
 * through onResult, which can swap in a new timeline fragment.
 */
package com.sydalix.app

import android.Manifest
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.allattentionhere.fabulousfilter.AAH_FabulousFragment
import com.google.android.gms.ads.AdView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.google.firebase.auth.FirebaseAuth
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.fragment.fabulous.FabulousFragment
import com.sydalix.app.fragment.home.HomePagerAdapter
import com.sydalix.app.fragment.home.timeline.TimelineFragment
import com.sydalix.app.service.DownloadService
import com.sydalix.app.util.AdsHelper
import libs.mjn.prettydialog.PrettyDialog

/**
 * Implements the fabulous-fragment Callbacks so the filter dialog can hand its result back through
 * onResult.
 */
class MainActivity : AppCompatActivity(), AAH_FabulousFragment.Callbacks {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // setUpFabulous and setUpTopButtonWrapper must run before the page listener below fires,
        // since it reads floatingActionButton and topButtonWrapper, and reading a lateinit field
        // before it is assigned throws.
        showAds()
        setUpFabulous()
        setUpTopButtonWrapper()
        actionBarSetup()

        val fragmentManager = supportFragmentManager

        fragmentAdapter = HomePagerAdapter(fragmentManager)

        findViewById<ViewPager>(R.id.viewpager_main).adapter = fragmentAdapter
        findViewById<ViewPager>(R.id.viewpager_main)
            .addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                // ViewPager does not call this for the page shown at start, so the starting state
                // of the button row and the floating button comes from the layout.
                override fun onPageSelected(position: Int) {
                    when (position) {
                        0 -> {
                            topButtonWrapperVisibility(true)
                            floatingActionButton.show()
                        }
                        else -> {
                            topButtonWrapperVisibility(false)
                            floatingActionButton.hide()
                        }
                    }

                }


            })
        findViewById<TabLayout>(R.id.tabs_main).setupWithViewPager(findViewById<ViewPager>(R.id.viewpager_main))
        // A 180 degree turn about the X axis flips the whole tab strip upside down.
        findViewById<TabLayout>(R.id.tabs_main).rotationX = 180f
        // Icons are matched to tabs by index, so this list needs at least
        // HomePagerAdapter.tabCount entries, or drawableList[i] throws.
        val drawableList = listOf(
            ContextCompat.getDrawable(applicationContext, R.drawable.ic_home_black_24dp),
            ContextCompat.getDrawable(applicationContext, R.drawable.ic_collections_bookmark_black_24dp),
            ContextCompat.getDrawable(applicationContext, R.drawable.ic_file_download_black_24dp),
            ContextCompat.getDrawable(applicationContext, R.drawable.ic_info_black_24dp)
        )
        for (i in 0 until HomePagerAdapter.tabCount) {
            // Needs setupWithViewPager above to have created the tabs already, because
            // doTabRotation fetches each one by index.
            doTabRotation(i, HomePagerAdapter.getTabTitleByPosition(i), drawableList[i])
        }
        //request permission in case your don't grant it
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ) != PackageManager.PERMISSION_GRANTED
        ) {

            // This is true when the user has denied the permission before without choosing not to
            // be asked again. In that case a dialog explains the request first; otherwise the
            // system prompt is shown directly.
            if (ActivityCompat.shouldShowRequestPermissionRationale(
                    this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                showPermissionDialog()
            } else {
                doRequestPermission()
            }

        }
        // Start the service only when DownloadService.isServiceRunning reports that it is not
        // running.
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (!DownloadService.isServiceRunning(manager)) {
            startService(DownloadService.newIntent(applicationContext))
        }

        val sayHi = findViewById<TextView>(R.id.sayHi)
        sayHi.isSelected = true
        try {
            // A signed-in user gets a greeting built from their display name. With no user, or if
            // anything in this block throws, the greeting view is hidden instead.
            FirebaseAuth.getInstance().currentUser?.let { firebaseUser ->
                sayHi.text = getString(R.string.say_hi_message, firebaseUser.displayName)
                sayHi.isSelected = true
            } ?: run {
                sayHi.visibility = View.GONE
            }
        } catch (e: Exception) {
            e.printStackTrace()
            sayHi.visibility = View.GONE
        }
    }

    private fun showAds() {
        val adView = findViewById<AdView>(R.id.adView)
        AdsHelper.showMangaVersionIfPossible(this, adView)
    }


    /**
     * Inflates tablayout_item, fills in the icon and the upper-cased title, and sets it as the
     * custom view of the tab at that index. getTabAt returns null for an index out of range, and
     * the !! then throws.
     */
    private fun doTabRotation(tab: Int, title: String, drawable: Drawable?) {
        val tabLayout = findViewById<TabLayout>(R.id.tabs_main)
        val custom = tabLayout.getTabAt(tab)
        val view = LayoutInflater.from(this).inflate(R.layout.tablayout_item, null)
        val img = view.findViewById<ImageView>(R.id.tablayout_item_icon)
        img.setImageDrawable(drawable)
        val text = view.findViewById<TextView>(R.id.tablayout_item_text)
        text.text = title.toUpperCase()
        custom!!.customView = view
    }


    /**
     * Assigned once in onCreate and set as the pager's adapter.
     */
    private lateinit var fragmentAdapter: HomePagerAdapter

    private fun actionBarSetup() {
        // Always true on API 11 and above. supportActionBar!! throws if the theme gives the
        // activity no action bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            supportActionBar!!.setSubtitle(applicationContext.getString(R.string.subtitle))
        }
    }


    /**
     * A result of "swiped_down", in any letter case, is ignored. Any other result, including null
     * (whose toString is "null"), replaces the timeline container with a fresh TimelineFragment.
     * That new fragment has not been added yet, so its tag is null.
     */
    override fun onResult(result: Any?) {

        when {
            result.toString().equals("swiped_down", ignoreCase = true) -> {
            }
            else -> {
                val fragment = TimelineFragment()
                supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_timeline_container, fragment, fragment.tag)
                    .commit()
            }
        }


    }

    /**
     * If the dialog is showing, it is dismissed and shown again so that it is rebuilt for the new
     * configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (dialogFabulousFragment.isAdded) {
            dialogFabulousFragment.dismiss()
            dialogFabulousFragment.show(supportFragmentManager, dialogFabulousFragment.tag)
        }
    }


    // launch relative dialog
    private lateinit var dialogFabulousFragment: FabulousFragment
    /**
     * Assigned in setUpFabulous; the page listener shows and hides it.
     */
    private lateinit var floatingActionButton: FloatingActionButton
    private lateinit var mostCommentedButton:Button
    /**
     * Assigned in setUpTopButtonWrapper and animated by topButtonWrapperVisibility.
     */
    private lateinit var topButtonWrapper:LinearLayout
    /**
     * One dialog instance is created here and reused for every click. Its callbacks are set again
     * just before each show.
     */
    private fun setUpFabulous() {

        floatingActionButton = findViewById(R.id.fab)
        dialogFabulousFragment = FabulousFragment.newInstance()
        dialogFabulousFragment.setParentFab(floatingActionButton)
        floatingActionButton.setOnClickListener { view ->
            dialogFabulousFragment.setCallbacks(this@MainActivity)
            dialogFabulousFragment.show(supportFragmentManager, dialogFabulousFragment.tag)
        }

    }

    private fun doRequestPermission() {
        // The request code lets onRequestPermissionsResult recognise the answer to this request.
        ActivityCompat.requestPermissions(
            this,
            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
            RECORD_REQUEST_CODE
        )
    }

    /**
     * A property initializer, so it is already set when onCreate calls doRequestPermission, even
     * though it is declared further down.
     */
    private val RECORD_REQUEST_CODE = 101

    /**
     * Tapping the dialog's only button closes it and then shows the system permission prompt.
     */
    private fun showPermissionDialog() {
        val pDialog = PrettyDialog(this)
        pDialog
            .setTitle("Storage permission necessary")
            .setMessage("Sydalix need external storage permission to download Manga")
            .setIconTint(R.color.colorAccent)
            .addButton(
                "Allow sydalix to access storage"
                , R.color.colorSecondaryLight
                , R.color.colorPrimaryDark
            ) {
                pDialog.dismiss()
                doRequestPermission()
            }
            .show()
    }

    private fun setUpTopButtonWrapper(){
        topButtonWrapper = findViewById(R.id.topButtonWrapper)
        mostCommentedButton=findViewById(R.id.mostCommentedMangaBtn)
        mostCommentedButton.setOnClickListener {
            val intent= MostCommentedActivity.newIntent(applicationContext)
            startActivity(intent)
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // A granted storage request needs no further action here. Any other request code, or a
        // denial, goes to the superclass.
        if (requestCode == RECORD_REQUEST_CODE && (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        }
    }

    /**
     * Shows the row only if MangaRepository.getCount returns more than 0, and passes no-op
     * callbacks. When showing, the row is made VISIBLE first so the slide back to translation 0
     * and fade to alpha 1 can be seen. When hiding, it slides down by its own height (for example
     * 120 px gives translationY 120) and fades to 0 over 100 ms; the end listener then sets GONE.
     * With a count of 0 the row is set to GONE at once, with no animation.
     */
    private fun topButtonWrapperVisibility(isVisible: Boolean) {
        runOnUiThread {
            val isMangaCountAboveZero=MangaRepository.getCount(object : IRepositoryStateCallback {
                override fun onFinished() {
                }
                override fun onStart() {

                }
            })>0L
            if (isMangaCountAboveZero) {
                if (isVisible)
                    topButtonWrapper.visibility = View.VISIBLE
                topButtonWrapper.animate().apply {
                    val alpha: Float
                    val translation: Float

                    if (isVisible) {
                        alpha = 1f
                        translation = 0f
                    } else {
                        alpha = 0f
                        translation = topButtonWrapper.height.toFloat()
                    }

                    translationY(translation)
                    this.alpha(alpha)
                    setDuration(100)
                    // Each call installs a new listener in place of the last one, so only a hide
                    // animation ends with the row set to GONE.
                    setListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator?) {
                            super.onAnimationEnd(animation)
                            if (!isVisible)
                                topButtonWrapper.visibility = View.GONE
                        }
                    })
                }
            }else{
                topButtonWrapper.visibility=View.GONE
            }
        }

    }

    companion object {
        /**
         * NEW_TASK together with CLEAR_TASK clears the existing task, so MainActivity becomes its
         * root and Back does not return to the screen that launched it.
         */
        fun getLaunchIntent(from: Context) = Intent(from, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
    }
}
