package com.galvalio.x9xtream.parent

import androidx.fragment.app.Fragment

/** One page of a pager: its tab title, its icon (a drawable id) and its fragment. */
class ModelFrag(val title: String, val icon: Int, val fragment: Fragment)
