/*
 * Progress hooks for remote fetches; onFinished gets the FuelError or null.
 */
package com.sydalix.app.data.remote.slead

import com.github.kittinunf.fuel.core.FuelError

interface IRemoteStateCallback<T> {
    fun onFinished(err: FuelError?)
    fun onLoading()
    fun onSuccess(data: Array<T>)
}
