/*
 * Wraps strings and longs as OkHttp request bodies with the text/plain media type.
 */
package cz.jalmevel.et_kutils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

fun String.toPlainTextRequestBody(): RequestBody = RequestBody.create("text/plain".toMediaTypeOrNull(), this)
fun Long.toPlainTextRequestBody(): RequestBody = this.toString().toPlainTextRequestBody()
