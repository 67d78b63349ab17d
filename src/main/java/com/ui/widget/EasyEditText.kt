package com.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.InputType
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

/** An EditText with optional helpers at its end: clear button, show/hide toggle, filled-in tick. */
class EasyEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    val et = EditText(context).apply { setSingleLine() }
    private val clear = helper("×")
    private val toggle = helper("👁")
    private val tick = helper("✓")

    init {
        gravity = Gravity.CENTER_VERTICAL
        addView(et, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(clear)
        addView(toggle)
        addView(tick)
    }

    private fun helper(text: String) = TextView(context).apply {
        this.text = text
        textSize = 18f
        setTextColor(Color.GRAY)
        setPadding(16, 0, 16, 0)
        visibility = View.GONE
    }

    /**
     * canDelete: a clear button while there is text. checkVisibility: a toggle that shows or hides
     * the text. checkBox: a tick while there is text. showPassword: null for plain text, else
     * whether the hidden-text field starts shown. textWatcher gets the text on every change.
     */
    fun initEasyEditText(canDelete: Boolean, checkVisibility: Boolean, checkBox: Boolean,
                         showPassword: Boolean?, textWatcher: (String) -> Unit) {
        if (showPassword != null) setShown(showPassword)
        toggle.visibility = if (checkVisibility) View.VISIBLE else View.GONE
        toggle.setOnClickListener {
            setShown((et.inputType and InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }
        clear.setOnClickListener { et.setText("") }
        et.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                val text = s?.toString() ?: ""
                clear.visibility = if (canDelete && text.isNotEmpty()) View.VISIBLE else View.GONE
                tick.visibility = if (checkBox && text.isNotEmpty()) View.VISIBLE else View.GONE
                textWatcher(text)
            }
        })
    }

    private fun setShown(shown: Boolean) {
        et.inputType = InputType.TYPE_CLASS_TEXT or
            if (shown) InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD else InputType.TYPE_TEXT_VARIATION_PASSWORD
        et.setSelection(et.text.length)
    }
}
