package com.sydalix.app

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager

class UserPreferencesActivity : AppCompatActivity(), SharedPreferences.OnSharedPreferenceChangeListener {
    companion object {
        fun newIntent(context: Context): Intent {
            return Intent(context, UserPreferencesActivity::class.java)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.user_activity_preferences)

        val fragment = UserPreferencesFragment.newInstance()
        // A recreated activity gets its fragment back from the saved state.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(R.id.activity_preferences_frame, fragment, UserPreferencesFragment.TAG)
            // Now, so the screen stores its default values before the listener below is added;
            // otherwise the first opening counts them as changes and restarts the home screen.
            .commitNow()

        // The preference screen writes to the default shared preferences, so this listener sees
        // each change it makes.
        PreferenceManager
            .getDefaultSharedPreferences(this)
            .registerOnSharedPreferenceChangeListener(this)
    }

    override fun onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(this)
        super.onDestroy()
    }

    /**
     * Only these three keys restart the app; other keys are ignored. A null key compares false.
     */
    override fun onSharedPreferenceChanged(preferences: SharedPreferences?, key: String?) {
        // finishAffinity closes this activity and those below it in the task, leaving only the new
        // MainActivity.
        if (key.equals("disableNewAds"))
        //reload main activity to apply changes to ad
            startActivity(Intent(this, MainActivity::class.java)).also { finishAffinity() }
        else if (key.equals("enableAggressiveAds"))
            startActivity(Intent(this, MainActivity::class.java)).also { finishAffinity() }
        else if (key.equals("gridStyleType"))
            startActivity(Intent(this, MainActivity::class.java)).also { finishAffinity() }
    }

    class UserPreferencesFragment : PreferenceFragmentCompat() {
        companion object {
            /**
             * Tag under which the fragment is added in onCreate.
             */
            val TAG = "UserPreferencesFragment"

            fun newInstance() = UserPreferencesFragment()
        }


        override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
            // A null rootKey shows the whole preferences hierarchy.
            setPreferencesFromResource(R.xml.preferences, rootKey)
        }
    }
}
