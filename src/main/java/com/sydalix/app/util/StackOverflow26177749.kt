package com.sydalix.app.util

import java.io.UnsupportedEncodingException
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder

object StackOverflow26177749 {

    /**
     * This method can be used to append query params to a string.
     * Since here there are runtime check for query params, it may throw URISyntaxException,
     * caller must handle
     *
     * @param url  Url where query params needs to be appended.
     * @param params Request param bundle
     * @throws URISyntaxException
     */

    @Throws(UnsupportedEncodingException::class, URISyntaxException::class)
    fun appendUri(url: String, params: Map<String, String>): String {
        // A url that fails to parse throws URISyntaxException to the caller.
        val uri = URI(url)
        val query = uri.rawQuery ?: run {
            ""
        }

        val builder = StringBuilder(query)
        // Existing params are kept and new ones follow, each ending in '&'. For example, "a?x=1"
        // plus v=2 gives "a?x=1&v=2&".
        if (builder.length > 0) {
            builder.append('&')
        }
        for (entry: Map.Entry<String, String> in params.entries) {
            builder.append(entry.key + "=" + URLEncoder.encode(entry.value, "UTF-8") + "&")
        }

        // The query is encoded already; the multi-argument constructor would quote each '%' again.
        return URI(uri.scheme,
                uri.authority,
                uri.path,
                null,
                null).toString() + "?" + builder + (uri.rawFragment?.let { "#$it" } ?: "")
    }
}
