package com.bridalio.service

import com.bridalio.http.BusinessProtocol
import com.business.http.ReqCreator
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.event.LoginSuccessEvent
import com.common.http.BaseHttpUtils
import com.tools.event.EventBus

/**
 * Services the room pages share.
 */
object ServiceRouter {

    val buinessService = BuinessService()

    /**
     * The login user's reserved match ids, fetched from the server at the start, after each login
     * and again at once after clearReservationListCache, so a schedule parsed later reads them.
     */
    class BuinessService {
        private var reservations: Set<Long>? = null
        private var reservationsUid = 0L
        /** The callers waiting for the fetch under way; a clear or a login starts a new one. */
        private var loading: MutableList<(Set<Long>) -> Unit>? = null

        init {
            EventBus.getFlowable(LoginSuccessEvent::class.java).subscribe { loading = null; loadReservationList() }
        }

        private fun cached(): Set<Long>? =
            reservations?.takeIf { reservationsUid == AccountManager.getLoginAccount(AccountInfo::class.java).getUserId() }

        fun isReservationFast(id: Long): Boolean = cached()?.contains(id) == true

        /** Answers from the cache, else fetches the list first; logged out or a failed fetch does not answer. */
        fun isReservation(id: Long, callback: (Boolean) -> Unit) {
            cached()?.let { return callback(it.contains(id)) }
            loadReservationList { callback(it.contains(id)) }
        }

        /** Fetches the logged-in account's list into the cache, or joins the fetch under way; logged out it does nothing. */
        fun loadReservationList(callback: (Set<Long>) -> Unit = {}) {
            if (!AccountManager.hasLoginAccount()) return
            loading?.let { it += callback; return }
            val waiting = mutableListOf(callback).also { loading = it }
            val uid = AccountManager.getLoginAccount(AccountInfo::class.java).getUserId()
            BaseHttpUtils.getResultForActivity(Array<Long>::class.java,
                BaseHttpUtils.getBizMethod(BusinessProtocol::class.java).getReservationList(ReqCreator.req()), null, {
                    val list = it?.toSet() ?: emptySet()
                    if (loading === waiting) {
                        reservations = list
                        reservationsUid = uid
                        loading = null
                    }
                    waiting.forEach { it(list) }
                }, { if (loading === waiting) loading = null })
        }

        fun clearReservationListCache() {
            reservations = null
            loading = null
            loadReservationList()
        }
    }
}
