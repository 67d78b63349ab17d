package com.business.ui.mine

import android.content.Intent
import android.graphics.Typeface
import android.os.Build
import android.view.View

import androidx.core.content.ContextCompat

import com.alibaba.android.arouter.launcher.ARouter
import com.business.R
import com.common.PushSysMsgManagers
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.arouter.FYDialogHelper
import com.common.event.LoginSuccessEvent
import com.common.event.LogoutEvent
import com.common.event.UserInfoChangeEvent
import com.common.http.EndpointConfigManager
import com.common.message.manage.AdviseNumEvent
import com.common.message.manage.NoticeMsgSocketEvent
import com.tools.BaseApp
import com.tools.BaseFragment
import com.tools.event.EventBus
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle

import io.reactivex.android.schedulers.AndroidSchedulers

import kotlinx.android.synthetic.main.bus_fragment_mine.*

class MineFragment(override var mLayoutId: Int = R.layout.bus_fragment_mine,
                   override val fragmentName: String = "bus - MineFragment") : BaseFragment() {

    override fun initData() {
        if (AccountManager.hasLoginAccount()) {
            val loginAccount = AccountManager.getLoginAccount(AccountInfo::class.java)
            iv_head.setImageURI(loginAccount.avatar)
            tv_name.text = loginAccount.nickName
            // Level and score share one font loaded from the assets, and it is reloaded each time
            // this method runs.
            val typeface = Typeface.createFromAsset(BaseApp.application.assets, "fonts/db.otf")
            tv_level.typeface = typeface
            tv_integral.typeface = typeface
            tv_level.text = loginAccount.getGrowDtoName()
            tv_integral.text = loginAccount.getScore().toString()
            // An account flagged as both anchor and super admin shows only the anchor label,
            // because anchor is checked first.
            if (AccountManager.isAnchor) {
                tv_anchor.visibility = View.VISIBLE
                tv_anchor.text = getString(R.string.anchor)
            } else if (AccountManager.isSuperAdmin) {
                tv_anchor.visibility = View.VISIBLE
                tv_anchor.text = getString(R.string.super_tube)
            } else {
                tv_anchor.visibility = View.GONE
            }
        } else {
            // Placeholders for the logged-out state; the name row doubles as the login prompt.
            tv_name.text = getString(R.string.login_or_register)
            tv_level.text = "-"
            tv_integral.text = "-"
            // Resets the head image so a previous account's avatar does not stay visible after
            // logout.
            iv_head.setActualImageResource(0)
            tv_anchor.visibility = View.GONE
        }
    }

    // Re-reads the account on every resume, so changes made on other screens show up even when no
    // event reached this fragment.
    override fun onResume() {
        super.onResume()
        initData()
    }

    override fun initView() {
        // Skipped when the fragment is not attached, since getColor needs a Context.
        activity?.let {
            // Light status-bar icons need API 23 or later, so older versions get the translucent
            // c27000000 background instead of white.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                v_statusbar.setBackgroundColor(ContextCompat.getColor(it, R.color.white))
            } else {
                v_statusbar.setBackgroundColor(ContextCompat.getColor(it, R.color.c27000000))
            }
        }
        // Entries other than settings and share require a logged-in account
        layout_mine_chat.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/contact/chat_msg").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        layout_mine_msg.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/mine/msg").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        layout_mine_settings.setOnClickListener {
            ARouter.getInstance().build("/bus/mine/settings").navigation()
        }
        ll_head.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/mine/settings/mine_info").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        rl_level.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/mine/level").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        rl_integral.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/mine/integral").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        layout_mine_advice.setOnClickListener {
            if (AccountManager.hasLoginAccount()) {
                ARouter.getInstance().build("/bus/mine/adviseList").navigation()
            } else {
                FYDialogHelper.showLoginDialog(activity, this@MineFragment)
            }
        }
        // Sharing, like settings, works without a login.
        layout_mine_share.setOnClickListener {
            val share = Intent(Intent.ACTION_SEND)
            share.type = "text/plain"
            val extraText = "观看高清无广告赛事直播，推荐你使用7LiveAPP，点击下载: ${EndpointConfigManager.getDownloadUrl()}"
            share.putExtra(Intent.EXTRA_TEXT, extraText)
            // The chooser title reuses the share text, which ends with the download URL from
            // EndpointConfigManager.
            startActivity(Intent.createChooser(share, extraText))
        }
        // Each subscription is bound to the fragment lifecycle so it is disposed with it, and it
        // is observed on the main thread because the handlers touch views.
        EventBus.getFlowable(UserInfoChangeEvent::class.java)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    initData()
                }

        EventBus.getFlowable(NoticeMsgSocketEvent::class.java)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    checkRedDot()
                }

        EventBus.getFlowable(LoginSuccessEvent::class.java)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    initData()
                }
        EventBus.getFlowable(LogoutEvent::class.java)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    initData()
                }
        EventBus.getFlowable(AdviseNumEvent::class.java)
                .bindToLifecycle(this)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    checkRedDot()
                }
    }

    // When logged out, both dots stay hidden whatever the unread flags in PushSysMsgManagers hold.
    private fun checkRedDot() {
        if (AccountManager.hasLoginAccount()) {
            if (PushSysMsgManagers.isHaveUnReadMsg) {
                tv_msg_count.visibility = View.VISIBLE
            } else {
                tv_msg_count.visibility = View.GONE
            }
            if (PushSysMsgManagers.isHaveUnreadAdvise) {
                tv_advise_count.visibility = View.VISIBLE
            } else {
                tv_advise_count.visibility = View.GONE
            }
        } else {
            tv_msg_count.visibility = View.GONE
            tv_advise_count.visibility = View.GONE
        }
    }

}
