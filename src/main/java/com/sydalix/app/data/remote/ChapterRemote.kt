/*
 * Fetches one manga's chapters over HTTP and passes them to the chapter repository for bulk
 * insertion, reporting progress through a remote state callback. The companion object is the
 * IRemote implementation, so it is called through the class name. onLoading fires before the
 * request and again when the repository starts. onFinished gets the network error, or null when
 * the server reports failure or the repository finishes.
 */
package com.sydalix.app.data.remote

import android.content.Context
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.sydalix.app.data.model.ChapterModel
import com.sydalix.app.data.model.ChapterParcelResponse
import com.sydalix.app.data.remote.slead.IRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.ChapterRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.util.CucungukGateway

class ChapterRemote {
    companion object : IRemote<ChapterModel> {
        override fun fetchRemoteDataWithParams(
            context: Context,
            params: Map<String, String?>,
            callbackI: IRemoteStateCallback<ChapterModel>
        ) {
            val cucungukGateway = CucungukGateway(context)
            // A missing or null mangaId becomes an empty string, which is still used for both the
            // request and the insert.
            val mangaId = params["mangaId"] ?: ""
            // Replaces the headers on the shared FuelManager instance, so they also apply to later
            // Fuel requests.
            FuelManager.instance.baseHeaders = mapOf(
                cucungukGateway.tampan to cucungukGateway.keren
            )

            callbackI.onLoading()
            cucungukGateway.getChapter(mangaId).httpGet().responseObject(ChapterParcelResponse.Deserializer()) { _, _, result ->
                val (response, err) = result
                if (err != null) {
                    callbackI.onFinished(err)
                } else {
                    if (response!!.isSuccess) {
                        ChapterRepository.insertBulk(mangaId, response.data, {
                            callbackI.onSuccess(it)
                        }, object : IRepositoryStateCallback {
                            override fun onStart() {
                                callbackI.onLoading()
                            }

                            override fun onFinished() {
                                callbackI.onFinished(null)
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
