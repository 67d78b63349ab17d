/*
 * Event whose only payload is key, a string that subscribers can match on.
 */
package com.common.event

class UserInfoChangeEvent(val key: String)
