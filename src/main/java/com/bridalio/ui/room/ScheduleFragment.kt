/*
 * Shows a room's schedule list and a two-column grid of hot live rooms, both filled by a presenter
 * that calls back into the View methods here. initData starts a refresh on the page-level
 * SmartRefreshLayout when the root view is one, or else on the schedule list's own controller, and
 * every refresh listener runs loadData to request both lists. Only the hot live result or an error
 * calls finishRefresh, which ends all three refresh indicators. Schedule rows hold a reservation
 * status that is read from the business service on resume and toggled from the reserve button.
 * Login and logout events run initData again.
 */
package com.bridalio.ui.room

import android.util.Log
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.common.ExtendClass
import com.common.account.AccountManager
import com.common.arouter.FYDialogHelper
import com.common.event.LoginSuccessEvent
import com.common.event.LogoutEvent
import com.bridalio.R
import com.bridalio.service.ServiceRouter
import com.bridalio.ui.room.adapter.HotLiveAdapter
import com.bridalio.ui.room.adapter.MatchAdapter
import com.bridalio.ui.room.model.HotlLiveBean
import com.bridalio.ui.room.model.MatchBean
import com.bridalio.ui.room.presenter.ScheduleContract
import com.bridalio.ui.room.presenter.SchedulePresenterImpl
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.tools.BaseFragment
import com.tools.event.EventBus
import com.trello.rxlifecycle3.android.lifecycle.kotlin.bindToLifecycle
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.android.synthetic.main.ls_fragment_schedule.*

private const val ROOM_SCHEDULE_TAG = "RoomScheduleTrace"

@Route(path = "/livestream/fragment/schedule")
class ScheduleFragment
constructor(override var mLayoutId: Int = R.layout.ls_fragment_schedule,
            override val fragmentName: String = "liveStream - ScheduleFragment") : BaseFragment(), ScheduleContract.View {
    // Lazy, so the context and lifecycle are read on first use rather than at construction.
    internal val mPresenterImpl: SchedulePresenterImpl by lazy { SchedulePresenterImpl(this, context, this.lifecycle()) }

    private val mMatchAdapter: MatchAdapter by lazy { MatchAdapter() }

    private val mHotLiveAdapter: HotLiveAdapter by lazy { HotLiveAdapter() }

    // The fragment's root view doubles as the page-level refresh layout when it is one
    private val pageRefreshLayout: SmartRefreshLayout?
        get() = view as? SmartRefreshLayout

    override fun initData() {
        // The host activity must be a RoomActivity, or this cast throws; with no room info no
        // refresh is started at all.
        val mRoomInfo = (activity as RoomActivity).mRoomInfo
        if (mRoomInfo == null) {
            Log.e(ROOM_SCHEDULE_TAG, "initData skip, roomInfo is null")
            return
        }

        Log.e(ROOM_SCHEDULE_TAG, "initData autoRefresh, roomNum=${mRoomInfo.roomNum}")
        // autoRefresh returns a Boolean, so the safe call gives null only when there is no page
        // layout; the schedule list's controller then starts the refresh instead. A page layout
        // that returns false does not fall back.
        if (pageRefreshLayout?.autoRefresh() == null) {
            recyclerview_anchor_schedule.refreshController().autoRefresh()
        }
    }

    private fun loadData() {
        val mRoomInfo = (activity as RoomActivity).mRoomInfo
        if (mRoomInfo == null) {
            Log.e(ROOM_SCHEDULE_TAG, "loadData skip, roomInfo is null")
            return
        }
        Log.e(ROOM_SCHEDULE_TAG, "loadData request, roomNum=${mRoomInfo.roomNum}")
        // Both requests go out together by room number, and the two results arrive through
        // separate callbacks.
        mPresenterImpl.getAnchorSchedule(mRoomInfo.roomNum)
        mPresenterImpl.getHotLiveList()
    }

    override fun initView() {
        recyclerview_anchor_schedule.initSingleTypeRecycleView(LinearLayoutManager(context), mMatchAdapter, false)
        // Inner pull-to-refresh is enabled only when there is no page layout, so just one gesture
        // source starts a refresh.
        recyclerview_anchor_schedule.refreshController().setEnablePullToRefresh(pageRefreshLayout == null)
        recyclerview_anchor_schedule.refreshController().setEnableLoadMore(false)
        // Nested scrolling is turned off on the inner RecyclerView so it does not run its own
        // nested scroll against the parent.
        recyclerview_anchor_schedule.recyclerViewController().recyclerView.isNestedScrollingEnabled = false
        recyclerview_hotlive.initSingleTypeRecycleView(GridLayoutManager(context, 2), mHotLiveAdapter, false)
        recyclerview_hotlive.refreshController().setEnablePullToRefresh(pageRefreshLayout == null)
        recyclerview_hotlive.refreshController().setEnableLoadMore(false)
        recyclerview_hotlive.recyclerViewController().recyclerView.isNestedScrollingEnabled = false
        pageRefreshLayout?.setEnableLoadMore(false)
        pageRefreshLayout?.setOnRefreshListener {
            Log.e(ROOM_SCHEDULE_TAG, "page pull refresh")
            loadData()
        }
        recyclerview_anchor_schedule.refreshController().setOnRefreshListener {
            Log.e(ROOM_SCHEDULE_TAG, "anchor schedule pull refresh")
            loadData()
        }
        recyclerview_hotlive.refreshController().setOnRefreshListener {
            Log.e(ROOM_SCHEDULE_TAG, "hot live pull refresh")
            loadData()
        }
        recyclerview_hotlive.emptyController().setEmpty(R.mipmap.no_data, getString(R.string.no_data_now))
        // Opens the chosen room with its room number and view count, then finishes this activity
        // so the new room replaces the current one.
        mHotLiveAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as HotlLiveBean
            ARouter.getInstance().build("/livestream/activity/main")
                    .withString("roomNum", bean.roomNum)
                    .withLong("viewNum", bean.viewCount)
                    .navigation()
            activity?.finish()
        }
        mMatchAdapter.setOnItemClickListener { adapter, view, position ->
            val bean = mMatchAdapter.getItem(position)
            // getItem can return null, and then the tap is ignored.
            bean?.let {
                Log.e(ROOM_SCHEDULE_TAG, "open schedule detail, position=$position, scheduleId=${it.scheduleId}")
                ARouter.getInstance().build("/bus/schedule/detail").withLong("scheduleId",it.scheduleId).navigation()
            }
        }

        mMatchAdapter.setOnItemChildClickListener { adapter, view, position ->
            val bean = adapter.getItem(position) as MatchBean
            when (view.id) {
                R.id.iv_reserve -> {
                    if (AccountManager.hasLoginAccount()) {
                        // The callback gets the current reservation state. For a reserved schedule
                        // the presenter is sent operation 2 (cancel) and the row shows status 2.
                        // Otherwise it is sent operation 1 (add) and the row shows status 1. The
                        // row is redrawn before the server answers.
                        ServiceRouter.buinessService.isReservation(bean.scheduleId) {
                            // The lookup answers asynchronously, so the fragment may already be
                            // detached by the time it returns.
                            if (activity == null) return@isReservation

                            if (it) {
                                Log.e(ROOM_SCHEDULE_TAG, "cancel reservation, scheduleId=${bean.scheduleId}")
                                mPresenterImpl.operScheduleById(2, bean.scheduleId)
                                bean.reservationStatus = 2
                                adapter.notifyItemChanged(position)
                            } else {
                                Log.e(ROOM_SCHEDULE_TAG, "add reservation, scheduleId=${bean.scheduleId}")
                                mPresenterImpl.operScheduleById(1, bean.scheduleId)
                                bean.reservationStatus = 1
                                adapter.notifyItemChanged(position)
                            }
                        }
                    } else {
                        // A user who is not logged in gets the login dialog, and no reservation
                        // call is made.
                        FYDialogHelper.showLoginDialog(activity, this)
                    }
                }
            }
        }

        // The subscription ends with this fragment's lifecycle. Events are delivered on the main
        // thread because initData touches views.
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
    }

    override fun onResume() {
        super.onResume()
        // Each schedule row asks the service again whether it is reserved, because the state may
        // have changed on another screen. A reserved row gets status 1 and any other row gets 0.
        mMatchAdapter.data.forEach {
            ServiceRouter.buinessService.isReservation(it.scheduleId) { reservation ->
                it.reservationStatus = if (reservation) 1 else 0
                // A lookup may answer after the rows below were drawn.
                mMatchAdapter.notifyDataSetChanged()
            }
        }
        // Redraws at once with the current statuses, without waiting for the lookups above.
        mMatchAdapter.notifyDataSetChanged()
    }

    override fun scheduleSucc(operation: Int) {
        Log.e(ROOM_SCHEDULE_TAG, "reservation operation success, operation=$operation")
        context?.let {
            // Operation 1 shows the reservation toast, and any other value shows the cancellation
            // toast.
            ExtendClass.toast(it, if (operation == 1) getString(R.string.livestream_schedule_success) else getString(R.string.livestream_unschedule_success))
        }
    }

    override fun getAnchorScheduleSuccess(matchtList: ArrayList<MatchBean>) {
        Log.e(ROOM_SCHEDULE_TAG, "show anchor schedule, count=${matchtList.size}")
        // Replaces the list's contents but leaves the refresh indicators running.
        mMatchAdapter.setNewData(matchtList)
    }

    override fun getHotLiveList(hotliveList: ArrayList<HotlLiveBean>) {
        Log.e(ROOM_SCHEDULE_TAG, "show hot live list, count=${hotliveList.size}")
        // Ends every refresh indicator whichever one started the refresh, then replaces the grid's
        // data.
        finishRefresh()
        mHotLiveAdapter.setNewData(hotliveList)
    }

    override fun showErrMsg(str: String?) {
        Log.e(ROOM_SCHEDULE_TAG, "showErrMsg, msg=$str")
        // An error from either request ends every refresh indicator so none keeps spinning.
        finishRefresh()
    }

    private fun finishRefresh() {
        // Safe calls skip the page layout when the root view is not a SmartRefreshLayout, while
        // both inner controllers are always completed.
        pageRefreshLayout?.finishRefresh()
        recyclerview_anchor_schedule.refreshController().refreshComplete()
        recyclerview_hotlive.refreshController().refreshComplete()
    }

    override fun showData(data: Any?, type: Int) {

    }

    override fun showEmpty() {

    }

}
