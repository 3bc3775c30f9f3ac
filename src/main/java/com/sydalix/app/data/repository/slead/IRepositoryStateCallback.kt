/*
 * Hooks that the repository calls before and after each database operation.
 */
package com.sydalix.app.data.repository.slead

interface IRepositoryStateCallback {

    fun onStart()
    fun onFinished()
}
