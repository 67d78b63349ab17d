package com.bridalio.ui.room

import com.bridalio.http.BusinessProtocol
import com.business.http.ReqCreator
import com.common.http.BaseHttpUtils

/**
 * The login user's follow state of a room's anchor, asked from the server each time.
 */
object AttentionManager {

    /** Calls back with true when followed; a failed request does not call back. */
    fun isAttention(roomNum: String, callback: (Boolean) -> Unit) {
        BaseHttpUtils.getResultForActivity(Boolean::class.java,
            BaseHttpUtils.getBizMethod(BusinessProtocol::class.java).isAttention(ReqCreator.req("roomNum" to roomNum)), null,
            { callback(it == true) }, { })
    }
}
