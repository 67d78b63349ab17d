/*
 * Turns each Presenter request into a biz-host call whose data ReqCreator builds, and hands the
 * parsed answer to the view. Every call goes through request, which binds the result to life and
 * sends failures to showErrMsg. Null answers become empty lists for the list calls, and the score
 * and uid calls drop them.
 */
package com.bridalio.ui.room.presenter

import android.content.Context
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.bridalio.http.BusinessProtocol
import com.bridalio.ui.room.model.GiftBean
import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.RoomBean
import com.business.http.ReqCreator
import com.common.http.BaseHttpUtils
import com.common.http.BaseRespBean
import com.obdavex.biz.pb.FYPB
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

/**
 * The room's server calls. Results stop arriving once the given lifecycle is destroyed.
 */
class RoomPresenterImpl(private val mView: RoomContract.View, context: Context, lifecycle: Lifecycle) :
    RoomContract.Presenter {

    /** DESTROY once the lifecycle is destroyed: what BaseHttpUtils binds results to. */
    private val life: Observable<ActivityEvent> = BehaviorSubject.create<ActivityEvent>().also { subject ->
        lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) subject.onNext(ActivityEvent.DESTROY)
        })
    }

    /**
     * A getter, so the service is looked up again on every call rather than held.
     */
    private val protocol get() = BaseHttpUtils.getBizMethod(BusinessProtocol::class.java)

    /**
     * T is the class the answer's data is parsed into; success takes T?, so each caller decides
     * what a null answer means.
     */
    private fun <T> request(clazz: Class<T>, ob: Observable<FYPB.FY_CLIENT>, success: (T?) -> Unit) {
        BaseHttpUtils.getResultForActivity(clazz, ob, life, success, { mView.showErrMsg(it.message) })
    }

    override fun getRoomInfo(roomNum: String) =
        request(RoomBean::class.java, protocol.getRoomInfo(ReqCreator.req("roomNum" to roomNum))) {
            // A null room shows the empty view; otherwise showData gets the room with 0 as its
            // second argument.
            if (it == null) mView.showEmpty() else mView.showData(it, 0)
        }

    override fun getGiftList() = request(Array<GiftBean>::class.java, protocol.getGiftList(ReqCreator.req())) {
        // A null array gives an empty list, so the view always receives a list.
        mView.getGiftListSuccess(ArrayList(it?.toList() ?: emptyList()))
    }

    override fun getHotLiveList() = request(Array<HotlLiveBean>::class.java, protocol.getHotLiveList(ReqCreator.req())) {
        mView.getHotLiveList(ArrayList(it?.toList() ?: emptyList()))
    }

    override fun operSubscribe(anchorUid: Long, operation: Int) = request(BaseRespBean::class.java,
        protocol.operSubscribe(ReqCreator.req("anchorUid" to anchorUid, "operation" to operation))) {
        // Echoes the requested operation; nothing is read from the answer.
        mView.operSubscribeSuccess(operation)
    }

    override fun sentGift(anchorUid: Long, giftId: Long, count: Int, roomNum: String) = request(Int::class.java,
        protocol.sentGift(ReqCreator.req("anchorUid" to anchorUid, "giftId" to giftId, "count" to count, "roomNum" to roomNum))) {
        // A null score skips sentGiftSuccess.
        it?.let { score -> mView.sentGiftSuccess(score) }
    }

    override fun reportRoom(roomNum: String, anchorUid: Long, type: Int) = request(BaseRespBean::class.java,
        protocol.reportRoom(ReqCreator.req("roomNum" to roomNum, "anchorUid" to anchorUid, "type" to type))) {
        mView.reportRoomNumSuccess()
    }

    override fun getTargetUid(md5Uid: String) = request(Long::class.java, protocol.getTargetUid(ReqCreator.req("uid" to md5Uid))) {
        // The server maps the MD5 of a uid back to that uid; a null answer skips the callback.
        it?.let { uid -> mView.getTargetUidSuccess(uid) }
    }
}
