/*
 * Fetch contract whose methods default to no-ops, so implementers override only what they support.
 */
package com.sydalix.app.data.remote.slead

import android.content.Context

interface IRemote<T> {
    fun fetchRemoteData(context: Context, callbackI: IRemoteStateCallback<T>) {}
    fun fetchRemoteDataWithParams(context: Context, params: Map<String, String?>, callbackI: IRemoteStateCallback<T>) {}
}
