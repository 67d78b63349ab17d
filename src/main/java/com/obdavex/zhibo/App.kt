/*
 * Application class. At process start it initializes the image, routing and download libraries,
 * checks the message socket service and loads the reservation list. On a user logout it clears the
 * account before notifying pages.
 */
package com.obdavex.zhibo

import com.alibaba.android.arouter.launcher.ARouter
import com.bridalio.service.ServiceRouter
import com.common.ExtendClass
import com.common.account.AccountManager
import com.common.event.LogoutEvent
import com.common.message.connect.MessageSocketService
import com.facebook.drawee.backends.pipeline.Fresco
import com.liulishuo.okdownload.OkDownloadProvider
import com.tools.BaseApp
import com.tools.download.DownloadEventHandler
import com.tools.event.EventBus

class App : BaseApp() {

    override fun onCreate() {
        super.onCreate()
        Fresco.initialize(this)
        ARouter.init(this)
        OkDownloadProvider.context = this
        DownloadEventHandler.initEvent()
        MessageSocketService.checkLastActive()
        ServiceRouter.buinessService.loadReservationList()
    }

    /**
     * Where a logout lands: the login account is cleared and the pages listening for LogoutEvent
     * return to the logged-out state.
     */
    override fun onUserLogout(tipMsg: String) {
        // Cleared before the event is published, so listeners already see no login account.
        AccountManager.clearLoginAccount()
        EventBus.publishEvent(LogoutEvent())
        if (tipMsg.isNotEmpty()) {
            ExtendClass.toast(this, tipMsg)
        }
    }
}
