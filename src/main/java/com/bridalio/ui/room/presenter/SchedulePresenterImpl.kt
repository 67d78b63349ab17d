/*
 * Backs a room's schedule tab by fetching an anchor's match schedule and a hot live-room list, and
 * by sending reservation operations for a match. Each request is built from BusinessProtocol and
 * handed to BaseHttpUtils together with the fragment lifecycle observable. Successful responses
 * are mapped from response beans into view beans before being pushed to the view. Parse and
 * request failures both end in mView.showErrMsg. A successful reservation operation clears the
 * business service's reservation list cache before the view is told.
 */
package com.bridalio.ui.room.presenter

import android.content.Context
import android.util.Log
import com.blankj.utilcode.util.GsonUtils
import com.common.http.BaseHttpUtils
import com.common.http.BaseRespBean
import com.obdavex.biz.pb.FYPB
import com.google.gson.reflect.TypeToken
import com.bridalio.http.BusinessProtocol
import com.bridalio.http.resp.MatchRespBean
import com.bridalio.http.resp.RoomRespBean
import com.bridalio.service.ServiceRouter
import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.MatchBean
import com.tools.http.HttpReq
import com.tools.log.AppLogcat
import com.tools.tools.TimeUtils
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable
import org.json.JSONArray
import org.json.JSONObject

private const val ROOM_SCHEDULE_TAG = "RoomScheduleTrace"

class SchedulePresenterImpl(mView: ScheduleContract.View, mContext: Context?, lifeObserver: Observable<FragmentEvent>?)
    : ScheduleContract.Presenter(mView,mContext,lifeObserver) {
    override fun getAnchorSchedule(roomNum: String) {
        // The key carries the room number, so roomNum "123" gives "schedule_123". It is passed
        // both to the request as its callback name and to the result handler.
        val callbackkey: String = "schedule_$roomNum"
        Log.e(ROOM_SCHEDULE_TAG, "request anchor schedule, roomNum=$roomNum, callback=$callbackkey")
        val modelOb: Observable<String> = BaseHttpUtils.getJsonPMethod(BusinessProtocol::class.java)
            .getAnchorSchedule(roomNum,callbackkey, TimeUtils.getCurrentTimeSecond())
        BaseHttpUtils.getJsonPResultForFragment(callbackkey,modelOb,lifeObserver,{
            try {
                Log.e(ROOM_SCHEDULE_TAG, "anchor schedule response, roomNum=$roomNum, dataLength=${it?.length ?: 0}")
                // A null parse result sends the view an empty list rather than an error. The
                // labeled return leaves only this lambda.
                val matchRespBean: MatchRespBean = GsonUtils.fromJson(it, MatchRespBean::class.java) ?: run {
                    Log.e(ROOM_SCHEDULE_TAG, "anchor schedule parse empty, roomNum=$roomNum")
                    mView.getAnchorScheduleSuccess(ArrayList())
                    return@getJsonPResultForFragment
                }
                val list: ArrayList<MatchBean> = ArrayList()
                for(m in matchRespBean.matches){
                    val match: MatchBean = MatchBean()
                    match.categoryId = m.categoryId
                    match.categoryName = m.categoryName
                    match.subCateId = m.subCateId
                    match.scheduleId = m.scheduleId
                    match.subCateName = m.subCateName
                    match.matchTime = m.matchTime
                    match.guestIcon = m.guestIcon
                    match.guestName = m.guestName
                    match.hostIcon = m.hostIcon
                    match.hostName = m.hostName
                    // Each match gets reservationStatus 1 when isReservationFast returns true for
                    // its scheduleId, and 2 otherwise.
                    val isSuitable: Boolean = ServiceRouter.buinessService.isReservationFast(m.scheduleId)
                    match.reservationStatus = if(isSuitable) 1 else 2
                    list.add(match)
                }
                Log.e(ROOM_SCHEDULE_TAG, "anchor schedule parse success, roomNum=$roomNum, count=${list.size}")
                mView.getAnchorScheduleSuccess(list)
            }catch (e:Exception){
                Log.e(ROOM_SCHEDULE_TAG, "anchor schedule parse exception, roomNum=$roomNum", e)
                mView.showErrMsg(e.localizedMessage)
            }
        },{
            Log.e(ROOM_SCHEDULE_TAG, "anchor schedule request exception, roomNum=$roomNum", it)
            mView.showErrMsg(it.localizedMessage)
        })
    }

    /**
     * Left empty, so nothing loads on init; data arrives only when the request methods here are
     * called.
     */
    override fun autoLoadInInit() {
    }

    override fun getHotLiveList() {
        // Unlike the schedule key, this key is fixed and does not depend on any argument.
        val key: String = "all_live_rooms"
        Log.e(ROOM_SCHEDULE_TAG, "request hot live list for schedule tab")
        val modelOb: Observable<String> = BaseHttpUtils.getJsonPMethod(BusinessProtocol::class.java)
            .getHotLiveRoom(key, TimeUtils.getCurrentTimeSecond())
        BaseHttpUtils.getJsonPResultForFragment(key,modelOb,lifeObserver,{
            try {
                Log.e(ROOM_SCHEDULE_TAG, "hot live list response, dataLength=${it?.length ?: 0}")
                // The anonymous TypeToken subclass keeps the generic List<RoomRespBean.Room> type
                // at runtime, so Gson can build a typed list.
                val typeToken:TypeToken<List<RoomRespBean.Room>> = object :TypeToken<List<RoomRespBean.Room>>(){}
                // A null body becomes an empty string, which JSONObject rejects with a
                // JSONException. That exception lands in the catch below.
                val json: JSONObject = JSONObject(it ?: "")
                val hot: JSONArray? = json.optJSONArray("hot")
                // A missing or non-array "hot" field falls back to "[]", which yields an empty
                // list and an empty view update.
                val array:String = hot?.toString()?: "[]"
                val hotList:List<RoomRespBean.Room>? = GsonUtils.fromJson(array,typeToken.type)
                val list1:List<RoomRespBean.Room> = hotList?: ArrayList()
                val list:ArrayList<HotlLiveBean> = ArrayList()
                for(r in list1){
                    val hotBean:HotlLiveBean = HotlLiveBean()
                    val anc:HotlLiveBean.Anchor = HotlLiveBean.Anchor()
                    // When a room has no anchor, anc stays a default-constructed Anchor, so
                    // hotBean.anchor is always set.
                    r.anchor?.run {
                        anc.birthday = this.birthday
                        anc.uid = this.uid
                        anc.icon = this.icon
                        anc.gender = this.gender
                        anc.userType = this.userType
                        anc.nickName = this.nickName
                    }
                    hotBean.anchor = anc
                    hotBean.title = r.title
                    hotBean.viewCount = r.viewCount
                    hotBean.categoryName = r.categoryName
                    hotBean.markType = r.markType
                    hotBean.hd = r.hd
                    hotBean.cover = r.cover
                    hotBean.notice = r.notice
                    hotBean.detail = r.detail
                    hotBean.roomNum = r.roomNum
                    list.add(hotBean)
                }
                Log.e(ROOM_SCHEDULE_TAG, "hot live list parse success, count=${list.size}")
                mView.getHotLiveList(list)
            }catch (e:Exception){
                Log.e(ROOM_SCHEDULE_TAG, "hot live list parse exception", e)
                mView.showErrMsg(e.localizedMessage)
            }
        },{
            Log.e(ROOM_SCHEDULE_TAG, "hot live list request exception", it)
            // The failure is also written through AppLogcat, with an empty string when the
            // exception has no message.
            AppLogcat.logger.e(it.localizedMessage?: "")
            mView.showErrMsg(it.localizedMessage)
        })
    }

    override fun operScheduleById(operation:Int, matchId: Long) {
        Log.e(ROOM_SCHEDULE_TAG, "request reservation operation, operation=$operation, matchId=$matchId")
        // The JSON is carried as a string inside the FY_CLIENT data field. For example, operation
        // 1 and matchId 42 produce {"operation":1,"matchId":42}.
        val moderOb:Observable<FYPB.FY_CLIENT> = BaseHttpUtils.getBizMethod(BusinessProtocol::class.java).operSchedultById(object : HttpReq<FYPB.FY_CLIENT>() {
            override fun getData(): FYPB.FY_CLIENT = FYPB.FY_CLIENT.newBuilder()
                .setData(JSONObject().put("operation", operation).put("matchId", matchId).toString()).build()
        })
        // The response is parsed as a plain BaseRespBean, and its contents are not read; reaching
        // this lambda is what counts as success.
        BaseHttpUtils.getResultForFragment(BaseRespBean::class.java,moderOb,lifeObserver,{
            Log.e(ROOM_SCHEDULE_TAG, "reservation operation response success, operation=$operation, matchId=$matchId")
            // The reservation cache is cleared before scheduleSucc runs, so anything the view does
            // in response comes after the clear.
            ServiceRouter.buinessService.clearReservationListCache()
            mView.scheduleSucc(operation)
        },{
            Log.e(ROOM_SCHEDULE_TAG, "reservation operation request exception, operation=$operation, matchId=$matchId", it)
            mView.showErrMsg(it.localizedMessage)
        })
    }


}
