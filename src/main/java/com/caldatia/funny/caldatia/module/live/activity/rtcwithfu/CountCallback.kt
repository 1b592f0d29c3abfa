/*
 * ResponseCallback specialised to a Double response; onSuccess receives that value.
 */
package com.caldatia.funny.caldatia.module.live.activity.rtcwithfu

import com.caldatia.funny.caldatia.retrofits.ResponseCallback

class CountCallback internal constructor() : ResponseCallback<Double> {
  override fun onSuccess(value: Double) {


  }
}
