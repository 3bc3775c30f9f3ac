/*
 * Progress hooks like IRemoteStateCallback, but onFinished accepts any error type.
 */
package com.sydalix.app.data.remote.slead

interface IOfflineStateCallback<T> {
    fun onFinished(err: Any?)
    fun onLoading()
    fun onSuccess(data: Array<T>)
}
