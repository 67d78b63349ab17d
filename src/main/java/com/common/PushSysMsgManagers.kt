package com.common

/**
 * Unread flags of the logged-in account, set when a notice or an advice reply arrives.
 */
object PushSysMsgManagers {

    @Volatile
    var isHaveUnReadMsg = false

    @Volatile
    var isHaveUnreadAdvise = false

    // A new login starts with nothing unread.
    fun refresh() {
        isHaveUnReadMsg = false
        isHaveUnreadAdvise = false
    }
}
