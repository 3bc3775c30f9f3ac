package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class InfoParcelResponse(val isSuccess: Boolean, val data: Array<InfoModel>) {
    /**
     * [ResponseDeserializable](com.github.kittinunf.fuel.core.ResponseDeserializable)
     * This deserializer will handle parsing from [Gson]
     */
    class Deserializer : ResponseDeserializable<InfoParcelResponse> {
        override fun deserialize(content: String) = Gson().fromJson(content, InfoParcelResponse::class.java)
    }
}
