package com.ui.widget.player.danmaku.controller

import com.ui.widget.player.danmaku.danmaku.model.IDanmakus

/** The layer danmakus fly across. */
interface IDanmakuView {

    /** Taps on the layer: on a danmaku, long on a danmaku, or elsewhere; true when handled. */
    interface OnDanmakuClickListener {
        fun onDanmakuClick(danmakus: IDanmakus?): Boolean
        fun onDanmakuLongClick(danmakus: IDanmakus?): Boolean
        fun onViewClick(view: IDanmakuView?): Boolean
    }
}
