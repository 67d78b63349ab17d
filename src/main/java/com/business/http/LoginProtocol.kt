package com.business.http

import com.obdavex.biz.pb.FYPB
import com.tools.http.HttpReq
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * Calls on the login host. The captcha image is a plain GET of "api/kaptcha?mobile=" on the same host.
 */
interface LoginProtocol {

    // data: {"version": the app's version name}; answers UpdateAppBean
    @POST("api/checkVersion")
    fun checkVersion(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>

    // data: countryCode, phone, smsCode, password, kaptcha, nickName, icon; answers UserInfoBean
    @POST("api/register")
    fun register(@Body req: HttpReq<FYPB.FY_CLIENT>): Observable<FYPB.FY_CLIENT>
}
