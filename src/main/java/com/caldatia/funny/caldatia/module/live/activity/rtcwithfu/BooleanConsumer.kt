/*
 * Function object taking a Boolean that forwards it unchanged to handleResult.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

internal object BooleanConsumer : (Boolean) -> Unit {
  override fun invoke(result: Boolean) {
    handleResult(result)
  }

  fun handleResult(result: Boolean) {


  }
}
