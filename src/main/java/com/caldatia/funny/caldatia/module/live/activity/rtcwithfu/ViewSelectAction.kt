/*
 * Function object over a view and an Int that forwards both arguments unchanged to handleSelect.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import android.view.View

internal object ViewSelectAction : (View, Int) -> Unit {
  override fun invoke(view: View, invisible: Int) {
    handleSelect(view, invisible)
  }

  fun handleSelect(view: View, invisible: Int) {


  }
}
