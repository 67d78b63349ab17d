/*
 * Runs a live-stream room screen. It reads a room number from the launching intent, asks
 * RoomPresenterImpl for room details, gifts and hot-live rooms, and gets the answers through the
 * RoomContract.View callbacks, which then set up the four-page pager, the player and its control
 * callbacks. EventBus socket events supply danmaku text, landscape gift effects and view counts
 * for this room. Join messages are sent when the room loads, when the socket connects and when
 * refresh is tapped, and a leave message is sent when the activity finishes. mRoomInfo is the
 * shared state most handlers read, and until showData sets it, most actions that need it do
 * nothing.
 */
package com.bridalio.ui.room

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ScreenUtils
import com.common.Constants
import com.common.ExtendClass
import com.common.PrivacyUtil
import com.common.account.AccountInfo
import com.common.account.AccountManager
import com.common.arouter.FYDialogHelper
import com.common.event.LoginSuccessEvent
import com.common.message.bean.GrowDto
import com.common.message.bean.SendSocketChatBean
import com.common.message.bean.SendUser
import com.common.message.bean.SocketRoomBean
import com.common.message.connect.FYWebSocketClient
import com.common.message.manage.ChatGitMsgSocketEvent
import com.common.message.manage.ChatTextMsgSocketEvent
import com.common.message.manage.RoomViewNumEvent
import com.common.message.manage.SendMessageManager
import com.common.message.manage.SocketConnectSuccessEvent
import com.dongao.dlna.moduls.searchdevice.entity.DeviceDisplay
import com.facebook.drawee.backends.pipeline.Fresco
import com.flyco.tablayout.listener.OnTabSelectListener
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bridalio.R
import com.bridalio.dlna.DlnaTvUtil
import com.bridalio.ui.room.adapter.GiftAdapter
import com.bridalio.ui.room.adapter.PlayerHotLiveAdapter
import com.bridalio.ui.room.model.GiftBean
import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.RoomBean
import com.bridalio.ui.room.presenter.RoomContract
import com.bridalio.ui.room.presenter.RoomPresenterImpl
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.tools.BaseActivity
import com.tools.BaseFragment
import com.tools.event.EventBus
import com.tools.tools.ThreadUtils
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import com.ui.NotchUtil
import com.ui.widget.AndroidKeyboardResizeTools
import com.ui.widget.AppDialog
import com.ui.widget.player.OnChildViewClickListener
import com.ui.widget.player.PlayerView
import com.ui.widget.player.danmaku.controller.IDanmakuView
import com.ui.widget.player.danmaku.danmaku.model.IDanmakus
import com.ui.widget.recyclerview.AppRecyclerView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.timer
import kotlinx.android.synthetic.main.ls_activity_room_portrait.*
import yourpet.client.android.tools.MD5

/**
 * Registered with ARouter under the room route. The layout id defaults to the portrait layout, and
 * the class also listens for network status changes.
 */
@Route(path = Constants.ARouter.ACTIVITY_ROOM_MAIN)
class RoomActivity(override var mLayoutId: Int = R.layout.ls_activity_room_portrait) : BaseActivity(),
    RoomContract.View, NetworkUtils.OnNetworkStatusChangedListener {

    /**
     * Read once from the "roomNum" extra, and a missing extra becomes an empty string. Every
     * socket join and leave message and the RoomViewNumEvent filter use this value.
     */
    val mRoomNum: String by lazy {
        intent.getStringExtra("roomNum") ?: ""
    }

    /**
     * Set by showData from the presenter's result and replaced on each refresh, so it is null
     * until the first response. Its hd field picks the stream: 2 plays hdM3u8 and any other value
     * plays m3u8. The rate-switch methods write 2 or 1 back into it.
     */
    var mRoomInfo: RoomBean? = null
    /**
     * Loaded from AccountManager when the activity object is built. It is reloaded on
     * LoginSuccessEvent, and gift sends write the score back into it.
     */
    private var accountInfo: AccountInfo = AccountManager.getLoginAccount(AccountInfo::class.java)
    private val mGiftAdapter by lazy {
        GiftAdapter()
    }
    /**
     * Holds the fragment actually attached at pager position 1, captured in createRoomPageFragment
     * or instantiateItem. operSubscribeSuccess uses it to refresh the follow state, and it is null
     * until the pager creates that page.
     */
    private var anchorFragment: AnchorFragment? = null
    /**
     * Holds the attached chat page at position 0. onPause, onBackPressed and the tab and page
     * listeners use it to hide the soft keyboard, and all those calls are skipped while it is
     * null.
     */
    private var chatFragment: ChatFragment? = null
    /**
     * Created by showGiftListDialog on first use and kept for reuse.
     */
    private var mGiftListDialog: BottomSheetDialog? = null
    private val mHotLiveAdapter: PlayerHotLiveAdapter by lazy { PlayerHotLiveAdapter() }
    /**
     * Holds the gift catalogue from getGiftListSuccess. It supplies icons for incoming gift
     * effects and the data for the gift dialog, whose isSelect flags mark the gift to send.
     */
    private val mGiftList = ArrayList<GiftBean>()
    /**
     * Lazy, so it is built on first use with this activity and its lifecycle.
     */
    private val mPresenterImpl by lazy { RoomPresenterImpl(this, this, lifecycle) }

    //DLNA投屏的设备列表
    private var mDlnaDialog: BottomSheetDialog? = null

    /**
     * Shown in initData and dismissed when showData arrives.
     */
    private var mLoadingDialog: AppDialog? = null

    /**
     * Each read builds a new fragment request through the ARouter path and casts the result.
     * createRoomPageFragment is the place that keeps the reference.
     */
    private val createChatFragment: ChatFragment
        //直播间fragment
        get() = ARouter.getInstance().build("/livestream/fragment/chat").navigation() as ChatFragment

    private val createAnchorFragment: AnchorFragment
        //主播信息fragment
        get() = ARouter.getInstance().build("/livestream/fragment/anchor").navigation() as AnchorFragment

    private val createRankingFragment: BaseFragment
        //排行榜
        get() = ARouter.getInstance().build("/livestream/fragment/ranking").navigation() as BaseFragment

    private val createScheduleFragment: BaseFragment
        //节目表
        get() = ARouter.getInstance().build("/livestream/fragment/schedule").navigation() as BaseFragment

    /**
     * Updated in onConfigurationChanged and passed to every login dialog call.
     */
    private var isLand = false

    /**
     * Maps pager positions 0 to 3 to the chat, anchor, ranking and schedule pages, in the same
     * order as the tab titles in initViewPager. Positions 0 and 1 also store the new fragment in
     * chatFragment or anchorFragment. Any other position throws, and getCount returning 4 keeps
     * such positions from being asked for.
     */
    private fun createRoomPageFragment(position: Int): BaseFragment {
        return when (position) {
            0 -> createChatFragment.also { chatFragment = it }
            1 -> createAnchorFragment.also { anchorFragment = it }
            2 -> createRankingFragment
            3 -> createScheduleFragment
            else -> throw IllegalArgumentException("unknown room page position: $position")
        }
    }

    /**
     * FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for that
     * slot. After the activity is recreated, restored fragments come back through instantiateItem
     * without passing through getItem.
     */
    private inner class ViewPagerAdapter(fm: FragmentManager) :
        FragmentPagerAdapter(fm) {

        override fun getItem(position: Int): Fragment {
            return createRoomPageFragment(position)
        }

        /**
         * Records the fragment really placed in the pager, whether it was newly created or
         * restored, so chatFragment and anchorFragment follow the displayed instance. Other
         * positions return at once. The safe casts give null if the fragment has another type.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val fragment = super.instantiateItem(container, position)
            when (position) {
                0 -> this@RoomActivity.chatFragment = fragment as? ChatFragment
                1 -> this@RoomActivity.anchorFragment = fragment as? AnchorFragment
                else -> return fragment
            }

            return fragment
        }

        /**
         * The titles are blank here because tab_layout gets its labels from mTabTitleList instead.
         */
        override fun getPageTitle(position: Int): CharSequence {
            return ""
        }

        /**
         * Must match the positions createRoomPageFragment accepts.
         */
        override fun getCount(): Int {
            return 4
        }
    }

    override fun toggleImmersive(): Boolean {
        return false
    }

    /**
     * Holds the last type reported to the network listener, and onDisconnected sets it to
     * NETWORK_NO so onConnected can spot a reconnection. It starts as null, so the first
     * onConnected call does not restart play.
     */
    private var mLastNetworkType: NetworkUtils.NetworkType? = null

    //复制联系方式
    private fun onCopy() {
        // Does nothing before room info is loaded. Otherwise it copies the contact field as plain
        // text and confirms with a toast; the copy callback in initPlayerView does the same with a
        // different message.
        mRoomInfo?.run {
            val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clip = ClipData.newPlainText("Label", this.contact)
            clipboard.setPrimaryClip(clip)
            ExtendClass.toast(this@RoomActivity, "复制成功，快去添加吧~")
        }
    }

    //私信助理
    private fun onPvtMsg() {
        // Needs both room info and an assistant user. For a logged-in user it asks the presenter
        // to look up the MD5 of the assistant uid string, and the answer comes back in
        // getTargetUidSuccess. Otherwise the login dialog opens.
        mRoomInfo?.run {
            this.assistantUser?.run {
                if (AccountManager.hasLoginAccount()) {
                    mPresenterImpl.getTargetUid(MD5.md5(this.uid.toString()))
                } else {
                    FYDialogHelper.showLoginDialog(this@RoomActivity, this@RoomActivity, isLand)
                }
            }
        }
    }

    /**
     * Presenter callback for onPvtMsg. It opens the private chat route with the resolved id as
     * "targetUid".
     */
    override fun getTargetUidSuccess(targetId: Long) {
        ARouter.getInstance().build("/bus/contact/private_chat")
            .withLong("targetUid", targetId)
            .navigation()
    }

    /**
     * Wires click handlers, window flags and EventBus subscriptions. Every subscription goes
     * through bindToLifecycle, so it ends with this activity's lifecycle. Room data is not
     * requested here but in initData.
     */
    override fun initView() {

        // An empty or missing room number ends the screen.
        if (TextUtils.isEmpty(mRoomNum)) {
            finish()
        }

        // The availability check runs off the UI thread. Only when no network is found is the
        // refresh layout shown, and that call is posted back to the UI thread because playerview
        // is a view.
        ThreadUtils.runOnIOThread {
            if (!NetworkUtils.isAvailable()) {
                ThreadUtils.runOnUIThread {
                    playerview.showRefreshLayout()
                }
            }
        }

        img_copy_float.setOnClickListener {
            onCopy()
        }

        img_pvt_msg.setOnClickListener {
            onPvtMsg()
        }

        // Keeps the display awake while the room is open.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        BarUtils.setStatusBarColor(this, resources.getColor(R.color.black))
        // Portrait setup at start; onConfigurationChanged applies it again on return to portrait
        // and undoes it in landscape.
        NotchUtil.mixNotch(this, layout_root)
        AndroidKeyboardResizeTools.assistActivity(this, true)
        layout_subscribe.setOnClickListener {
            operSubscribe()
        }

        // Unregistered in finish.
        NetworkUtils.registerNetworkStatusChangedListener(this)
        // Each socket connection re-joins this room, so room messages keep arriving after a
        // reconnect. The send runs on the IO thread.
        EventBus.getFlowable(SocketConnectSuccessEvent::class.java).bindToLifecycle(this)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                ThreadUtils.runOnIOThread {
                    SendMessageManager.sendInRoomMessagePackage(SocketRoomBean(mRoomNum))
                }
            }
        EventBus.getFlowable(LoginSuccessEvent::class.java).bindToLifecycle(this).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe {
            // accountInfo is read once at construction, so without this a login inside the screen
            // would leave the old account for danmaku and gift sends.
            this.accountInfo = AccountManager.getLoginAccount(AccountInfo::class.java)
        }

        // Incoming chat text becomes danmaku only while the anchor is online and the player is
        // playing; other messages are dropped here.
        EventBus.getFlowable(ChatTextMsgSocketEvent::class.java).bindToLifecycle(this).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { event ->
            if (null != mRoomInfo && mRoomInfo!!.isOnline == 1) {
                // 接收到消息
                if (playerview.isPlaying) {
                    playerview.addDanmuText(event.bean.content.toString())
                }
            }
        }

        // Gift effects appear only in landscape and only when the account's gift-effect setting is
        // neither 1 nor 2. Each gift sets the countdown back to 6, and the timer at the end of the
        // class then hides layout_gift after about six ticks.
        EventBus.getFlowable(ChatGitMsgSocketEvent::class.java).bindToLifecycle(this).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { event ->
            if (accountInfo.getGiftEffect() != 1 && accountInfo.getGiftEffect() != 2 && ScreenUtils.isLandscape()) {
                // 横屏时展示礼物特效
                layout_gift.visibility = View.VISIBLE

                val gitf = event.gitf
                mGiftEffectCountDownTime = 6

                // Finds the incoming gift's icon in mGiftList by giftId. If no entry matches, the
                // previous image stays, and the sender's nickname is shown either way.
                mGiftList.forEach {
                    if (it.giftId == gitf.giftId) {
                        // Autoplay lets animated gift icons run.
                        val controller = Fresco.newDraweeControllerBuilder()
                            .setUri(it.icon)
                            .setAutoPlayAnimations(true)
                            .build()
                        iv_gift_image.controller = controller
                    }
                }
                tv_gift_sender.text = event.bean.sendUser.nickName
            }
        }

        // Ignores events for other rooms. Counts above 10000 are shown in tens of thousands using
        // integer division, so 25300 becomes "2w", while exactly 10000 stays "10000".
        EventBus.getFlowable(RoomViewNumEvent::class.java).bindToLifecycle(this).observeOn(
            AndroidSchedulers.mainThread()
        ).subscribe { event ->
            if (event.bean.roomNum == this.mRoomNum) {
                if (event.bean.viewNum > 10000) {
                    playerview.setViewNum("${event.bean.viewNum / 10000}w")
                } else {
                    playerview.setViewNum("${event.bean.viewNum}")
                }
            }
        }

        // A hot-live item opens the route "/livestream/activity/main" with that room's number and
        // view count. These use the same extra names, "roomNum" and "viewNum", that this activity
        // reads.
        mHotLiveAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as HotlLiveBean
            ARouter.getInstance().build("/livestream/activity/main")
                .withString("roomNum", bean.roomNum)
                .withLong("viewNum", bean.viewCount).navigation()
        }
    }

    override fun initData() {
        // Posted to the view pager, so the loading dialog and the three presenter requests start
        // after the current setup pass. Their answers arrive in showData, getGiftListSuccess and
        // getHotLiveList. DLNA device discovery also starts here.
        viewpage.post {
            mLoadingDialog =
                AppDialog.showLoadingView(this, this)
            mPresenterImpl.getRoomInfo(mRoomNum)
            mPresenterImpl.getGiftList()
            mPresenterImpl.getHotLiveList()
            DlnaTvUtil.init(object : DlnaTvUtil.onTvDeviceChangeListener {
                override fun onDeviceChange(deviceList: List<DeviceDisplay>) {
                    // listDevices keeps the latest device list for showTvScreen and the rate
                    // dialog. The dialog rows are rebuilt on the UI thread because they are views.
                    listDevices.clear()
                    listDevices.addAll(deviceList)
                    ThreadUtils.runOnUIThread {
                        addTvScreenDeviceList(deviceList)
                    }
                }
            })
        }
    }

    override fun showEmpty() {

    }


    override fun onPause() {
        super.onPause()
        // Pauses the player only when PrivacyUtil reports background play is off for this account;
        // otherwise playback keeps running while the activity is paused.
        if (!PrivacyUtil.getBackgroundPlay(accountInfo)) {
            playerview.onPause()
        }
        chatFragment?.hideKeyBoard()
    }

    override fun onResume() {
        super.onResume()
        // Mirrors onPause: the player is resumed only under the same condition that paused it.
        if (!PrivacyUtil.getBackgroundPlay(accountInfo)) {
            playerview.onResume()
        }
    }

    /**
     * Cleanup runs after super.finish(). Each step has its own try block so a failing one does not
     * skip the rest: releasing the player, stopping network callbacks, sending the leave-room
     * message, tearing down DLNA and cancelling the gift-effect timer.
     */
    override fun finish() {
        super.finish()
        try {
            playerview.release()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            NetworkUtils.unregisterNetworkStatusChangedListener(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        try {
            SendMessageManager.sendOutRoomMessagePackage(SocketRoomBean(getRoomNum()))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            DlnaTvUtil.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            mGiftEffectTimer.cancel()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        System.gc()
    }

    /**
     * Keeps the status bar, notch handling, the bottom control bar and isLand in step with the new
     * orientation. An orientation that is neither portrait nor landscape changes nothing.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        newConfig.run {
            if (this.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
                BarUtils.setStatusBarColor(this@RoomActivity, resources.getColor(R.color.black))
                NotchUtil.mixNotch(this@RoomActivity, layout_root)
                layout_operate.visibility = View.VISIBLE
                isLand = false
            } else if (this.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
                BarUtils.setStatusBarColor(
                    this@RoomActivity,
                    resources.getColor(R.color.transparent)
                )
                NotchUtil.restore(this@RoomActivity, layout_root)
                layout_operate.visibility = View.GONE
                isLand = true
            }
        }
    }

    /**
     * Accessor for the room number, used for the join and leave messages.
     */
    fun getRoomNum(): String {
        return mRoomNum
    }

    /**
     * Presenter callback with the room info, and the value must be a RoomBean. It runs again on
     * each refresh, so the pager and player setup below run once per response, with initViewPager
     * guarding against a second adapter. Playback starts only when the anchor is online and a
     * stream exists, using hdM3u8 when hd is 2 and m3u8 otherwise.
     */
    override fun showData(data: Any?, type: Int) {
        mLoadingDialog?.dismiss()
        this.mRoomInfo = data as RoomBean
        mRoomInfo?.run {
            initViewPager()
            initPlayerView()
            playerview.setViewNum(this.viewCount.toString())
            if (this.isOnline == 1) { // 主播直播中
                playerview.setOnWork()
                this.stream?.run {
                    if (this@RoomActivity.mRoomInfo?.hd == 2) {
                        playerview.startPlay(this.hdM3u8, this@RoomActivity.mRoomInfo!!.title)
                    } else {
                        playerview.startPlay(this.m3u8, this@RoomActivity.mRoomInfo!!.title)
                    }
                }
            } else {// 主播下播
                playerview.setOffWork()
            }

            // Copy entries are shown only when a contact string is present.
            if (!TextUtils.isEmpty(this.contact)) {
                playerview.visibleCopy()
                img_copy_float.visibility = View.VISIBLE
            }

            // The private-message button is shown only when the assistant's uid text is non-empty.
            assistantUser?.run {
                val assistUid = this.uid.toString()
                if (!TextUtils.isEmpty(assistUid)) {
                    img_pvt_msg.visibility = View.VISIBLE
                }
            }

            playerview.setRoomName(this.title)
            initSubscribeStatus()

            //anchor
            this.anchor?.run {
                playerview.setHeadName(this.nickName)
                playerview.setHeadIcon(this.icon)
            }

            // The rate label follows hd: 2 shows High and anything else shows Low.
            if (null != mRoomInfo?.stream) {
                when (mRoomInfo?.hd) {
                    2 -> {
                        playerview.changeRateText(PlayerView.Rate.High)
                    }
                    else -> {
                        playerview.changeRateText(PlayerView.Rate.Low)
                    }
                }
            }

            // Joins the socket room off the UI thread after a wait. If the client was not yet
            // flagged to connect, it is flagged and given 5 seconds, otherwise it waits 1.5
            // seconds. The join is sent only if the socket is connected by then; a later
            // connection is covered by the SocketConnectSuccessEvent subscription in initView.
            ThreadUtils.runOnIOThread {
                if (!FYWebSocketClient.isNeedConnect()) {
                    FYWebSocketClient.setNeedConnect(true)
                    ThreadUtils.sleep(5 * 1000)
                } else {
                    ThreadUtils.sleep(1500)
                }
                if (FYWebSocketClient.isConnected()) {
                    SendMessageManager.sendInRoomMessagePackage(SocketRoomBean(getRoomNum()))
                }
            }

        }
    }

    /**
     * Operation 1 is follow and 2 is unfollow, the same codes operSubscribe sends. Afterwards both
     * the anchor page and this screen reload their follow state.
     */
    override fun operSubscribeSuccess(operation: Int) {
        when (operation) {
            1 -> ExtendClass.toast(this@RoomActivity, "关注成功")
            2 -> ExtendClass.toast(this@RoomActivity, "取关成功")
        }
        anchorFragment?.initSubscribeStatus()
        initSubscribeStatus()
    }

    /**
     * Replaces the catalogue, and the gift dialog gets the new contents the next time it opens.
     */
    override fun getGiftListSuccess(list: ArrayList<GiftBean>) {
        mGiftList.clear()
        mGiftList.addAll(list)
    }

    override fun sentGiftSuccess(score: Int) {
        // The server's score replaces the value that was deducted locally when the send was
        // tapped.
        accountInfo.putScore(score)
    }

    override fun reportRoomNumSuccess() {
        ExtendClass.toast(this, "举报成功，Nova直播感谢你的支持")
    }

    override fun showErrMsg(message: String?) {
        ExtendClass.toast(this@RoomActivity, message)
    }

    override fun getHotLiveList(list: ArrayList<HotlLiveBean>) {
        // Feeds the off-air recommendation list that initPlayerView sets on the player.
        mHotLiveAdapter.setNewData(list)
    }

    override fun onConnected(networkType: NetworkUtils.NetworkType) {
        // Restarts play only when coming back from NETWORK_NO. Example: WIFI, then onDisconnected
        // sets NETWORK_NO, then onConnected(WIFI) restarts play; a direct change from WIFI to
        // mobile only records the new type.
        if (mLastNetworkType == NetworkUtils.NetworkType.NETWORK_NO) {
            if (networkType != mLastNetworkType) { //之前断网了
                playerview.startPlay()
            }
        }
        mLastNetworkType = networkType
    }

    override fun onDisconnected() {
        // Marks the loss so onConnected can restart play, then stops play and shows the refresh
        // layout.
        mLastNetworkType = NetworkUtils.NetworkType.NETWORK_NO
        playerview.stopPlay()
        playerview.showRefreshLayout()
    }

    /**
     * Back works in stages. In portrait, an open keyboard or focused input is closed first;
     * otherwise a result is set and the activity ends, carrying the stream url and room number
     * when the anchor is live and playing. In landscape, open danmaku input is hidden first, a
     * locked screen only shows a toast, and otherwise the screen returns to portrait with the
     * player at 210dp height.
     */
    override fun onBackPressed() {
        if (ScreenUtils.isPortrait()) {
            if (chatFragment?.isKeyBoardShowing == true || chatFragment?.isInputViewHasFocus == true) {
                chatFragment?.hideKeyBoard()
                return
            }
            if (null != mRoomInfo && mRoomInfo!!.isOnline == 1) {
                //正在播放
                if (playerview.isPlaying) {
                    // The url is the stream chosen by hd: hdM3u8 when hd is 2, m3u8 otherwise.
                    mRoomInfo?.stream?.run {
                        val bundle = Bundle()
                        if (this@RoomActivity.mRoomInfo?.hd == 2) {
                            bundle.putString("url", this.hdM3u8)
                        } else {
                            bundle.putString("url", this.m3u8)
                        }
                        bundle.putString("roomNum", mRoomNum)
                        val intent = Intent()
                        intent.putExtras(bundle)
                        setResult(Activity.RESULT_OK, intent)
                    }
                } else {
                    setResult(Activity.RESULT_OK)
                }
            } else {
                setResult(Activity.RESULT_OK)
            }
            // The player is released here before super.onBackPressed, and finish releases it again
            // inside a try.
            playerview.release()
            super.onBackPressed()
        } else if (ScreenUtils.isLandscape()) {
            if (playerview.isLandInputing) {
                playerview.hideLandInput()
            } else {
                if (playerview.isLockScreen) {
                    ExtendClass.toast(this, "请先解除锁屏状态")
                } else {
                    // Same steps as _changeToPortrait, followed by rotate(1).
                    ScreenUtils.setNonFullScreen(this)
                    ScreenUtils.setPortrait(this)
                    playerview.layoutParams =
                        RelativeLayout.LayoutParams(
                            ScreenUtils.getScreenWidth(),
                            ConvertUtils.dp2px(210f)
                        )
                    playerview.rotate(1)
                }
            }
        }
    }

    /**
     * Returns 0 when room info or its anchor is missing.
     */
    fun getAnchorId(): Long {
        mRoomInfo?.anchor?.run {
            return this.uid
        }
        return 0
    }

    /**
     * Lets other pages push text into the player's danmaku.
     */
    fun addDanmuText(msg: String) {
        playerview.addDanmuText(msg)
    }

    fun initSubscribeStatus() {
        // Asks AttentionManager whether this room is followed. The callback then styles the follow
        // button and sets the player's follow state to match.
        AttentionManager.isAttention(mRoomNum) {
            if (it) { // 已关注
                iv_subscribe.visibility = View.GONE
                tv_subscribe.setTextColor(Color.parseColor("#8F8F8F"))
                layout_subscribe.setBackgroundColor(resources.getColor(R.color.e7e7e7))
                tv_subscribe.setText(R.string.had_subscribe)
                playerview.setFollowOrUnFollow(true)
            } else { // 未关注
                iv_subscribe.visibility = View.VISIBLE
                tv_subscribe.setTextColor(Color.parseColor("#ffffff"))
                layout_subscribe.setBackgroundColor(resources.getColor(R.color.ffc71c))
                tv_subscribe.setText(R.string.subscribe)
                playerview.setFollowOrUnFollow(false)
            }
        }
    }

    /**
     * Holds the tab labels in page order: chat, anchor, ranking, schedule.
     */
    private val mTabTitleList = ArrayList<String>()

    private var isViewPagerInitialized = false

    /**
     * Runs on every showData, but only a first call with no adapter sets up the pager, the tab
     * labels and the listeners. Later calls just keep the flag set, so the listeners are not added
     * twice.
     */
    private fun initViewPager() {
        if (!isViewPagerInitialized && viewpage.adapter == null) {
            val viewPagerAdapter = ViewPagerAdapter(supportFragmentManager)
            // A limit of 5 is above the 4 pages, so every page stays created and chatFragment
            // stays attached while tabs change.
            viewpage.offscreenPageLimit = 5
            viewpage.adapter = viewPagerAdapter
            viewpage.currentItem = 0
            mTabTitleList.clear()
            mTabTitleList.add(this.resources.getString(R.string.chat))
            mTabTitleList.add(this.resources.getString(R.string.anchor))
            mTabTitleList.add(this.resources.getString(R.string.ranking))
            mTabTitleList.add(this.resources.getString(R.string.schedule))
            tab_layout.setViewPager(viewpage, mTabTitleList)
            isViewPagerInitialized = true

            // Selecting or reselecting any tab other than chat hides the chat keyboard.
            tab_layout.setOnTabSelectListener(object : OnTabSelectListener {
                override fun onTabSelect(position: Int) {
                    if (position != 0) {
                        chatFragment?.hideKeyBoard()
                    }

                }

                override fun onTabReselect(position: Int) {
                    if (position != 0) {
                        chatFragment?.hideKeyBoard()
                    }
                }
            })

            viewpage.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(state: Int) {
                    // State 1 is ViewPager's dragging state, so the keyboard closes as soon as a
                    // swipe starts.
                    if (state == 1) {
                        chatFragment?.hideKeyBoard()
                    }
                }

                override fun onPageScrolled(
                    position: Int,
                    positionOffset: Float,
                    positionOffsetPixels: Int
                ) {
                }

                override fun onPageSelected(position: Int) {
                }
            })
        } else {
            isViewPagerInitialized = true
        }
    }

    /**
     * Called from each showData. It initialises the player with the window and routes the player's
     * button callbacks to this activity: danmaku and gifts that need a login, refresh, follow,
     * report, rate and orientation switches, back, and the DLNA cast controls.
     */
    private fun initPlayerView() {
        playerview.initialize(window)
        playerview.setOnChildViewClickListener(object : OnChildViewClickListener {
            override fun copy() {
                mRoomInfo?.run {
                    val clipboard =
                        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("Label", this.contact)
                    clipboard.setPrimaryClip(clip)
                    ExtendClass.toast(this@RoomActivity, "已复制到剪贴板")
                }
            }

            override fun sendDanmu(msg: String) {
                // A user who is not logged in gets the login dialog. Otherwise a sender snapshot
                // is built from the current accountInfo, and a chat bean with the user id, this
                // room, type code 1, the text and current timestamps goes to the socket.
                if (AccountManager.hasLoginAccount()) {
                    val account =
                        SendUser(
                            accountInfo.getUserId(),
                            accountInfo.nickName,
                            accountInfo.sex,
                            accountInfo.loginType,
                            GrowDto(accountInfo.getGrowDtoName(), accountInfo.getGrowDtoId()),
                            accountInfo.getGrow(),
                            accountInfo.getScore(),
                            System.currentTimeMillis()
                        )
                    val bean = SendSocketChatBean(
                        accountInfo.getUserId(),
                        this@RoomActivity.mRoomNum,
                        1,
                        msg,
                        System.currentTimeMillis(),
                        account,
                        System.currentTimeMillis()
                    )
                    SendMessageManager.sendChatMessagePackage(bean);
                } else {
                    FYDialogHelper.showLoginDialog(this@RoomActivity, this@RoomActivity, isLand)
                }
            }

            override fun sendGift() {
                if (!AccountManager.hasLoginAccount()) {
                    FYDialogHelper.showLoginDialog(this@RoomActivity, this@RoomActivity, isLand)
                } else {
                    showGiftListDialog()
                }
            }

            override fun refresh() {
                // Reloads room info, which comes back through showData, and re-joins the room if
                // the socket is up.
                mPresenterImpl.getRoomInfo(mRoomNum)
                if (FYWebSocketClient.isConnected()) {
                    SendMessageManager.sendInRoomMessagePackage(SocketRoomBean(getRoomNum()))
                }
            }

            override fun followOrUnfollow() {
                operSubscribe()
            }

            override fun afterStartPlay() {
            }

            override fun afterStopPlay() {
            }

            override fun report() {
                // Reports this room's anchor with code 1; nothing happens before room info is
                // loaded.
                mRoomInfo?.anchor?.run {
                    mPresenterImpl.reportRoom(
                        this@RoomActivity.mRoomNum,
                        this.uid,
                        1
                    )
                }
            }

            override fun changeToRateHigh() {
                this@RoomActivity._changeToRateHigh()
            }

            override fun changeToRateLow() {
                this@RoomActivity._changeToRateLow()
            }

            override fun toPortrait() {
                _changeToPortrait()
            }

            override fun toLandscape() {
                _changeToLandscape()
            }

            override fun lockScreen() {
            }

            override fun unlockScreen() {
            }

            override fun back() {
                this@RoomActivity.onBackPressed()
            }

            override fun tvScreen() {
                // Leaves landscape before opening the device sheet.
                if (ScreenUtils.isLandscape()) {
                    toPortrait()
                }
                showTvScreen()
            }

            override fun tvScreenChangeDevice() {
                showTvScreen()
            }

            override fun tvScreenChangeRate() {
                mTvScreenRateSelectBottomDialog.show()
            }

            override fun tvScreenExit() {
                // Resumes local play, hides the cast overlay and stops the DLNA session.
                playerview.startPlay()
                playerview.hideTvScreenLayout()
                DlnaTvUtil.getInstance().onStop()
            }
        })

        // The hot-live list is shown when the anchor is off air.
        playerview.setOffWorkRecommendAdapter(mHotLiveAdapter)
        playerview.setOnDanmuClickListener(object : IDanmakuView.OnDanmakuClickListener {
            override fun onDanmakuClick(danmakus: IDanmakus?): Boolean {
                return false
            }

            override fun onDanmakuLongClick(danmakus: IDanmakus?): Boolean {
                return false
            }

            override fun onViewClick(view: IDanmakuView?): Boolean {
                return false
            }
        })
        // Sets the starting count from the "viewNum" extra, 0 if it is absent.
        playerview.setViewNum(intent.getLongExtra("viewNum", 0).toString())
    }

    /**
     * Toggles follow. A user who is not logged in gets the login dialog; otherwise the current
     * follow state chooses operation 2 (unfollow) or 1 (follow), and the result returns in
     * operSubscribeSuccess. Nothing happens before room info loads, and the anchor must be
     * present.
     */
    private fun operSubscribe() {
        if (!AccountManager.hasLoginAccount()) {
            FYDialogHelper.showLoginDialog(this, this, isLand)
        } else {
            mRoomInfo?.let { roomInfo ->
                //判断是否已关注
                AttentionManager.isAttention(mRoomNum) { isFollowed ->
                    if (isFollowed) {
                        mPresenterImpl.operSubscribe(roomInfo.anchor!!.uid, 2)
                    } else {
                        mPresenterImpl.operSubscribe(roomInfo.anchor!!.uid, 1)
                    }
                }
            }
        }
    }

    //tv screen select rate
    private val mTvScreenRateSelectBottomDialog by lazy {

        // Rows are high rate at 0, normal at 1 and cancel at 2, and every choice closes the sheet.
        // For each known device, rows 0 and 1 switch the local stream to the chosen rate, stop
        // local play and send the player's current streaming url to that device.
        QMUIBottomSheet.BottomListSheetBuilder(this).addItem(getString(R.string.high_rate))
            .addItem(getString(R.string.normal_rate)).addItem(getString(R.string.cancel))
            .setOnSheetItemClickListener { dialog, itemView, position, tag ->
                when (position) {
                    0 -> {
                        //高清

                        for (device in listDevices) {
                            _changeToRateHigh()
                            playerview.stopPlay()
                            DlnaTvUtil.getInstance()
                                .onDeviceChoose(device, playerview.streamingUrl)
                        }

                    }
                    1 -> {
                        //标清

                        for (device in listDevices) {
                            _changeToRateLow()
                            playerview.stopPlay()
                            DlnaTvUtil.getInstance()
                                .onDeviceChoose(device, playerview.streamingUrl)
                        }
                    }
                }

                dialog.dismiss()
            }.build()
    }

    /**
     * Copy-on-write, because the DLNA callback replaces its contents outside the UI thread while
     * the UI iterates it.
     */
    val listDevices: MutableList<DeviceDisplay> by lazy { CopyOnWriteArrayList<DeviceDisplay>() }

    /**
     * Acts only when hd is 1: it restarts on hdM3u8, updates the label and sets hd to 2. Any other
     * hd value, or a missing stream, leaves everything unchanged.
     */
    private fun _changeToRateHigh() {
        mRoomInfo?.stream?.run {

            if (this@RoomActivity.mRoomInfo?.hd == 1) {
                playerview.stopPlay()
                playerview.startPlay(this.hdM3u8, this@RoomActivity.mRoomInfo!!.title)
                playerview.changeRateText(PlayerView.Rate.High)
                this@RoomActivity.mRoomInfo?.hd = 2
            }
        }
    }

    /**
     * The reverse of _changeToRateHigh: it acts only when hd is 2, switches to m3u8 and sets hd to
     * 1.
     */
    private fun _changeToRateLow() {
        mRoomInfo?.stream?.run {

            if (this@RoomActivity.mRoomInfo?.hd == 2) {
                playerview.stopPlay()
                playerview.startPlay(this.m3u8, this@RoomActivity.mRoomInfo!!.title)
                playerview.changeRateText(PlayerView.Rate.Low)
                this@RoomActivity.mRoomInfo?.hd = 1
            }
        }
    }

    private fun _changeToPortrait() {
        ScreenUtils.setNonFullScreen(this)
        ScreenUtils.setPortrait(this)
        // Portrait gives the player the full screen width and a fixed 210dp height.
        playerview.layoutParams =
            RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(),
                ConvertUtils.dp2px(210f)
            )
    }

    private fun _changeToLandscape() {
        ScreenUtils.setLandscape(this)
        ScreenUtils.setFullScreen(this)
        // Landscape sizes the player to the whole screen.
        playerview.layoutParams =
            RelativeLayout.LayoutParams(
                ScreenUtils.getScreenWidth(),
                ScreenUtils.getScreenHeight()
            )
    }

    //礼物相关
    private fun showGiftListDialog() {
        // An existing dialog is dismissed and reused. The creation block runs once, and later
        // calls only refresh the score text and the data, then show the dialog.
        if (null != mGiftListDialog) {
            mGiftListDialog?.dismiss()
        }
        if (null == mGiftListDialog) {
            mGiftListDialog = BottomSheetDialog(this, R.style.BottomSheetDialogStyle)
            mGiftListDialog?.setCancelable(true)
            val view = View.inflate(this, R.layout.layout_room_gift_land, null)
            mGiftListDialog!!.setContentView(view)
            val behavior = BottomSheetBehavior.from(view.parent as View)
            // The sheet first opens at a peek height of 180dp.
            behavior.peekHeight = ConvertUtils.dp2px(180f)

            mGiftListDialog?.findViewById<TextView>(R.id.tv_integral)?.run {
                text = accountInfo.getScore().toString()
            }
            mGiftListDialog?.findViewById<TextView>(R.id.tv_integral)?.run {
                // The font is loaded from assets once, when the dialog is built.
                typeface = Typeface.createFromAsset(assets, "fonts/DIN_Alternate_Bold.ttf")
            }
            //发送礼物
            mGiftListDialog?.findViewById<TextView>(R.id.tv_gift_send)?.run {
                this.setOnClickListener {
                    // A score of zero shows a low-coin toast instead. For each selected gift, the
                    // send request goes to the anchor and the price is deducted locally at once;
                    // the selection is then cleared and the dialog closes.
                    if (accountInfo.getScore() != 0) {
                        mGiftList.forEach {
                            if (it.isSelect) {
                                mRoomInfo?.run {
                                    this.anchor?.run {
                                        mPresenterImpl.sentGift(
                                            this.uid,
                                            it.giftId,
                                            1,
                                            this@RoomActivity.mRoomNum
                                        )
                                    }
                                }
                                accountInfo.putScore(accountInfo.getScore() - it.price)
                                it.isSelect = false
                            }
                        }
                        mGiftListDialog?.dismiss()
                    } else {
                        ExtendClass.toast(
                            this@RoomActivity,
                            getString(R.string.coin_too_low)
                        )
                    }
                }
            }
            //礼物列表
            mGiftListDialog?.findViewById<AppRecyclerView>(R.id.recyclerview_gift)?.run {
                val layoutManager = LinearLayoutManager(this@RoomActivity, LinearLayoutManager.HORIZONTAL, false)
                this.initSingleTypeRecycleView(layoutManager, mGiftAdapter, false)
                // Toggles selection so that at most one gift is chosen. Tapping an unselected gift
                // selects it and clears the rest, and tapping the selected gift clears all.
                // Example: A selected, tap B, then A is off and B on; tap B again and both are
                // off. The send button is styled to match the tapped item.
                mGiftAdapter.setOnItemClickListener { _, _, givenPosition ->
                    mGiftAdapter.getData().forEachIndexed { index, entity ->
                        entity.isSelect = index == givenPosition && !entity.isSelect
                        mGiftAdapter.notifyItemChanged(index)
                        if (index == givenPosition) {
                            mGiftListDialog?.findViewById<TextView>(R.id.tv_gift_send)?.run {
                                if (entity.isSelect) {
                                    this.setBackgroundResource(R.drawable.shape_rectangle_corners_ffc71c_30)
                                    this.setTextColor(this@RoomActivity.resources.getColor(R.color.black))
                                } else {
                                    this.setBackgroundResource(R.drawable.shape_rectangle_corners_f4f4f4_30)
                                    this.setTextColor(this@RoomActivity.resources.getColor(R.color.ff8f8f8f))
                                }
                            }

                        }
                    }
                }

            }

        }

        // Refreshed on every open, so the score reflects earlier sends.
        mGiftListDialog?.findViewById<TextView>(R.id.tv_integral)?.run {
            text = accountInfo.getScore().toString()
        }

        mGiftListDialog?.show()
        mGiftListDialog?.window?.setGravity(Gravity.BOTTOM)
        // The adapter gets the current catalogue each time the sheet opens.
        mGiftAdapter.setNewData(mGiftList)
    }

    fun addTvScreenDeviceList(deviceList: List<DeviceDisplay>) {
        // Rebuilds the device rows of the DLNA sheet and does nothing while the sheet has not been
        // created. An empty list shows a single hint text. Each row holds an icon and the device
        // name, and both the name and the row call btnDeviceClick.
        mDlnaDialog?.findViewById<LinearLayout>(R.id.devices_list)?.apply {
            removeAllViews()
            if (deviceList.isEmpty()) {
                val tv =
                    TextView(this@RoomActivity)
                tv.text = "未发现可用设备，请重试"
                addView(tv)

            } else {
                for (i in deviceList) {
                    val onClickListener =
                        View.OnClickListener {
                            btnDeviceClick(
                                i
                            )
                        }

                    val deviceName = TextView(this@RoomActivity)
                    deviceName.text = i.device.displayString
                    deviceName.setOnClickListener(onClickListener)

                    val tv = ImageView(this@RoomActivity)
                    tv.setImageResource(R.mipmap.black_screen)
                    tv.setPadding(8, 0, 8, 0)

                    val linearLayout = LinearLayout(this@RoomActivity)
                    linearLayout.orientation = LinearLayout.HORIZONTAL
                    linearLayout.addView(tv)
                    linearLayout.addView(deviceName)

                    linearLayout.setOnClickListener(onClickListener)

                    addView(linearLayout)

                }
            }

        }

    }

    private fun btnDeviceClick(d: DeviceDisplay) {
        // Sends the player's current streaming url to the chosen device and marks it selected. It
        // then closes the sheet, stops local play and shows the cast overlay with the device name.
        DlnaTvUtil.getInstance().onDeviceChoose(d, playerview.streamingUrl)
        d.isSelect = true
        mDlnaDialog?.dismiss()
        playerview.stopPlay()
        playerview.setTvScreenDeviceName(d.device.displayString)
        playerview.showTvScreenLayout()
    }

    private fun showTvScreen() {

        // The sheet is created once, with its layout and a bundled HTML page in a WebView, then
        // shown again on later calls. The rows are refilled from listDevices every time, because
        // device updates that arrive before the sheet exists have nowhere to go.
        if (mDlnaDialog != null) {
            mDlnaDialog?.show()
        } else {
            mDlnaDialog = BottomSheetDialog(this)
            mDlnaDialog?.apply {
                setCancelable(true)
                val view = View.inflate(this@RoomActivity, R.layout.dlna_layout, null)
                setContentView(view)
                findViewById<WebView>(R.id.web_view)?.apply { loadUrl("file:///android_asset/html/index.html") }
                show()
            }
        }
        addTvScreenDeviceList(listDevices)
    }

    /**
     * Counts the ticks left before the gift effect hides; each gift event and each hide set it
     * back to 6.
     */
    private var mGiftEffectCountDownTime = 6

    // 礼物特效倒计时，每秒递减，归零后隐藏礼物特效
    private var mGiftEffectTimer = timer(null, false, 0, 1 * 1000) {
        // Posted, so the countdown only changes on the UI thread, where a gift restarts it.
        ThreadUtils.runOnUIThread {
            // The timer starts when the activity is constructed, ticks once a second and is
            // cancelled in finish. Without gifts the count keeps cycling and hides layout_gift on
            // every sixth tick. After a gift sets 6, the ticks run 5, 4, 3, 2, 1, 0, so the effect
            // stays up for about five to six seconds.
            mGiftEffectCountDownTime--
            if (mGiftEffectCountDownTime == 0) {
                layout_gift.visibility = View.GONE
                mGiftEffectCountDownTime = 6
            }
        }
    }
}
