/*
 * Describes a panel record with mutable, mostly nullable fields on a DBFlow BaseModel. Its nested
 * Fuel deserializer turns a JSON array response into an array of these records with Gson.
 */
package com.sydalix.app.data.model

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import com.raizlabs.android.dbflow.structure.BaseModel

data class PanelModel(
    var internalId: Long = 0,
    var id: String? = null,
    var mangaId: String? = null,
    var chapterNumber: String? = null,
    var url: String? = null
) : BaseModel() {

    class Deserializer : ResponseDeserializable<Array<PanelModel>> {
        override fun deserialize(content: String): Array<PanelModel> {
            // A new Gson instance is built on each call, and the body must be a top-level JSON
            // array.
            return Gson().fromJson(content, Array<PanelModel>::class.java)
        }
    }
}
