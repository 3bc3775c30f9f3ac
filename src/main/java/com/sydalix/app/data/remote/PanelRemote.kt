/*
 * Fetches the panels of one manga chapter and reports progress to an IRemoteStateCallback. Only
 * fetchRemoteDataWithParams does work: it sets shared headers, signals loading, builds the URL
 * with CucungukGateway.getChapterPanel and decodes the reply with
 * PanelParcelResponse.Deserializer. It then passes the data to onSuccess, or ends with the
 * FuelError or null.
 */
package com.sydalix.app.data.remote

import android.content.Context
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.httpGet
import com.sydalix.app.data.model.PanelModel
import com.sydalix.app.data.model.PanelParcelResponse
import com.sydalix.app.data.remote.slead.IRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.util.CucungukGateway

class PanelRemote {
    companion object : IRemote<PanelModel> {
        override fun fetchRemoteData(
            context: Context,
            callbackI: IRemoteStateCallback<PanelModel>
        ) {
            // Falls through to IRemote's empty default, so a call without params does nothing and
            // never invokes the callback.
            super.fetchRemoteData(context, callbackI)
        }

        override fun fetchRemoteDataWithParams(
            context: Context,
            params: Map<String, String?>,
            callbackI: IRemoteStateCallback<PanelModel>
        ) {
            val cucungukGateway = CucungukGateway(context)

            // A missing or null mangaId or chapterNumber becomes an empty string rather than
            // stopping the request.
            val mangaId = params["mangaId"] ?: ""
            val chapterNumber = params["chapterNumber"] ?: ""

            FuelManager.instance.baseHeaders = mapOf(cucungukGateway.tampan to cucungukGateway.keren)

            callbackI.onLoading()

            cucungukGateway.getChapterPanel(mangaId, chapterNumber)
                .httpGet()
                .responseObject(PanelParcelResponse.Deserializer()) { _, _, (res, err) ->
                    if (err is FuelError) {
                        callbackI.onFinished(err)
                    } else {
                        res!!
                        if (res.isSuccess) {
                            callbackI.onSuccess(res.data)
                        } else {
                            callbackI.onFinished(null)
                        }
                    }
                }
        }
    }
}
