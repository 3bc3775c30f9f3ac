/*
 * Pairs a manga id with its comment count. The nested Deserializer lets Fuel parse a JSON array of
 * these pairs into an array with Gson.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson

data class MostCommentedMangaModel(
    var mangaId: String? = null,
    var commentPluginCount: Long = 0L,
) {
    class Deserializer : ResponseDeserializable<Array<MostCommentedMangaModel>> {
        override fun deserialize(content: String): Array<MostCommentedMangaModel> {
            return Gson().fromJson(content, Array<MostCommentedMangaModel>::class.java)
        }
    }
}
