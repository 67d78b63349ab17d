package com.ui.widget.player

/** What the player's own controls ask of the screen around it; each is fired by one control. */
interface OnChildViewClickListener {
    fun copy()
    fun sendDanmu(msg: String)
    fun sendGift()
    fun refresh()
    fun followOrUnfollow()
    fun afterStartPlay()
    fun afterStopPlay()
    fun report()
    fun changeToRateHigh()
    fun changeToRateLow()
    fun toPortrait()
    fun toLandscape()
    fun lockScreen()
    fun unlockScreen()
    fun back()
    fun tvScreen()
    fun tvScreenChangeDevice()
    fun tvScreenChangeRate()
    fun tvScreenExit()
}
