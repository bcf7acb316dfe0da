package com.syvolin.base.view

import android.app.Dialog
import android.content.Context

/** The base module's dialog, which `alertui.DismissOnTouchListener` closes on a touch. */
open class BaseDialog(context: Context) : Dialog(context)
