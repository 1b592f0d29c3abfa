package com.caldatia.funny.caldatia.module.live.bean

/** A place to share to: 1 Facebook, 2 Twitter. */
class Target(val type: Int)
