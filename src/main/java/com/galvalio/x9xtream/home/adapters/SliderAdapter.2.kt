package com.galvalio.x9xtream.home.adapters

import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.AnticipateInterpolator
import android.view.animation.AnticipateOvershootInterpolator
import android.view.animation.BounceInterpolator
import android.view.animation.Interpolator
import android.view.animation.OvershootInterpolator

/**
 * Each bound slide picks one interpolator and one duration, in milliseconds, at random, so
 * neighbouring slides pan differently.
 */
val INTERPOLATORS = arrayOf<Interpolator>(
    BounceInterpolator(),
    AccelerateDecelerateInterpolator(),
    AnticipateInterpolator(),
    AnticipateOvershootInterpolator(),
    OvershootInterpolator())
val durations = arrayOf( 2000L, 3000L, 4000L, 4500L )
