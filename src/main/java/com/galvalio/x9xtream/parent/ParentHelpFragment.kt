package com.galvalio.x9xtream.parent

import androidx.fragment.app.Fragment
import com.galvalio.x9xtream.R

/** The help page: what parental control does and how to turn it on. */
class ParentHelpFragment : Fragment(R.layout.setting_parent_setting1)
