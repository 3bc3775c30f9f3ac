package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class InfoParcelResponse(val isSuccess: Boolean, val data: Array<InfoModel>) {
    /**
     * A data class compares array properties by reference, so equals compares data by contents
     * instead; two responses parsed from the same JSON are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as InfoParcelResponse

        if (isSuccess != other.isSuccess) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    /**
     * Built from contentHashCode so equal responses always hash the same.
     */
    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    /**
     * [ResponseDeserializable](com.github.kittinunf.fuel.core.ResponseDeserializable)
     * This deserializer will handle parsing from [Gson]
     */
    class Deserializer : ResponseDeserializable<InfoParcelResponse> {
        override fun deserialize(content: String) = Gson().fromJson(content, InfoParcelResponse::class.java)
    }
}
