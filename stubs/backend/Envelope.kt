package backend

import com.google.gson.Gson
import com.obdavex.biz.pb.FYPB
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONArray
import org.json.JSONObject

/*
 * Part of the stand-in for the app's backend (Backend): the protobuf FY_CLIENT envelope the app's
 * protocols send and expect (JSON text in `data`), and the JSONP answer of the string protocol.
 */
object Envelope {
    /** The FY_CLIENT body's data as JSON, {} if empty. */
    fun data(req: RecordedRequest): JSONObject {
        val text = FYPB.FY_CLIENT.parseFrom(req.body.clone().readByteArray()).data
        return if (text.isEmpty()) JSONObject() else JSONObject(text)
    }

    /** Code 200; data: JSONObject / JSONArray / String as their JSON text, other objects through Gson. */
    fun ok(data: Any? = null): MockResponse = reply(200, "", when (data) {
        null -> ""
        is JSONObject, is JSONArray, is String -> data.toString()
        else -> Gson().toJson(data)
    })

    fun fail(code: Int, msg: String): MockResponse = reply(code, msg, "")

    fun jsonp(callback: String, json: String): MockResponse =
        MockResponse().setHeader("Content-Type", "application/javascript").setBody("$callback($json)")

    private fun reply(code: Int, msg: String, data: String) = MockResponse()
        .setHeader("Content-Type", "application/x-protobuf")
        .setBody(Buffer().write(FYPB.FY_CLIENT.newBuilder().setCode(code).setMsg(msg).setData(data).build().toByteArray()))
}
