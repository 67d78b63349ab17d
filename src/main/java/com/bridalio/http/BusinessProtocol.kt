package com.bridalio.http

import com.obdavex.biz.pb.FYPB
import com.tools.http.HttpReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * Room, gift, follow and schedule calls. The POST calls go to the biz host with FY_CLIENT data
 * as JSON text; the GET calls go to the json host and answer JSONP wrapped in the callback key.
 */
interface BusinessProtocol {

    @GET("schedule/anchor")
    fun getAnchorSchedule(@Query("roomNum") roomNum: String, @Query("callback") callback: String, @Query("t") t: Long): Observable<String>

    @GET("room/hot")
    fun getHotLiveRoom(@Query("callback") callback: String, @Query("t") t: Long): Observable<String>

    /** data {operation: 1 reserve / 2 cancel, matchId} */
    @POST("schedule/oper")
    fun operSchedultById(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {} → the ids of the user's reserved matches */
    @POST("schedule/reservations")
    fun getReservationList(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {roomNum} → the room */
    @POST("room/info")
    fun getRoomInfo(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {} → the live rooms, most viewed first */
    @POST("room/hotList")
    fun getHotLiveList(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {anchorUid, operation: 1 follow / 2 unfollow} */
    @POST("room/follow")
    fun operSubscribe(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {roomNum} → true when the user follows the room's anchor */
    @POST("room/followState")
    fun isAttention(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {roomNum, anchorUid, type} */
    @POST("room/report")
    fun reportRoom(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {} → the gifts */
    @POST("gift/list")
    fun getGiftList(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {anchorUid, giftId, count, roomNum} → the sender's new score */
    @POST("gift/send")
    fun sentGift(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    /** data {uid: MD5 of a uid} → that uid */
    @POST("user/targetUid")
    fun getTargetUid(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>
}

