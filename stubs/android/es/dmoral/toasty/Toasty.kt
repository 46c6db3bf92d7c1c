// Stand-in for es.dmoral.toasty.Toasty (GrenderG/Toasty, JitPack-only, not served here).
// Each call returns a plain android.widget.Toast made with Toast.makeText: the colours and the
// icon (withIcon) of the real library are not reproduced. The caller still calls show().
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast

object Toasty {

    private fun make(context: Context, message: CharSequence, duration: Int): Toast =
        Toast.makeText(context, message, duration)

    @JvmStatic
    fun normal(context: Context, message: CharSequence, duration: Int): Toast = make(context, message, duration)

    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int): Toast = make(context, message, duration)

    @JvmStatic
    fun success(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration)

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int): Toast = make(context, message, duration)

    @JvmStatic
    fun error(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration)

    @JvmStatic
    fun info(context: Context, message: CharSequence, duration: Int): Toast = make(context, message, duration)

    @JvmStatic
    fun info(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration)

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int): Toast = make(context, message, duration)

    @JvmStatic
    fun warning(context: Context, message: CharSequence, duration: Int, withIcon: Boolean): Toast =
        make(context, message, duration)
}
