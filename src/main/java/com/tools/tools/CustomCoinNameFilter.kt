package com.tools.tools

import android.text.InputFilter

/**
 * Keeps a name within maxLength characters.
 */
class CustomCoinNameFilter(maxLength: Int) : InputFilter.LengthFilter(maxLength)
