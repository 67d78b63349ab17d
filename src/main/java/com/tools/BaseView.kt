package com.tools

/**
 * What every contract's View shows: data of a type, an empty state, an error message.
 */
interface BaseView {
    fun showData(data: Any?, type: Int)
    fun showEmpty()
    fun showErrMsg(msg: String?)
}
