/*
 * Shows the signed-in user's profile (avatar, nickname, sex, birthday) and lets the user edit it
 * or log out. Starting values come from an AccountInfo read in initView and onResume. Every edit
 * goes through MineInfoPresenterImpl, and its result comes back through a MineInfoContract.View
 * callback. Each success callback writes the new value into AccountInfo, rebinds the row,
 * publishes a UserInfoChangeEvent and shows a toast. Changing the avatar is a chain: ImagePicker
 * result, then onActivityResult, then cropImage uploads the file, then uploadImageSucc asks the
 * presenter to set that URL as the icon, and finally updateUsreIconSucc saves it and deletes the
 * camera folder.
 */
package com.business.ui.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.business.R
import com.business.ui.mine.presenter.MineInfoContract
import com.business.ui.mine.presenter.MineInfoPresenterImpl
import com.common.ExtendClass
import com.common.account.AccountInfo
import com.common.event.UserInfoChangeEvent
import com.facebook.drawee.view.SimpleDraweeView
import com.github.dhaval2404.imagepicker.ImagePicker
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.tools.BaseActivity
import com.tools.BaseApp
import com.tools.event.EventBus
import com.tools.log.core.utils.TimeUtils
import com.ui.widget.AppDialog
import com.ui.widget.SettingItemView
import com.ui.widget.toolsbar.CustomToolbar
import java.io.File
import java.util.Calendar

@Route(path = "/bus/mine/settings/mine_info")
class MineInfoActivity(override var mLayoutId: Int = R.layout.bus_activity_mine_mine_info) : BaseActivity(),
    MineInfoContract.View {

    /**
     * Built once by createAccountInfo on first access and reused afterwards. That way the values
     * written by putAvatar, putSex and putBirthday are the same ones that onResume reads later.
     */
    private val mAccountInfo: AccountInfo by lazy {
        createAccountInfo()
    }

    /**
     * Created on first use, so no presenter exists until an edit, an upload or a logout calls it.
     */
    private val mPresenterImpl by lazy {
        MineInfoPresenterImpl(this, this, lifecycle())
    }

    /**
     * Both the camera and the gallery start ImagePicker with this code, so onActivityResult
     * handles the two sources in one branch.
     */
    private val TOOL_IMAGEPICKER_REQUESTCODE = 102//选择图片请求码
    private val GET_PERMISSIONS_REQUEST_CAMERA_CODE = 101 //拍照权限
    /**
     * Set only by takePhoto and removed by deleteCropTempImage once the icon update succeeds. It
     * stays null when the image came from the gallery.
     */
    private var mImageTempFile: File? = null//拍照后，保存的临时文件夹
    /**
     * Holds the last picked image; only its path is uploaded.
     */
    private var mCropImageTempUri: Uri? = null
    /**
     * Kept so that showErrMsg or uploadImageSucc can dismiss it. It is null until the first
     * upload.
     */
    private var mLoadingDialog: AppDialog? = null

    override fun initData() {

    }

    override fun initView() {
        findViewById<CustomToolbar>(R.id.custom_toolbar)
            .run {
                setBackIcon(R.drawable.common_icon_black_back) {
                    finish()
                }
                showCenterTitle(getString(R.string.user_info))
            }

        val sivBirthday = findViewById<SettingItemView>(R.id.siv_birthday)
        sivBirthday.findViewById<View>(R.id.view_line).visibility = View.GONE

        findViewById<LinearLayout>(R.id.ll_avatar).setOnClickListener {
            val data = arrayListOf(
                getString(R.string.photograph),
                getString(R.string.select_from_album),
                getString(R.string.cancel)
            )
            // The index follows the list order: 0 is the camera, 1 the album, and anything else
            // (2, cancel) closes the dialog. If checkCamera has to request permissions, the photo
            // is taken later from onRequestPermissionsResult.
            AppDialog.showBottomListView(this,
                this, data) { dialog, index, _ ->
                when (index) {
                    0 -> {
                        if (checkCamera()) {
                            takePhoto()
                        }
                    }
                    1 -> {
                        selectPhoto()
                    }
                    else -> {
                        dialog.dismiss()
                    }
                }
            }
        }

        findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(mAccountInfo.avatar)

        // Starts as "man", so any value other than 2 or 3 (for example 0) is also shown as man.
        // updateUsreGenderSucc uses the same mapping.
        var sexName = getString(R.string.man)
        when (mAccountInfo.sex) {
            1 -> {
                sexName = getString(R.string.man)
            }
            2 -> {
                sexName = getString(R.string.woman)
            }
            3 -> {
                sexName = getString(R.string.secrecy)
            }
        }

        findViewById<SettingItemView>(R.id.siv_sex)
            .setData(getString(R.string.sex), sexName) {
                changeSex()
            }

        // The stored birthday is a millisecond value, formatted with the pattern yyyy/MM/dd.
        findViewById<SettingItemView>(R.id.siv_birthday)
            .setData(
                getString(R.string.birthday),
                TimeUtils.format(mAccountInfo.birthday, "yyyy/MM/dd")
            ) {
                showBirthdayPicker()
            }

        // Logout runs only after the user confirms. The presenter then reports back through
        // logoutSuccess.
        findViewById<Button>(R.id.btn_logout).setOnClickListener {
            AppDialog.show(this, this) {
                message(text = context.getString(R.string.logout_confirm))
                positiveButton(text = context.getString(R.string.logout), click = { mPresenterImpl.logout() })
            }
        }
    }

    override fun showData(data: Any?, type: Int) {

    }

    override fun onResume() {
        super.onResume()

        // Bound in onResume rather than initView, so the row re-reads the nickname on return from
        // NickNameActivity.
        findViewById<SettingItemView>(R.id.siv_nickname)
            .setData(getString(R.string.nickname), mAccountInfo.nickName) {
                // Started from the application context, which has no task of its own, so
                // FLAG_ACTIVITY_NEW_TASK is needed.
                val nickNameActivityIntent = Intent(BaseApp.application, NickNameActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                BaseApp.application.startActivity(nickNameActivityIntent)
            }
    }

    private fun changeSex() {
        val data = arrayListOf(
            "男", "女", "保密", "取消"
        )
        // A chosen index maps to gender code index + 1 (0 → 1, 1 → 2, 2 → 3), matching the display
        // mapping in initView. Index 3 only dismisses the dialog.
        AppDialog.showBottomListView(this,
            this,
            data) { dialog, index, _ ->
            when (index) {
                0 -> {
                    mPresenterImpl.updateUsreGender(1)
                }
                1 -> {
                    mPresenterImpl.updateUsreGender(2)
                }
                2 -> {
                    mPresenterImpl.updateUsreGender(3)
                }
                3 -> {
                    dialog.dismiss()
                }
            }
        }
    }

    override fun showErrMsg(msg: String?) {
        // Does nothing when no upload has created a loading dialog.
        mLoadingDialog?.dismiss()
        ExtendClass.toast(this, msg)
    }

    override fun showEmpty() {

    }

    /**
     * Second step of the avatar chain: the uploaded file's URL is now saved as the user's icon.
     */
    override fun uploadImageSucc(url: String) {
        mLoadingDialog?.dismiss()
        mPresenterImpl.updateUsreIcon(url)
    }

    override fun updateUsreIconSucc(icon: String) {
        // The new icon is saved to AccountInfo before the view is refreshed. The empty-string
        // event tells listeners that user info has changed.
        mAccountInfo.putAvatar(icon)
        findViewById<SimpleDraweeView>(R.id.sdv_avatar).setImageURI(icon)
        EventBus.publishEvent(UserInfoChangeEvent(""))
        ExtendClass.toast(this, "设置成功")
        // After a gallery pick, mImageTempFile is null, so nothing is deleted.
        deleteCropTempImage()
    }

    override fun updateUsreGenderSucc(gender: Int) {
        // The row is rebuilt with a fresh click handler, which keeps changeSex reachable after the
        // update.
        mAccountInfo.putSex(gender)
        var sexName = getString(R.string.man)
        when (gender) {
            1 -> {
                sexName = getString(R.string.man)
            }
            2 -> {
                sexName = getString(R.string.woman)
            }
            3 -> {
                sexName = getString(R.string.secrecy)
            }
        }
        findViewById<SettingItemView>(R.id.siv_sex)
            .setData(getString(R.string.sex), sexName) {
                changeSex()
            }
        EventBus.publishEvent(UserInfoChangeEvent(""))
        ExtendClass.toast(this, "设置成功")
    }

    override fun updateUsreBirthdaySucc(birthday: Long) {
        // The value is the Date's epoch milliseconds, as passed by the picker callback in
        // showBirthdayPicker.
        mAccountInfo.putBirthday(birthday)
        findViewById<SettingItemView>(R.id.siv_birthday)
            .setData(
                getString(R.string.birthday),
                TimeUtils.format(birthday, "yyyy/MM/dd")
            ) {
                showBirthdayPicker()
            }
        EventBus.publishEvent(UserInfoChangeEvent(""))
        ExtendClass.toast(this, "设置成功")
    }

    /**
     * 选择头像，只能从相册获取图片
     */
    fun selectPhoto() {
        // Gallery pick with cropping, limited to PNG/JPEG and scaled to at most 1080x1920. The
        // result arrives in onActivityResult under request code 102.
        ImagePicker.with(this)
            .crop()               //Crop image
            .galleryOnly()
            .galleryMimeTypes(  //Exclude gif images
                mimeTypes = arrayOf(
                    "image/png",
                    "image/jpg",
                    "image/jpeg"
                )
            )
            .maxResultSize(1080, 1920)
            .start(TOOL_IMAGEPICKER_REQUESTCODE)
    }

    /**
     * 请选择日期：出生日期
     */
    private fun showBirthdayPicker() {
        // selectedDate is both the initial date and the end of the range, so future days cannot be
        // picked. The range runs from 1 January 1900 (Calendar months are 0-based) to now.
        val selectedDate = Calendar.getInstance()
        val startDate = Calendar.getInstance()
        startDate.set(1900, 0, 1)
        val endDate = selectedDate
        // The picker only sends the chosen date to the presenter. The row changes when
        // updateUsreBirthdaySucc comes back.
        val pvTime = TimePickerBuilder(this
        ) { date, _ ->
            //选中事件回调
            mPresenterImpl.updateUsreBirthday(date.time)
        }
            .setType(booleanArrayOf(true, true, true, false, false, false))// 只显示年月日
            .setCancelText("取消")//取消按钮文字
            .setSubmitText("确认")//确认按钮文字
            .setTitleSize(20)//标题文字大小
            .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
            .isCyclic(true)//是否循环滚动
            .setTitleColor(Color.BLACK)//标题文字颜色
            .setSubmitColor(Color.BLUE)//确定按钮文字颜色
            .setCancelColor(Color.BLUE)//取消按钮文字颜色
            .setTitleBgColor(Color.WHITE)//标题背景颜色
            .setBgColor(Color.WHITE)//滚轮背景颜色
            .setDate(selectedDate)// 如果不设置的话，默认是系统时间
            .setRangDate(startDate, endDate)//起始终止年月日设定
            .setLabel("年", "月", "日", "时", "分", "秒")//默认设置为年月日时分秒
            .isCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
            .isDialog(false)//是否显示为对话框样式
            .build()
        pvTime.show()
    }

    /**
     * 获取相册选择图片返回的code
     * */
    @Suppress("deprecation")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed picks (resultCode other than RESULT_OK) are ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == TOOL_IMAGEPICKER_REQUESTCODE) {
            val uri = data?.data
            // Asserted non-null; an OK result without data would throw here.
            cropImage(uri!!)
        }
    }

    /**
     * 检测拍照权限-回调方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    override fun onRequestPermissionsResult(requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == GET_PERMISSIONS_REQUEST_CAMERA_CODE) {
            // All three permissions are checked again instead of reading grantResults, so denying
            // any one of them shows the error toast. Below API 23, checkCamera never requests
            // permissions, so this branch does nothing there.
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                ) {
                    takePhoto()
                } else {
                    ExtendClass.toast(this, getString(R.string.bus_me_permission_req_error))
                }
            }
        }
    }

    /**
     * 拍照，需要做好权限校验
     * */
    fun takePhoto() {
        // The camera output goes into a folder named after the package, under the app's external
        // DCIM directory. That folder is deleted again after a successful icon update.
        mImageTempFile = File(
            getExternalFilesDir(Environment.DIRECTORY_DCIM),
            packageName
        )
        ImagePicker.with(this)
            .cameraOnly()
            .saveDir(mImageTempFile!!)
            .crop()
            .maxResultSize(1080, 1920)
            .start(TOOL_IMAGEPICKER_REQUESTCODE)
    }

    /**
     * 检测拍照权限
     *
     * @return true：有权限
     */
    fun checkCamera(): Boolean {
        var canUseCamera = true
        // Below API 23 permissions are granted at install time, so the method returns true.
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
            ) {
                requestPermissions(
                    arrayOf(Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE),
                    GET_PERMISSIONS_REQUEST_CAMERA_CODE)
                // Returns false so the caller does not start the camera now. takePhoto runs later
                // from onRequestPermissionsResult if everything was granted.
                canUseCamera = false
            }
        }
        return canUseCamera
    }

    /**
     * 记录裁剪后的图片并上传
     */
    private fun cropImage(uriSource: Uri) {
        mCropImageTempUri = uriSource
        mLoadingDialog = AppDialog.showLoadingView(this, this)
        // Only the Uri's path is sent; a Uri without a path makes the assertion throw after the
        // loading dialog is already shown.
        mPresenterImpl.uploadImage(mCropImageTempUri?.path!!)
    }

    private fun deleteCropTempImage() {
        if (mImageTempFile?.exists() == true) {
            mImageTempFile?.deleteRecursively()
        }
    }

    override fun logoutSuccess() {
        // The application is told about the logout with an empty string, then this screen closes.
        BaseApp.application.onUserLogout("")
        finish()
    }
}
