package com.business.http

import com.obdavex.biz.pb.FYPB
import com.tools.BaseApp
import com.tools.http.HttpReq
import org.json.JSONObject

object ReqCreator {

    fun checkVersion(): FYPB.FY_CLIENT =
        FYPB.FY_CLIENT.newBuilder().setData(JSONObject().put("version", BaseApp.versionName).toString()).build()

    /**
     * A request whose FY_CLIENT data is the JSON object of the given pairs.
     */
    fun req(vararg data: Pair<String, Any>): HttpReq<FYPB.FY_CLIENT> = object : HttpReq<FYPB.FY_CLIENT>() {
        override fun getData(): FYPB.FY_CLIENT = FYPB.FY_CLIENT.newBuilder().setData(JSONObject(data.toMap()).toString()).build()
    }
}
