/*
 * Builder extension delegating to FlipperManager, which returns the builder unchanged.
 */
package cz.jalmevel.et_kutils

import okhttp3.OkHttpClient

fun OkHttpClient.Builder.addFlipperInterceptor() =
    FlipperManager.addFlipperInterceptor(this)
