/*
 * Pairs the room screen's view callbacks with the presenter requests behind them;
 * RoomPresenterImpl routes each successful answer to the matching View method, and getRoomInfo's
 * answer to showData or showEmpty.
 */
package com.bridalio.ui.room.presenter

import com.bridalio.ui.room.model.GiftBean
import com.bridalio.ui.room.model.HotlLiveBean
import com.tools.BaseView

interface RoomContract {

    /** showData gets the RoomBean of getRoomInfo. */
    interface View : BaseView {
        /**
         * Gets back the operation that was sent, 1 or 2, so the view can set the follow state.
         */
        fun operSubscribeSuccess(operation: Int)
        fun getGiftListSuccess(list: ArrayList<GiftBean>)
        fun sentGiftSuccess(score: Int)
        fun reportRoomNumSuccess()
        fun getHotLiveList(list: ArrayList<HotlLiveBean>)
        fun getTargetUidSuccess(targetId: Long)
    }

    interface Presenter {
        fun getRoomInfo(roomNum: String)
        fun getGiftList()
        fun getHotLiveList()
        /** operation 1 follows, 2 unfollows. */
        fun operSubscribe(anchorUid: Long, operation: Int)
        fun sentGift(anchorUid: Long, giftId: Long, count: Int, roomNum: String)
        fun reportRoom(roomNum: String, anchorUid: Long, type: Int)
        fun getTargetUid(md5Uid: String)
    }
}
