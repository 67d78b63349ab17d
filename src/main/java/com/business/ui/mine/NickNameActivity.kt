/*
 * initView fills the input from the stored account, applies CustomCoinNameFilter to it and wires
 * the save button to send the trimmed text. save rejects an empty name with a toast before any
 * request. Only the success callback writes the account, publishes the change and closes; a
 * failure toasts the server message and keeps the screen open for another try.
 */
package com.business.ui.mine

import android.widget.Button
import android.widget.EditText
import com.business.R
import com.business.http.BusinssProtocol
import com.business.http.ReqCreator
import com.common.ExtendClass
import com.common.event.UserInfoChangeEvent
import com.common.http.BaseHttpUtils
import com.common.http.BaseRespBean
import com.tools.BaseActivity
import com.tools.event.EventBus
import com.tools.tools.CustomCoinNameFilter
import com.ui.widget.toolsbar.CustomToolbar

/**
 * Edits the nickname: saved on the server, then stored in the account and announced with UserInfoChangeEvent.
 */
class NickNameActivity(override var mLayoutId: Int = R.layout.bus_activity_mine_nickname) : BaseActivity() {

    override fun initView() {
        findViewById<CustomToolbar>(R.id.custom_toolbar).run {
            // Back finishes without saving.
            setBackIcon(R.drawable.common_icon_black_back) {
                finish()
            }
            showCenterTitle(getString(R.string.nickname))
        }
        val etNickname = findViewById<EditText>(R.id.et_nickname)
        etNickname.filters = arrayOf(CustomCoinNameFilter(20))
        etNickname.setText(createAccountInfo().nickName)
        findViewById<Button>(R.id.btn_save).setOnClickListener {
            // Trimmed, so a name of only spaces counts as empty.
            save(etNickname.text.toString().trim())
        }
    }

    override fun initData() {
    }

    private fun save(nickName: String) {
        if (nickName.isEmpty()) {
            ExtendClass.toast(this, getString(R.string.nicknames_cannot_be_empty))
            return
        }
        val observable = BaseHttpUtils.getBizMethod(BusinssProtocol::class.java)
            .updateNickName(ReqCreator.req("nickName" to nickName))
        BaseHttpUtils.getResultForActivity(BaseRespBean::class.java, observable, lifecycle(), {
            // Written only on success, so a rejected name leaves the stored nickname unchanged.
            createAccountInfo().putNickName(nickName)
            // Published after the store is updated, so listeners that reread the account see the
            // new name.
            EventBus.publishEvent(UserInfoChangeEvent(""))
            ExtendClass.toast(this, "设置成功")
            finish()
        }, {
            // The screen stays open with the input intact, so the user can edit and retry.
            ExtendClass.toast(this, it.message)
        })
    }
}
