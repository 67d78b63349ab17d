/*
 * Retrofit converter factory that handles only String response types.
 */
package com.tools.http

import java.lang.reflect.Type
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Reads a response body as a String.
 */
class StringConverterFactory private constructor() : Converter.Factory() {

    /**
     * Returning null for other types lets Retrofit try the next factory; use closes the body after
     * it is read.
     */
    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? =
        if (type == String::class.java) Converter<ResponseBody, String> { body -> body.use { it.string() } } else null

    companion object {
        fun create() = StringConverterFactory()
    }
}
