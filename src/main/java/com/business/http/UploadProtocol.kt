package com.business.http

import com.business.http.resp.UploadRespBean
import com.common.Constants
import com.common.http.BaseHttpUtils
import com.trello.rxlifecycle3.RxLifecycle
import com.trello.rxlifecycle3.android.ActivityEvent
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import java.io.File

/**
 * Image upload on the file-upload host; the answer's data is the image's path on the file host.
 */
interface UploadProtocol {

    @Multipart
    @POST("image")
    fun uploadImage(@Part file: MultipartBody.Part): Observable<UploadRespBean>

    companion object {
        /**
         * Uploads the image file at path; onSuccess gets its path on the file host, on the main thread,
         * unless the activity of life is destroyed first.
         */
        fun upload(path: String, life: Observable<ActivityEvent>, onSuccess: (String) -> Unit, onError: (Throwable) -> Unit) {
            val file = File(path)
            val part = MultipartBody.Part.createFormData("file", file.name, file.asRequestBody("image/*".toMediaTypeOrNull()))
            BaseHttpUtils.getFileUploadMethod(UploadProtocol::class.java).uploadImage(part)
                .subscribeOn(Schedulers.io())
                .map { if (it.code != Constants.Result.RESULT_SUCCESS) throw RuntimeException(it.msg) else it.data }
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxLifecycle.bindUntilEvent(life, ActivityEvent.DESTROY))
                .subscribe({ onSuccess(it) }, { onError(it) })
        }
    }
}
