/*
 * Extension functions that show success, error and info toasts, using Toasty from a BaseActivity
 * or ToastUtils.systemToast from a Fragment. The activity variants launch a fresh coroutine on
 * Dispatchers.Main, so they may be called from any thread. Every variant discards any Throwable
 * raised while showing.
 */
package com.galvalio.x9xtream

import android.widget.Toast

import androidx.fragment.app.Fragment

import es.dmoral.toasty.Toasty

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

fun BaseActivity.successToast(i: Int) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            Toasty.success(this@successToast, this@successToast.resources.getString(i), Toast.LENGTH_LONG, true).show()
        } catch (_: Throwable) {
        }
    }
}

fun BaseActivity.successToast(msg: String?) {
    // A null message returns early and shows nothing.
    if (msg == null) return
    CoroutineScope(Dispatchers.Main).launch {
        try {
            Toasty.success(this@successToast, msg, Toast.LENGTH_LONG, true).show()
        } catch (_: Throwable) {
        }
    }
}

fun BaseActivity.showErrorToast(
    msg: String = getString(R.string.error)
) {
    CoroutineScope(Dispatchers.Main).launch {
        try {
            Toasty.error(this@showErrorToast, msg, Toast.LENGTH_LONG, true).show()
        } catch (_: Throwable) {
        }
    }
}

fun Fragment.showErrorToast() {
    try {
        // No coroutine is launched here, so this runs on the calling thread, and the nullable
        // Fragment context is passed through as is.
        ToastUtils.systemToast(context, R.string.error)
    } catch (_: Throwable) {
    }
}

fun BaseActivity.infoToast(msg: String?) {
    if (msg == null) return
    CoroutineScope(Dispatchers.Main).launch {
        try {
            Toasty.normal(this@infoToast, msg, Toast.LENGTH_LONG).show()
        } catch (_: Throwable) {
        }
    }
}
