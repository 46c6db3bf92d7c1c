/*
 * Shows Android toasts from any thread. Each function launches a coroutine on the main dispatcher
 * and returns early when the context is null. Any exception thrown while building or showing the
 * toast is swallowed.
 */
package com.galvalio.x9xtream

import android.content.Context
import android.widget.Toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ToastUtils {
    companion object {
        @JvmStatic
        fun systemLongToast(context: Context?, msg: String?) {
            // A new scope is created on every call, so the toast is not tied to any lifecycle, and
            // the caller returns before the toast is shown.
            CoroutineScope(Dispatchers.Main).launch {
                context ?: return@launch
                try {
                    // A null message is shown as an empty toast rather than skipped.
                    Toast.makeText(context,msg ?: "",Toast.LENGTH_LONG).show()
                } catch (ignored: Exception) { }
            }
        }

        fun systemToast(context: Context?, id: Int) {
            CoroutineScope(Dispatchers.Main).launch {
                context ?: return@launch
                try {
                    // The resource string is looked up inside the try, so a bad id is swallowed
                    // instead of thrown.
                    Toast.makeText(context,context.getString(id),Toast.LENGTH_SHORT).show()
                } catch (ignored: Exception) { }
            }
        }

        @JvmStatic
        fun systemToast(context: Context?, msg: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                context ?: return@launch
                try {
                    Toast.makeText(context,msg ?: "",Toast.LENGTH_SHORT).show()
                } catch (ignored: Exception) { }
            }
        }
    }
}
