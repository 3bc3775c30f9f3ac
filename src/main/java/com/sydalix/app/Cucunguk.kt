/*
 * Sets up process-wide libraries when the app process starts (DBFlow database, file downloader,
 * Reservoir cache, mobile ads), and shuts the database down in onTerminate.
 */
package com.sydalix.app

import android.app.Application
import com.anupcowkur.reservoir.Reservoir
import com.google.android.gms.ads.MobileAds
import com.liulishuo.filedownloader.FileDownloader
import com.raizlabs.android.dbflow.config.FlowConfig
import com.raizlabs.android.dbflow.config.FlowManager
import java.io.IOException
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.runOnUiThread

class Cucunguk : Application() {
	override fun onCreate() {
		super.onCreate()
		FlowManager.init(FlowConfig.Builder(this).build())
		FileDownloader.setupOnApplicationOnCreate(this)
				.commit()

		try {
			// Reservoir.init can throw IOException, which is swallowed below; when it does, the
			// ads setup after it is skipped too.
			Reservoir.init(this, 125000)

			doAsync {
				runOnUiThread {
					MobileAds.initialize(this@Cucunguk,
							getString(R.string.abmob_iklan_app_id))
				}
			}
		} catch (e: IOException) {
		}
	}

	override fun onTerminate() {
		super.onTerminate()
		FlowManager.destroy()
	}
}
