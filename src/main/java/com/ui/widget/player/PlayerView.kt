package com.ui.widget.player

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.animation.LinearInterpolator
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ui.widget.player.danmaku.controller.IDanmakuView
import com.ui.widget.player.danmaku.danmaku.model.IDanmakus

/**
 * A live stream player on VideoView with its own controls (top and bottom bars, a lock, an input
 * bar in landscape), a danmaku layer, and overlays for a failed stream (tap to refresh), an
 * anchor off work (other live rooms) and casting to a TV.
 */
class PlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class Rate { High, Low }

    private var listener: OnChildViewClickListener? = null
    private var danmuListener: IDanmakuView.OnDanmakuClickListener? = null
    private var window: Window? = null
    private var rate = Rate.Low
    private var landscape = false
    private var pausedByHost = false
    private var danmakuRow = 0

    var isPlaying = false
        private set
    var isLockScreen = false
        private set
    var streamingUrl = ""
        private set
    val isLandInputing get() = inputBar.visibility == View.VISIBLE

    private val video = VideoView(context)
    private val danmaku = DanmakuLayer(context)
    private val headIcon = SimpleDraweeView(context)
    private val roomName = label(14f)
    private val headName = label(12f)
    private val viewNum = label(12f)
    private val followButton = button("+关注") { listener?.followOrUnfollow() }
    private val playButton = button("暂停") { if (isPlaying) stopPlay() else startPlay() }
    private val rateButton = button("标清") {
        if (rate == Rate.High) listener?.changeToRateLow() else listener?.changeToRateHigh()
    }
    private val copyButton = button("复制联系方式") { listener?.copy() }.apply { visibility = View.GONE }
    private val danmuButton = button("弹幕") { showLandInput() }
    private val fullButton = button("全屏") {
        if (landscape) listener?.toPortrait() else listener?.toLandscape()
        rotate(if (landscape) 1 else 2)
    }
    private val lockButton = button("锁屏") { setLock(!isLockScreen) }
    private val input = EditText(context).apply { setSingleLine(); setTextColor(Color.WHITE); hint = "发个弹幕吧" }
    private val inputBar = bar(input, button("发送") {
        val msg = input.text.toString().trim()
        if (msg.isNotEmpty()) {
            listener?.sendDanmu(msg)
            input.setText("")
            hideLandInput()
        }
    })
    private val topBar = bar(button("<") { listener?.back() }, headIcon,
        LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(roomName)
            addView(headName)
        }, viewNum, followButton)
    private val bottomBar = bar(playButton, rateButton, button("礼物") { listener?.sendGift() }, danmuButton,
        copyButton, button("举报") { listener?.report() }, button("投屏") { listener?.tvScreen() }, fullButton)
    private val refreshLayout = button("网络异常，点击刷新") {
        hideOverlays()
        listener?.refresh()
    }
    private val offWorkList = RecyclerView(context).apply {
        layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
    }
    private val offWorkLayout = column(label(14f).apply { text = "主播休息中，看看其他直播吧" }, offWorkList)
    private val tvDeviceName = label(14f)
    private val tvScreenLayout = column(tvDeviceName, bar(
        button("换设备") { listener?.tvScreenChangeDevice() },
        button("清晰度") { listener?.tvScreenChangeRate() },
        button("退出投屏") { listener?.tvScreenExit() }))

    init {
        setBackgroundColor(Color.BLACK)
        addView(video, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER))
        addView(danmaku, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // The overlays lie under the bars, so back and the other controls stay reachable.
        for (overlay in listOf(refreshLayout, offWorkLayout, tvScreenLayout)) {
            overlay.setBackgroundColor(Color.BLACK)
            overlay.visibility = View.GONE
            addView(overlay, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        addView(topBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP))
        addView(bottomBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(inputBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        addView(lockButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START or Gravity.CENTER_VERTICAL))
        refreshLayout.gravity = Gravity.CENTER
        headIcon.layoutParams = LinearLayout.LayoutParams(dp(28), dp(28))
        inputBar.visibility = View.GONE
        input.layoutParams = LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        video.setOnErrorListener { _, _, _ ->
            isPlaying = false
            showRefreshLayout()
            true
        }
        // A tap on the picture (not on a danmaku) shows or hides the bars, unless handled.
        danmaku.setOnClickListener {
            if (danmuListener?.onViewClick(danmaku) != true && !isLockScreen) {
                val shown = if (topBar.visibility == View.VISIBLE) View.GONE else View.VISIBLE
                topBar.visibility = shown
                bottomBar.visibility = shown
            }
        }
        rotate(1)
    }

    private fun dp(value: Int) = (value * resources.displayMetrics.density).toInt()

    private fun label(size: Float) = TextView(context).apply {
        textSize = size
        setTextColor(Color.WHITE)
        setSingleLine()
    }

    private fun button(text: String, click: () -> Unit) = label(12f).apply {
        this.text = text
        gravity = Gravity.CENTER
        setPadding(dp(6), dp(6), dp(6), dp(6))
        setOnClickListener { click() }
    }

    private fun bar(vararg views: View) = LinearLayout(context).apply {
        gravity = Gravity.CENTER_VERTICAL
        setBackgroundColor(0x66000000)
        views.forEach { addView(it) }
    }

    private fun column(vararg views: View) = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        views.forEach { addView(it) }
    }

    private fun hideOverlays() {
        refreshLayout.visibility = View.GONE
        offWorkLayout.visibility = View.GONE
    }

    /** The window the player makes immersive (no system bars) in landscape. */
    fun initialize(window: Window) {
        this.window = window
    }

    fun setOnChildViewClickListener(listener: OnChildViewClickListener) {
        this.listener = listener
    }

    fun setOnDanmuClickListener(listener: IDanmakuView.OnDanmakuClickListener) {
        danmuListener = listener
    }

    fun startPlay(url: String?, title: String?) {
        streamingUrl = url ?: ""
        roomName.text = title
        startPlay()
    }

    /** Plays the current stream from its start (a live stream: from now). */
    fun startPlay() {
        if (streamingUrl.isEmpty()) return
        hideOverlays()
        video.setVideoPath(streamingUrl)
        video.start()
        isPlaying = true
        playButton.text = "暂停"
        listener?.afterStartPlay()
    }

    fun stopPlay() {
        video.stopPlayback()
        isPlaying = false
        playButton.text = "播放"
        listener?.afterStopPlay()
    }

    fun release() {
        video.stopPlayback()
        isPlaying = false
        danmaku.removeAllViews()
    }

    fun onPause() {
        if (isPlaying) {
            video.pause()
            pausedByHost = true
        }
    }

    fun onResume() {
        if (pausedByHost) {
            video.start()
            pausedByHost = false
        }
    }

    /** A danmaku flying right to left across one of DANMAKU_ROWS rows. */
    fun addDanmuText(text: String) {
        if (danmaku.width == 0) return
        val item = DanmakuText(context).apply {
            this.text = text
            textSize = 14f
            setTextColor(Color.WHITE)
            setShadowLayer(2f, 1f, 1f, Color.BLACK)
            setSingleLine()
            setOnClickListener { danmuListener?.onDanmakuClick(this) }
            setOnLongClickListener { danmuListener?.onDanmakuLongClick(this) == true }
        }
        val params = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        params.topMargin = dp(44) + (danmakuRow++ % DANMAKU_ROWS) * dp(22)
        danmaku.addView(item, params)
        item.translationX = danmaku.width.toFloat()
        item.animate().translationX(-item.paint.measureText(text)).setDuration(DANMAKU_MS)
            .setInterpolator(LinearInterpolator()).withEndAction { danmaku.removeView(item) }
    }

    fun setViewNum(num: String) {
        viewNum.text = "$num 人"
    }

    fun setOnWork() {
        offWorkLayout.visibility = View.GONE
    }

    /** The anchor is off work: playback stops and other live rooms are offered. */
    fun setOffWork() {
        if (isPlaying) stopPlay()
        offWorkLayout.visibility = View.VISIBLE
    }

    fun setOffWorkRecommendAdapter(adapter: RecyclerView.Adapter<*>) {
        offWorkList.adapter = adapter
    }

    fun visibleCopy() {
        copyButton.visibility = View.VISIBLE
    }

    fun setRoomName(name: String?) {
        roomName.text = name
    }

    fun setHeadName(name: String?) {
        headName.text = name
    }

    fun setHeadIcon(url: String?) {
        headIcon.setImageURI(url)
    }

    fun changeRateText(rate: Rate) {
        this.rate = rate
        rateButton.text = if (rate == Rate.High) "高清" else "标清"
    }

    fun setFollowOrUnFollow(followed: Boolean) {
        followButton.text = if (followed) "已关注" else "+关注"
    }

    fun showRefreshLayout() {
        refreshLayout.visibility = View.VISIBLE
    }

    fun setTvScreenDeviceName(name: String?) {
        tvDeviceName.text = "正在投屏：$name"
    }

    fun showTvScreenLayout() {
        tvScreenLayout.visibility = View.VISIBLE
    }

    fun hideTvScreenLayout() {
        tvScreenLayout.visibility = View.GONE
    }

    private fun showLandInput() {
        inputBar.visibility = View.VISIBLE
        input.requestFocus()
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).showSoftInput(input, 0)
    }

    fun hideLandInput() {
        inputBar.visibility = View.GONE
        (context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(input.windowToken, 0)
    }

    /** Locked, only the lock button stays and taps on the picture do nothing. */
    private fun setLock(lock: Boolean) {
        if (lock == isLockScreen) return
        isLockScreen = lock
        lockButton.text = if (lock) "解锁" else "锁屏"
        topBar.visibility = if (lock) View.GONE else View.VISIBLE
        bottomBar.visibility = topBar.visibility
        if (lock) listener?.lockScreen() else listener?.unlockScreen()
    }

    /** Lays the controls out for 1 (portrait) or any other value (landscape). */
    @Suppress("DEPRECATION")
    fun rotate(orientation: Int) {
        landscape = orientation != 1
        if (!landscape) {
            setLock(false)
            hideLandInput()
        }
        val landOnly = if (landscape) View.VISIBLE else View.GONE
        lockButton.visibility = landOnly
        danmuButton.visibility = landOnly
        fullButton.text = if (landscape) "退出全屏" else "全屏"
        window?.decorView?.systemUiVisibility = if (landscape) {
            View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        } else 0
    }

    private class DanmakuLayer(context: Context) : FrameLayout(context), IDanmakuView

    private class DanmakuText(context: Context) : TextView(context), IDanmakus

    companion object {
        const val DANMAKU_ROWS = 4
        const val DANMAKU_MS = 6000L
    }
}
