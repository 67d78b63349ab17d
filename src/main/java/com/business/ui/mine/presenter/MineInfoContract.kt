/*
 * Callbacks a user-info page implements: one per accepted change, plus BaseView's error path.
 */
package com.business.ui.mine.presenter

import com.tools.BaseView

interface MineInfoContract {

    interface View : BaseView {
        fun uploadImageSucc(url: String)
        fun updateUsreIconSucc(icon: String)
        fun updateUsreGenderSucc(gender: Int)
        fun updateUsreBirthdaySucc(birthday: Long)
        fun logoutSuccess()
    }
}
