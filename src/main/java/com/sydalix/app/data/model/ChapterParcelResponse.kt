package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ChapterParcelResponse(val isSuccess: Boolean, val data: Array<ChapterModel>) {
    /**
     * [ResponseDeserializable](com.github.kittinunf.fuel.core.ResponseDeserializable)
     * This deserializer will handle parsing from [Gson]
     */
    class Deserializer : ResponseDeserializable<ChapterParcelResponse> {
        override fun deserialize(content: String) = Gson().fromJson(content, ChapterParcelResponse::class.java)
    }
}
