/*
 * Wraps one server reply: a success flag, the manga list, the most-commented list and a version
 * string. Gson parses it from JSON through the nested Fuel deserializer. Arrays in a data class
 * would otherwise be compared and hashed by reference, so equals, hashCode and toString are
 * written by hand to use the array contents.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class MangaParcelResponse(
    val isSuccess: Boolean,
    val data: Array<MangaModel>,
    val mostCommentedManga: Array<MostCommentedMangaModel>,
    val mangaVersion: String?,
) {
    class Deserializer : ResponseDeserializable<MangaParcelResponse> {
        override fun deserialize(content: String): MangaParcelResponse {
            return Gson().fromJson(content, MangaParcelResponse::class.java)
        }
    }

    /**
     * Only isSuccess and data are compared, so two replies that differ only in mostCommentedManga
     * or mangaVersion count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as MangaParcelResponse

        if (isSuccess != other.isSuccess) return false
        if (!data.contentEquals(other.data)) return false

        return true
    }

    /**
     * Hashes the same two fields that equals compares, so equal replies always get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = isSuccess.hashCode()
        result = 31 * result + data.contentHashCode()
        return result
    }

    override fun toString(): String {
        return "MangaParcelResponse(isSuccess=$isSuccess, data=${data.contentToString()}, mostCommentedManga=${mostCommentedManga.contentToString()}, mangaVersion=$mangaVersion)"
    }
}
