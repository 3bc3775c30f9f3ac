/*
 * Fetches info records over HTTP and stores them in bulk through the info repository, reporting
 * progress to a remote state callback. onLoading fires before the request and again when the
 * repository starts. onFinished receives the network error, or null when the server reports
 * failure or storage finishes. onSuccess gets whatever the repository passes back.
 */
package com.sydalix.app.data.remote

import android.content.Context
import com.github.kittinunf.fuel.httpGet
import com.sydalix.app.data.model.InfoModel
import com.sydalix.app.data.model.InfoParcelResponse
import com.sydalix.app.data.remote.slead.IRemote
import com.sydalix.app.data.remote.slead.IRemoteStateCallback
import com.sydalix.app.data.repository.InfoRepository
import com.sydalix.app.data.repository.slead.IRepositoryStateCallback
import com.sydalix.app.util.CucungukGateway

class InfoRemote {
    companion object : IRemote<InfoModel> {
        override fun fetchRemoteData(context: Context, callbackI: IRemoteStateCallback<InfoModel>) {
            val cucungukGateway = CucungukGateway(context)
            callbackI.onLoading()
            cucungukGateway.info.httpGet().responseObject(InfoParcelResponse.Deserializer()) { _, _, result ->
                val (response, err) = result
                if (err != null) {
                    callbackI.onFinished(err)
                } else {
                    // When the server flags failure, the fetch ends with onFinished(null), so the
                    // argument alone does not tell this case apart from a normal finish.
                    if (response!!.isSuccess) {
                        InfoRepository.insertBulk(response.data, {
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
