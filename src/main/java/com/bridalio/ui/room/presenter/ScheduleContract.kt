/*
 * Declares the schedule tab's view callbacks and an abstract presenter holding the view, an
 * optional context and the fragment's lifecycle events; subclasses fetch the anchor schedule and
 * hot rooms and reserve or cancel matches.
 */
package com.bridalio.ui.room.presenter

import android.content.Context
import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.MatchBean
import com.tools.BaseView
import com.trello.rxlifecycle3.android.FragmentEvent
import io.reactivex.Observable

interface ScheduleContract {

    interface View : BaseView {
        /**
         * Receives the operation performed, 1 or 2.
         */
        fun scheduleSucc(operation: Int)
        fun getAnchorScheduleSuccess(matchtList: ArrayList<MatchBean>)
        fun getHotLiveList(hotliveList: ArrayList<HotlLiveBean>)
    }

    /** Results are bound to lifeObserver, the fragment's lifecycle. */
    abstract class Presenter(val mView: View, val mContext: Context?, val lifeObserver: Observable<FragmentEvent>?) {
        abstract fun getAnchorSchedule(roomNum: String)
        abstract fun autoLoadInInit()
        abstract fun getHotLiveList()
        /** operation 1 reserves, 2 cancels. */
        abstract fun operScheduleById(operation: Int, matchId: Long)
    }
}
