/*
 * Function object over a view and an Int that forwards both to handleIndex.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import android.view.View

internal object ViewIndexAction : (View, Int) -> Unit {
  override fun invoke(view: View, pos: Int) {
    handleIndex(view, pos)
  }

  fun handleIndex(view: View, pos: Int) {


  }
}
