/*
 * Collects a nickname, a captcha answer and an optional avatar, then registers by passing them to
 * RegisterPresenterImpl together with the phone, SMS code, password and country code read from
 * intent extras. The avatar comes from the camera (after a permission check) or the gallery
 * through ImagePicker. Both routes share one request code, so onActivityResult hands the cropped
 * URI to cropImage, which shows a loading dialog and uploads it. showUploadSuccess keeps the
 * returned cloud path in mUploadUrl, and register sends that path. A LoginSuccessEvent closes the
 * screen.
 */
package com.obdavex.zhibo.ui.login

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.text.TextUtils

import com.common.ExtendClass
import com.common.bean.UserInfoBean
import com.common.event.LoginSuccessEvent
import com.common.http.BaseHttpUtils
import com.common.http.EndpointConfigManager
import com.obdavex.zhibo.R
import com.obdavex.zhibo.ui.login.presenter.RegisterContract
import com.obdavex.zhibo.ui.login.presenter.RegisterPresenterImpl
import com.github.dhaval2404.imagepicker.ImagePicker
import com.tools.BaseActivity
import com.tools.event.EventBus
import com.tools.tools.CustomCoinNameFilter
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.ui.widget.AppDialog

import framework.telegram.business.AccountConstant

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.activity_complete_info.*

import java.io.File

class RegisterActivity(override var mLayoutId: Int = R.layout.activity_complete_info) : BaseActivity(), RegisterContract.View {

    private val mPresenterImpl: RegisterPresenterImpl by lazy { RegisterPresenterImpl(this,this,lifecycle()) }
    private val GET_PERMISSIONS_REQUEST_CAMERA_CODE = 101
    private val TOOL_IMAGEPICKER_REQUESTCODE = 102
    /**
     * Stays empty until an upload succeeds, so registering without an avatar sends an empty
     * string.
     */
    private var mUploadUrl = ""
    /**
     * Only takePhoto sets this; after a gallery pick it stays null and deleteCropTempImage does
     * nothing.
     */
    private var mImageTempFile: File? = null
    /**
     * A missing extra becomes an empty string rather than null.
     */
    private val mPassword by lazy { intent.getStringExtra("password") ?: ""}
    private val mSmsCode by lazy { intent.getStringExtra("smsCode") ?: ""}
    private val mPhone by lazy { intent.getStringExtra("phone") ?: ""}
    private val mCountryCode by lazy { intent.getStringExtra("countryCode") ?: ""}
    /**
     * Each flag is true while its field is non-empty; setSaveBtn combines them.
     */
    private var mNicknameOK = false
    private var mKaptchaOk = false
    private var mCropImageTempUri: Uri? = null
    private var mLoadingDialog: AppDialog? = null

    override fun initView() {
        // The button stays enabled until a text watcher first calls setSaveBtn. A click before any
        // typing is still caught by the empty-nickname check in initData.
        tv_save_info.isEnabled = true
        eet_nickname.et.filters = arrayOf(CustomCoinNameFilter(20))
        eet_nickname.initEasyEditText(canDelete = true,checkVisibility = false,checkBox = false,showPassword = null,textWatcher = {
            mNicknameOK = it.isNotEmpty()
            setSaveBtn()
        })
        edit_kaptcha.initEasyEditText(canDelete = false,checkVisibility = false,checkBox = false,showPassword = null,textWatcher = {
            mKaptchaOk = it.isNotEmpty()
            setSaveBtn()
        })
        img_kaptcha.setOnClickListener {
            getKaptchaCode()
        }


        iv_head.setOnClickListener {
            var list = arrayListOf(getString(R.string.photograph),
                getString(R.string.select_from_album),
                getString(R.string.cancel))
            // 0: take a photo, 1: pick from the album
            AppDialog.showBottomListView(this, this, list) { _, index, _ ->
                when (index) {
                    // When checkCamera returns false it has already requested permissions, and
                    // onRequestPermissionsResult calls takePhoto once all three are granted.
                    0 -> if (checkCamera()) takePhoto()
                    1 -> selectPhoto()
                }
            }
        }

        //用来接受登陆成功信息，finish注册中的activity
        EventBus.getFlowable(LoginSuccessEvent::class.java).bindToLifecycle(this).observeOn(
            AndroidSchedulers.mainThread()).subscribe {
          // bindToLifecycle ends this subscription along with the activity, so the event cannot
          // finish a destroyed screen.
          finish()
        }
        // Loads the first captcha image as soon as the view is set up.
        getKaptchaCode()
    }

    private fun setSaveBtn(){
        // The highlight style is applied only when enabling; disabling leaves the background and
        // text colour as they were.
        if (mNicknameOK && mKaptchaOk){
            tv_save_info.setBackgroundResource(R.drawable.bus_corners_trans_0f263b_25_0)
            tv_save_info.setTextColor(resources.getColor(R.color.ffb600))
            tv_save_info.isEnabled = true
        } else
            tv_save_info.isEnabled = false
    }

    private fun getKaptchaCode() {
        // The mobile parameter ties the captcha to the phone. The nanoTime value makes every URL
        // different, so each tap fetches a new image instead of a cached one, e.g. loginHost +
        // "/api/kaptcha?mobile=" + phone + "&t=" + nanoTime.
        img_kaptcha.setImageURI(BaseHttpUtils.loginHost + "/api/kaptcha?mobile=" + mPhone + "&t=" + System.nanoTime())
    }

    override fun initData() {
        tv_save_info.setOnClickListener {
            // A nickname of only spaces trims to empty and is rejected with a toast; the captcha
            // text is sent unchecked.
            var nick_name = eet_nickname.et.text.toString().trim()
            if (TextUtils.isEmpty(nick_name)){
                ExtendClass.toast(this, getString(R.string.nicknames_cannot_be_empty))
                return@setOnClickListener
            }
            var edit_kaptcha = edit_kaptcha.et.text.toString().trim()

            AccountConstant.setData(mPhone)
            mPresenterImpl.register(mCountryCode, mPhone, mSmsCode, mPassword,edit_kaptcha,nick_name,mUploadUrl)
        }
    }

    override fun showRegisterSuccess(userInfoBean: UserInfoBean?) {
        ExtendClass.toast(this, "注册成功")
    }

    /**
     * Dismisses the loader started in cropImage, then shows the uploaded image as the static base
     * URL plus the returned path.
     */
    override fun showUploadSuccess(cloudPath : String) {
        mLoadingDialog?.dismiss()
        mUploadUrl = cloudPath
        //上传之后的
        iv_head.setImageURI(EndpointConfigManager.getStaUrl()+mUploadUrl)
        deleteCropTempImage()
    }

    override fun showData(data: Any?, type: Int) {
    }

    override fun showEmpty() {
    }

    /**
     * Upload and register failures both land here, so the loading dialog is closed on error too.
     */
    override fun showErrMsg(msg: String?) {
        mLoadingDialog?.dismiss()
        ExtendClass.toast(this, msg)
    }

    fun selectPhoto(){
        ImagePicker.with(this)
            .crop()
            .galleryOnly()
            .galleryMimeTypes(mimeTypes = arrayOf("image/png", "image/jpg","image/jpeg"))
            .maxResultSize(1080, 1920)
            .start(TOOL_IMAGEPICKER_REQUESTCODE)
    }

    /**
     * ImagePicker has already cropped the image, so this only uploads the file path of the URI;
     * the !! throws if the URI has no path.
     */
    private fun cropImage(uriSource: Uri){
        mCropImageTempUri = uriSource
        mLoadingDialog = AppDialog.showLoadingView(this, this)
        mPresenterImpl.uploadImage(mCropImageTempUri?.path!!)
    }

    private fun deleteCropTempImage() {
        // mImageTempFile is the directory given to ImagePicker as saveDir, hence
        // deleteRecursively.
        if(mImageTempFile != null && mImageTempFile!!.exists()) {
            mImageTempFile!!.deleteRecursively()
        }
    }


    fun checkCamera(): Boolean {
        // Below API 23 permissions are granted at install time, so the method returns true.
        if(Build.VERSION.SDK_INT >= 23) {
            if(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || checkSelfPermission(
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE), GET_PERMISSIONS_REQUEST_CAMERA_CODE)
                return false
            }
        }
        return true
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera and gallery both start with TOOL_IMAGEPICKER_REQUESTCODE, so either result
        // reaches cropImage; a missing data URI throws at the !!.
        if (resultCode == Activity.RESULT_OK && requestCode == TOOL_IMAGEPICKER_REQUESTCODE) {
           var uri = data?.data
            cropImage(uri!!)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Re-reads all three permissions instead of using grantResults; takePhoto runs only if
        // every one is granted, otherwise a toast is shown.
        if(requestCode == GET_PERMISSIONS_REQUEST_CAMERA_CODE && Build.VERSION.SDK_INT >= 23) {
            if(checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                takePhoto()
            } else {
                ExtendClass.toast(this, getString(R.string.bus_me_permission_req_error))
            }
        }
    }

    fun takePhoto(){
        // The directory is named after the package and sits inside the app's external DCIM folder.
        mImageTempFile = File(getExternalFilesDir(Environment.DIRECTORY_DCIM), packageName)
        ImagePicker.with(this)
            .cameraOnly()
            .saveDir(mImageTempFile!!)
            .crop()
            .maxResultSize(1080, 1920)
            .start(TOOL_IMAGEPICKER_REQUESTCODE)
    }
}
