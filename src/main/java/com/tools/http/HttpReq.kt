package com.tools.http

/**
 * A request whose data goes out as the body (a protobuf message for the protobuf protocols).
 */
abstract class HttpReq<T> {
    abstract fun getData(): T
}
