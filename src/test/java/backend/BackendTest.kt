/*
 * Checks an upload round trip against the local backend. A multipart POST to upload/api/upload
 * answers JSON whose data holds the stored path. That path fetched under file/ returns the same
 * bytes, and an unknown file name answers 404.
 */
package backend

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class BackendTest {

    @Test
    fun uploadedImageIsServedFromTheFileHost() {
        // The base URL ends in "/", so the paths below are appended without a leading slash.
        val base = Backend.start()
        val png = byteArrayOf(-119, 80, 78, 71, 1, 2, 3)
        val body = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("file", "a.png", png.toRequestBody("image/png".toMediaType())).build()
        val client = OkHttpClient()
        // execute blocks the calling thread. The body is read once as a string and parsed twice
        // below.
        val answer = client.newCall(Request.Builder().url(base + "upload/api/upload").post(body).build()).execute().body!!.string()
        val path = JSONObject(answer).getString("data")
        assertEquals(200, JSONObject(answer).getInt("code"))
        // A host ending in "/" plus a path starting with "/" gives "//": the path is normalised.
        val file = client.newCall(Request.Builder().url("${base}file//$path").build()).execute()
        assertArrayEquals(png, file.body!!.bytes())
        assertEquals(404, client.newCall(Request.Builder().url("${base}file/none.png").build()).execute().code)
    }
}
