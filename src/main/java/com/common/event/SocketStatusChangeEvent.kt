/*
 * Field-less marker event; the class itself is the whole message.
 */
package com.common.event

class SocketStatusChangeEvent
