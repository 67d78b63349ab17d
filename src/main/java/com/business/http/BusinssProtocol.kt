package com.business.http

import com.obdavex.biz.pb.FYPB
import com.tools.http.HttpReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The user calls on the biz host. The updates and logout act on the device's logged-in user.
 */
interface BusinssProtocol {

    @POST("user/detail")
    fun detail(@Body req: HttpReq<FYPB.C_USER_DETAIL>): Observable<FYPB.FY_CLIENT>

    @POST("user/updateToken")
    fun updateToken(@Body req: HttpReq<FYPB.C_UPDATE_TOKEN>): Observable<FYPB.FY_CLIENT>

    // data: {"icon": url}
    @POST("user/updateIcon")
    fun updateIcon(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    // data: {"gender": 1 man, 2 woman, 3 secret}
    @POST("user/updateGender")
    fun updateGender(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    // data: {"birthday": milliseconds}
    @POST("user/updateBirthday")
    fun updateBirthday(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    // data: {"nickName": name}
    @POST("user/updateNickName")
    fun updateNickName(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    @POST("user/logout")
    fun logout(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>
}
