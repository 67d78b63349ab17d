package com.ui.widget.player.danmaku.danmaku.model

/** The danmaku (flying comment) a tap landed on. */
interface IDanmakus
