/*
 * Models a JSON response that holds a success flag and an array of chapter download models, which
 * its Deserializer parses with Gson. Arrays compare by reference by default, so equals and
 * hashCode are overridden to compare contents.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class ChapterDownloadParcelResponse(
    val isSuccess: Boolean,
    val data: Array<ChapterDownloadModel>
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ChapterDownloadParcelResponse

        if (isSuccess != other.isSuccess) return false
        // Two responses with different arrays of equal elements still count as equal.
        if (!data.contentEquals(other.data)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        // The element-wise array hash keeps hashCode consistent with equals.
        result = 31 * result + data.contentHashCode()
        return result
    }

    class Deserializer : ResponseDeserializable<ChapterDownloadParcelResponse> {
        override fun deserialize(content: String): ChapterDownloadParcelResponse? =
            Gson().fromJson(content, ChapterDownloadParcelResponse::class.java)
    }
}
