/*
 * Fetches the manga list over HTTP and reports progress to an IRemoteStateCallback. The companion
 * object implements IRemote, so callers use MangaRemote.fetchRemoteData directly. It sets shared
 * request headers, signals loading, then decodes the reply with MangaParcelResponse.Deserializer.
 * A transport error ends the call with that error, and a reply with isSuccess false ends it with
 * null. A successful reply hands its data to MangaRepository.insertBulk and caches mangaVersion
 * and mostCommentedManga in Reservoir.
 */
package com.sydalix.app.data.remote

import android.content.Context
import com.anupcowkur.reservoir.Reservoir
import com.anupcowkur.reservoir.ReservoirPutCallback
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.sydalix.app.data.model.MangaModel
import com.sydalix.app.data.model.MangaParcelResponse
import com.sydalix.app.data.remote.slead.IRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.MangaRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.util.CucungukGateway

class MangaRemote {
    companion object : IRemote<MangaModel> {
        override fun fetchRemoteData(
            context: Context,
            callbackI: IRemoteStateCallback<MangaModel>
        ) {
            val cucungukGateway = CucungukGateway(context)
            // Replaces FuelManager's global base headers, so the tampan/keren pair goes on this
            // request and on every later request through the shared instance until reassigned.
            FuelManager.instance.baseHeaders = mapOf(cucungukGateway.tampan to cucungukGateway.keren)

            callbackI.onLoading()

            cucungukGateway.manga
                .httpGet()
                .responseObject(MangaParcelResponse.Deserializer()) { _, _, (res, err) ->
                    if (err is FuelError) {
                        callbackI.onFinished(err)
                    } else {
                        res!!
                        if (res.isSuccess) {
                            // Success is reported only from insertBulk's result lambda. The
                            // repository's onStart and onFinished map to onLoading and
                            // onFinished(null), so the caller can see onLoading twice.
                            MangaRepository.insertBulk(res.data, { data ->
                                callbackI.onSuccess(data)
                            }, object : IRepositoryStateCallback {
                                override fun onStart() {
                                    callbackI.onLoading()
                                }

                                override fun onFinished() {
                                    callbackI.onFinished(null)
                                }

                            })
                            // Both cache writes start right after insertBulk is called, without
                            // waiting for it. mangaVersion is written only when present and
                            // mostCommentedManga only when non-empty, and neither write's result
                            // is acted on.
                            if (res.mangaVersion != null) Reservoir.putAsync("mangaVersion", res.mangaVersion, object :
                                ReservoirPutCallback {
                                override fun onSuccess() {

                                }

                                override fun onFailure(e: Exception) {

                                }
                            })

                            if (res.mostCommentedManga.isNotEmpty()) Reservoir.putAsync("mostCommentedManga", res.mostCommentedManga, object :
                                ReservoirPutCallback {
                                override fun onSuccess() {

                                }

                                override fun onFailure(e: Exception) {

                                }
                            })
                        } else {
                            callbackI.onFinished(null)
                        }
                    }
                }
        }
    }

}
