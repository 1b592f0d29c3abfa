/*
 * Streams a file as an upload part in chunks of up to 8192 bytes, flushing each chunk to the
 * network and then reporting the running byte count to the subscriber's onProgress.
 */
package com.caldatia.funny.caldatia.retrofits.body

import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.Okio
import java.io.File

/** A file part of an upload that tells [subscriber] how many of its bytes have been written. */
class FileUploadBody(private val file: File, private val subscriber: ResponseSubscriber<*>) : RequestBody() {
    override fun contentType(): MediaType? = MediaType.parse("application/octet-stream")

    override fun contentLength(): Long = file.length()

    override fun writeTo(sink: BufferedSink) {
        val total = contentLength()
        var written = 0L
        Okio.source(file).use { source ->
            while (true) {
                val read = source.read(sink.buffer(), 8192)
                if (read == -1L) break
                written += read
                sink.flush()
                // E.g. a 20000-byte file read in full chunks reports 8192, 16384 and 20000 of
                // 20000.
                subscriber.onProgress(written.toInt(), total.toInt())
            }
        }
    }
}
