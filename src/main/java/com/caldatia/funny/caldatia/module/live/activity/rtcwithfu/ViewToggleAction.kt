/*
 * Adapts a (View, Boolean) function value so each call is forwarded unchanged to handleToggle.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import android.view.View

internal object ViewToggleAction : (View, Boolean) -> Unit {
  override fun invoke(view: View, dark: Boolean) {
    handleToggle(view, dark)
  }

  fun handleToggle(view: View, dark: Boolean) {


  }
}
