/*
 * Extension helpers used across the app. They cover view fades, a lambda wrapper for Retrofit
 * callbacks, and launching activities with typed extras. They also handle pixel and dp conversion,
 * the clipboard, system bars, theme colours, the keyboard, string checks, a confirmation dialog,
 * the storage permission flow and status labels. The helpers do not share state. Many of them
 * catch and drop exceptions, so when something goes wrong the effect just does not happen and the
 * caller gets no error.
 */
package com.galvalio.x9xtream

import android.Manifest
import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Patterns
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.fragment.app.Fragment
import androidx.transition.Fade
import androidx.transition.Transition
import androidx.transition.TransitionManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import cn.pedant.SweetAlert.SweetAlertDialog
import com.galvalio.x9xtream.database.ChannelsSerializer
import com.galvalio.x9xtream.vionPlayer.TVPlayerActivity
import com.permissionx.guolindev.PermissionX
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlaybackQuality
import java.security.InvalidParameterException
import retrofit2.Call
import retrofit2.Response

/**
 * Fades this view to the new visibility over duration milliseconds. If the parent is not a
 * ViewGroup, for example a detached view with a null parent, the cast throws and the catch sets
 * visibility without animating.
 */
inline fun View.fadeVisibility(visibility: Int, duration: Long = 400) {
    try {
        val transition: Transition = Fade()
        transition.duration = duration
        transition.addTarget(this)
        // The transition has to begin before visibility changes so the framework can record the
        // starting state to animate from.
        TransitionManager.beginDelayedTransition(this.parent as ViewGroup, transition)
        this.visibility = visibility
    }catch (e: Throwable){ this.visibility = visibility }
}

/**
 * Calls function with (response, null) only for a successful HTTP code with a non-null body. A
 * network failure gives (null, throwable). An HTTP error or empty body gives (null, null), so the
 * caller cannot see the status code.
 */
inline fun <T : Any> Call<T>.enqueue(crossinline function: (Response<T>?, Throwable?) -> Unit) {
    enqueue(object : retrofit2.Callback<T>{
        override fun onFailure(call: Call<T>, t: Throwable) = function(null, t)
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // For example, a 404 or a 204 with no body both arrive as (null, null).
            if (response.isSuccessful && response.body() != null) function(response, null)
            else function(null, null)
        }
    })
}

/**
 * Turns each pair into an extra based on the value's runtime type. A Bundle value ignores its key
 * and merges all of its entries. Any other type, such as Long, throws InvalidParameterException
 * before anything is launched. A repeated key keeps the later value.
 */
inline fun <T : Any> Activity.startAct(activityToStart: Class<T>, vararg ts: Pair<String, Any>) {
    val intent = Intent(this, activityToStart)
    for (p in ts) {
        val key = p.first
        when (val value = p.second) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtras(value)
            else -> throw InvalidParameterException("Activity.startAct does not support this pair of arguments for intent extra")
        }
    }
    this.startActivity(intent)
}

/**
 * Follows the same extra rules as the Activity version and starts the activity through the
 * fragment; the error message still names Activity.
 */
inline fun <T : Any> Fragment.startAct(activityToStart: Class<T>, vararg ts: Pair<String, Any>) {
    val intent = Intent(context, activityToStart)
    for (p in ts) {
        val key = p.first
        when (val value = p.second) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtras(value)
            else -> throw InvalidParameterException("Activity.startAct does not support this pair of arguments for intent extra")
        }
    }
    this.startActivity(intent)
}

/**
 * Same extra rules as the other overloads, but a failed launch is caught instead of thrown; for
 * any class other than TVPlayerActivity it is only logged.
 */
inline fun <T : Any> Context.startAct(activityToStart: Class<T>, vararg ts: Pair<String, Any>) {
    val intent = Intent(this, activityToStart)
    for (p in ts) {
        val key = p.first
        when (val value = p.second) {
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Bundle -> intent.putExtras(value)
            else -> throw InvalidParameterException("Activity.startAct does not support this pair of arguments for intent extra")
        }
    }
    try {
        this.startActivity(intent)
    }catch (e: Throwable) { //Workaround for TVPlayerActivity...
        // The retry copies only String and Int extras and adds KEY_IS_BIG_LIST. The complete
        // extras are converted by ChannelsSerializer.fromBundle and passed to TVPlayerActivity
        // through setBigList instead of the intent.
        if (activityToStart == TVPlayerActivity::class.java) {
            val retryIntent = Intent(this, activityToStart)
            for (p in ts) {
                val key = p.first
                when (val value = p.second) {
                    is String -> retryIntent.putExtra(key, value)
                    is Int -> retryIntent.putExtra(key, value)
                }
            }
            retryIntent.putExtra(TVPlayerActivity.KEY_IS_BIG_LIST, true)
            // This reads the extras of the first intent, not retryIntent, so Boolean, Float, Double
            // and Bundle values still reach the player.
            TVPlayerActivity.setBigList(ChannelsSerializer.fromBundle(intent.extras))
            // This call sits outside any try, so if the retry also fails, that exception
            // propagates to the caller.
            this.startActivity(retryIntent)
            MyUtils.log("Starting TVPLAYER activity from workaround....")
        }
        // The original exception is printed and logged even when the retry succeeded.
        e.printStackTrace()
        MyUtils.log(e.message)
    }
}

/**
 * Both conversions truncate toward zero. At density 2.75, 100 px gives 36 dp and 10 dp gives 27
 * px.
 */
fun Context.pxToDp(px: Int): Int = (px / resources.displayMetrics.density).toInt()
fun Context.dpToPx(dp: Int): Int = (dp * resources.displayMetrics.density).toInt()

/**
 * If the service is not a ClipboardManager, the safe cast yields null and nothing is copied. The
 * clip label is always "label".
 */
fun Context.copyToClipboard(text: CharSequence) {
    (getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager).also { manager ->
        ClipData.newPlainText("label", text).also { data -> manager?.setPrimaryClip(data) }
    }
}

/**
 * Only sets FLAG_LAYOUT_NO_LIMITS; nothing in these helpers clears it again.
 */
fun Activity.fullscreen() {
    window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
}

/**
 * Lets content draw behind the system bars and hides them; a swipe shows them temporarily.
 * exitFullScreen undoes both steps.
 */
fun Activity.enterFullScreen(mainContainer: View) {
    WindowCompat.setDecorFitsSystemWindows(window, false)
    WindowInsetsControllerCompat(window, mainContainer).let { controller ->
        controller.hide(WindowInsetsCompat.Type.systemBars())
        controller.systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
    }
}

fun Activity.exitFullScreen(mainContainer: View) {
    WindowCompat.setDecorFitsSystemWindows(window, true)
    WindowInsetsControllerCompat(window, mainContainer).show(WindowInsetsCompat.Type.systemBars())
}

/**
 * The boolean from resolveAttribute is ignored. An unresolved attribute returns the TypedValue
 * default of 0, and an attribute of a non-colour type returns its raw data. Any exception also
 * returns 0.
 */
fun Context.getColorFromAttribute(attr: Int): Int {
    var color = 0
    try {
        val typedValue = TypedValue()
        theme.resolveAttribute(attr, typedValue, true)
        color = typedValue.data
    }catch (e: Throwable) { }
    return color
}

/**
 * Hides the soft keyboard using the window token of view; nothing happens if the input method
 * service is unavailable.
 */
fun Activity.closeKeyboard(view: View) {
    view.run {
        ContextCompat.getSystemService(this@closeKeyboard, InputMethodManager::class.java)?.hideSoftInputFromWindow(windowToken, 0)
    }
}

/**
 * Requires the whole string to match Patterns.WEB_URL, so a URL with surrounding text returns
 * false.
 */
val String.isValidUrl: Boolean get() = Patterns.WEB_URL.matcher(this).matches()

/**
 * Keeps only ASCII letters and digits, so spaces, punctuation and accented letters are dropped:
 * "Café 24!" becomes "Caf24".
 */
fun String.removeSpecialCharacters(): String = replace("[^a-zA-Z0-9]".toRegex(), "")

/**
 * The confirm button dismisses the dialog and then runs onYes; cancel only dismisses. Any
 * exception while building or showing the dialog is swallowed, so the dialog may simply not
 * appear.
 */
fun Context.confirm(title: String, message: String, cancellable: Boolean = true, onYes: () -> Unit) {
    try {
        SweetAlertDialog(this, 6).setTitleText(title)
                .setConfirmText(getString(R.string.yes))
                .setContentText(message)
                .setConfirmClickListener {
                    it.dismiss()
                    onYes()
                }
                .setCancelClickListener { it.dismiss() }
                .showCancelButton(true)
                .show()
    }catch (e: Throwable) { }
}

/**
 * From API 33, onSuccess runs at once without any request. Below that, only a BaseActivity context
 * asks for read and write storage; any other context does nothing and onSuccess never runs.
 */
fun Context.confirmStoragePermissions(onSuccess: () -> Unit) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) onSuccess()
    else if (this is BaseActivity) {
        // The app name and message are joined with no separator between them.
        val message = getString(R.string.app_name) + getString(R.string.cannot_download_without_perms)
        PermissionX.init(this)
                .permissions(
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                .onExplainRequestReason { scope, deniedList ->
                    scope.showRequestReasonDialog(deniedList,
                        message,
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                }
                .onForwardToSettings { scope, deniedList ->
                    scope.showForwardToSettingsDialog(
                        deniedList,
                        getString(R.string.grant_manually_perms),
                        getString(R.string.ok),
                        getString(R.string.cancel)
                    )
                }
                .request { allGranted, grantedList, deniedList ->
                    if (!allGranted) {
                        // A denial only shows a toast, and only while the activity is still
                        // running; onSuccess is not called.
                        if (this is BaseActivity && isMyActivityRunning()) {
                            try {
                                infoToast(getString(R.string.perms_necessary))
                            }catch (e: Exception) { }
                        }
                    }else onSuccess()
                }
    }
}

/**
 * UNKNOWN and DEFAULT map to an empty string; every other constant gets a display label.
 */
fun PlaybackQuality.toQualityString(): String = when (this) {
    PlaybackQuality.UNKNOWN, PlaybackQuality.DEFAULT -> ""
    PlaybackQuality.SMALL -> "144P"
    PlaybackQuality.MEDIUM -> "360P"
    PlaybackQuality.LARGE -> "480P"
    PlaybackQuality.HD720 -> "HD 720P"
    PlaybackQuality.HD1080 -> "HD 1080P"
    PlaybackQuality.HIGH_RES -> "HD"
}

/**
 * Integer division truncates, so 1999 ms becomes 1. toInt wraps for values beyond the Int range.
 */
fun Long.toSeconds(): Int = (this / 1000).toInt()

/**
 * Maps one numbering of download states to labels; any other code is returned as its digits, so 9
 * gives "9".
 */
fun Int.toStatus(): String {
    return when (this) {
        3 -> "Waiting..."
        1 -> "Preparing..."
        2 -> "Downloading..."
        4 -> "Paused"
        5 -> "Completed"
        6 -> "Error occurred"
        7 -> "Removed"
        else -> this.toString()
    }
}

/**
 * Uses a different scheme of single-bit codes (1, 2, 4, 8, 16), so 3 gives "3" here but
 * "Waiting..." in toStatus.
 */
fun Int.toStatusV2(): String {
    return when (this) {
        1 -> "Waiting..."
        2 -> "Downloading..."
        4 -> "Paused"
        8 -> "Completed"
        16 -> "Error occurred"
        else -> this.toString()
    }
}

/**
 * Shows the sheet only if it is not already added. A context that is not an AppCompatActivity, or
 * a show that the fragment manager rejects, is caught and logged.
 */
fun BottomSheetDialogFragment.justShow(context: Context, tag: String = "mTag") {
    try {
        if (!isAdded) show((context as AppCompatActivity).supportFragmentManager, tag)
    }catch (e: Throwable){
        MyUtils.log("errrrr ${e.message}")
    }
}

/**
 * Both helpers do nothing for non-Activity contexts and drop any exception.
 */
fun Context.tryFinish() { try { (this as Activity).finish() }catch (e: Throwable) { } }
fun Context.tryRecreate() { try { (this as Activity).recreate() }catch (e: Throwable) { } }
