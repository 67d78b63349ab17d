/*
 * Plugs protobuf into Retrofit: each converter checks the declared type first and returns null on
 * no match, so Retrofit falls through to the next registered factory; instances come only from
 * create().
 */
package com.tools.http.transform.protobuf

import com.google.protobuf.MessageLite
import com.google.protobuf.Parser
import com.tools.http.HttpReq
import java.lang.reflect.Type
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit

/**
 * Request bodies: the protobuf bytes of `HttpReq.getData()`. Responses: the protobuf type asked for.
 */
class ProtoConverterFactory private constructor() : Converter.Factory() {

    override fun requestBodyConverter(type: Type, parameterAnnotations: Array<Annotation>, methodAnnotations: Array<Annotation>,
                                      retrofit: Retrofit): Converter<*, RequestBody>? {
        if (!HttpReq::class.java.isAssignableFrom(getRawType(type))) return null
        // A getData() result that is not a MessageLite fails this cast when the request body is
        // built.
        return Converter<HttpReq<*>, RequestBody> { (it.getData() as MessageLite).toByteArray().toRequestBody(MEDIA_TYPE) }
    }

    override fun responseBodyConverter(type: Type, annotations: Array<Annotation>, retrofit: Retrofit): Converter<ResponseBody, *>? {
        // Only a concrete Class implementing MessageLite matches; parameterized or wildcard types
        // are declined.
        if (type !is Class<*> || !MessageLite::class.java.isAssignableFrom(type)) return null
        // Reads the static parser() of the generated message class by reflection (null receiver),
        // once per converter, then reuses it for each response.
        val parser = type.getMethod("parser").invoke(null) as Parser<*>
        return Converter<ResponseBody, Any> { body -> body.use { parser.parseFrom(it.byteStream()) } }
    }

    companion object {
        private val MEDIA_TYPE = "application/x-protobuf".toMediaType()

        fun create() = ProtoConverterFactory()
    }
}
