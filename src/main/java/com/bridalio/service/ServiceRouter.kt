package com.bridalio.service

import com.bridalio.http.BusinessProtocol
import com.business.http.ReqCreator
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.http.BaseHttpUtils

/**
 * Services the room pages share.
 */
object ServiceRouter {

    val buinessService = BuinessService()

    /**
     * The login user's reserved match ids, fetched from the server once and kept until
     * clearReservationListCache or until another account logs in.
     */
    class BuinessService {
        private var reservations: Set<Long>? = null
        private var reservationsUid = 0L

        private fun cached(): Set<Long>? =
            reservations?.takeIf { reservationsUid == AccountManager.getLoginAccount(AccountInfo::class.java).getUserId() }

        fun isReservationFast(id: Long): Boolean = cached()?.contains(id) == true

        /** Answers from the cache, else fetches the list first; a failed fetch does not answer. */
        fun isReservation(id: Long, callback: (Boolean) -> Unit) {
            cached()?.let { return callback(it.contains(id)) }
            val uid = AccountManager.getLoginAccount(AccountInfo::class.java).getUserId()
            BaseHttpUtils.getResultForActivity(Array<Long>::class.java,
                BaseHttpUtils.getBizMethod(BusinessProtocol::class.java).getReservationList(ReqCreator.req()), null, {
                    reservations = it?.toSet() ?: emptySet()
                    reservationsUid = uid
                    callback(reservations!!.contains(id))
                }, { })
        }

        fun clearReservationListCache() {
            reservations = null
        }
    }
}
