/*
 * An OkHttp interceptor that wraps chain.proceed. The request line and its headers are logged
 * before the request is sent, and the response code and body are logged after the response
 * returns.
 */
package com.talvalio.moli602.http

import com.talvalio.moli602.util.logE
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Prints each request and its answer to the log.
 */
class PrintIntercepter : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        logE("--> ${request.method()} ${request.url()} ${request.headers()}")
        val response = chain.proceed(request)
        // peekBody copies at most 1 MiB without consuming the body, so the caller can still read
        // it; longer bodies appear cut off in the log.
        logE("<-- ${response.code()} ${request.url()} ${response.peekBody(1024 * 1024).string()}")
        return response
    }
}
