package com.caldatia.funny.caldatia.retrofits

/** The envelope of every server answer: a result code, a message and the data. */
class BaseResponse<T> {
    var code: Int = 0
    var message: String? = null
    var data: T? = null
}
