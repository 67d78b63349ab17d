package com.ui.widget

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.library.R

/**
 * A plain AlertDialog (a BottomSheetDialog for the list form) set up by a block, dismissed when
 * its owner is destroyed.
 */
class AppDialog private constructor(val context: Context, private val owner: LifecycleOwner) {

    /** The progress layout of showProgressView, holding R.id.normal_background_progress. */
    lateinit var view: View
        private set
    internal var dialog: Dialog? = null
    private val builder = AlertDialog.Builder(context)
    private var canceledOnTouchOutside = true
    private val observer = LifecycleEventObserver { _, event ->
        if (event == Lifecycle.Event.ON_DESTROY) dismiss()
    }

    fun title(text: CharSequence?) {
        builder.setTitle(text)
    }

    fun message(text: CharSequence?) {
        builder.setMessage(text)
    }

    fun positiveButton(text: CharSequence?, click: (() -> Unit)? = null) {
        builder.setPositiveButton(text) { _, _ -> click?.invoke() }
    }

    fun negativeButton(text: CharSequence?, click: (() -> Unit)? = null) {
        builder.setNegativeButton(text) { _, _ -> click?.invoke() }
    }

    fun cancelOnTouchOutside(cancel: Boolean) {
        canceledOnTouchOutside = cancel
    }

    fun cancelable(cancelable: Boolean) {
        builder.setCancelable(cancelable)
    }

    /** Called when back or a tap outside cancels the dialog. */
    fun onCancel(cancel: () -> Unit) {
        builder.setOnCancelListener { cancel() }
    }

    fun dismiss() {
        owner.lifecycle.removeObserver(observer)
        dialog?.dismiss()
    }

    private fun show(dialog: Dialog): AppDialog {
        this.dialog = dialog
        if (owner.lifecycle.currentState == Lifecycle.State.DESTROYED) return this
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside)
        dialog.setOnDismissListener { owner.lifecycle.removeObserver(observer) }
        owner.lifecycle.addObserver(observer)
        dialog.show()
        return this
    }

    companion object {
        fun show(context: Context, owner: LifecycleOwner, block: AppDialog.() -> Unit): AppDialog =
            AppDialog(context, owner).run {
                block()
                show(builder.create())
            }

        fun showProgressView(context: Context, owner: LifecycleOwner, block: AppDialog.() -> Unit): AppDialog =
            AppDialog(context, owner).run {
                view = LayoutInflater.from(context).inflate(R.layout.ui_dialog_progress, null)
                builder.setView(view)
                block()
                show(builder.create())
            }

        /** An indeterminate spinner; the caller dismisses it when the work ends. */
        fun showLoadingView(context: Context, owner: LifecycleOwner): AppDialog =
            AppDialog(context, owner).run {
                builder.setView(ProgressBar(context).apply { setPadding(0, 48, 0, 48) })
                canceledOnTouchOutside = false
                show(builder.create())
            }

        /** A bottom sheet of the items; a tap dismisses it and reports (dialog, index, text). */
        fun showBottomListView(context: Context, owner: LifecycleOwner, items: List<String>,
                               click: (AppDialog, Int, String) -> Unit): AppDialog {
            val appDialog = AppDialog(context, owner)
            val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
            items.forEachIndexed { index, text ->
                list.addView(TextView(context).apply {
                    this.text = text
                    textSize = 16f
                    gravity = Gravity.CENTER
                    setPadding(0, 40, 0, 40)
                    setOnClickListener {
                        appDialog.dismiss()
                        click(appDialog, index, text)
                    }
                })
            }
            return appDialog.show(BottomSheetDialog(context).apply { setContentView(list) })
        }
    }
}
