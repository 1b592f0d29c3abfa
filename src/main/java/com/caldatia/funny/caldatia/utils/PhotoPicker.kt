package com.caldatia.funny.caldatia.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.provider.BaseColumns
import android.provider.DocumentsContract
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

/**
 * Takes and picks photos and files through the system's apps (camera, gallery, file picker, crop)
 * and turns what they return into file paths.
 */
object PhotoPicker {
    const val cameraRequestCode = 3001
    const val albumRequestCode = 3002
    const val cropRequestCode = 3003

    /** The camera takes a photo into [file]. */
    fun openCamera(activity: Activity, file: File) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUriForFile(activity, file))
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, cameraRequestCode)
    }

    /** The gallery picks an image. */
    fun openAlbum(activity: Activity) {
        val intent = Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
        activity.startActivityForResult(intent, albumRequestCode)
    }

    /** The system crop cuts a square out of [uri] into FileUtils.getClipPictureFile. */
    fun cropImage(uri: Uri, activity: Activity) {
        val output = UriUtils.getUriForFile(activity, FileUtils.getClipPictureFile(activity))
        val intent = Intent("com.android.camera.action.CROP").setDataAndType(uri, "image/*")
            .putExtra("crop", "true").putExtra("aspectX", 1).putExtra("aspectY", 1)
            .putExtra("outputX", 300).putExtra("outputY", 300).putExtra("return-data", false)
            .putExtra(MediaStore.EXTRA_OUTPUT, output).putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        activity.startActivityForResult(intent, cropRequestCode)
    }

    /** A file of the [mime] type, picked with the system's file picker; the result comes back with [requestCode]. */
    fun pick(mime: String, activity: Activity, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType(mime).addCategory(Intent.CATEGORY_OPENABLE)
        activity.startActivityForResult(intent, requestCode)
    }

    /** The path of a picked file, the gallery's and the documents' Uris (Android 4.4 on) included. */
    fun getPathFromIntent(data: Intent, context: Context): String? {
        val uri = data.data ?: return null
        if (DocumentsContract.isDocumentUri(context, uri) && uri.authority == "com.android.providers.media.documents") {
            val (type, id) = DocumentsContract.getDocumentId(uri).split(":")
            val collection = when (type) {
                "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                else -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
            }
            return query(context, collection, BaseColumns._ID + "=?", arrayOf(id))
        }
        return getPathFromUri(uri, null, context)
    }

    /** The path behind a file or content Uri; null when the provider keeps no file path. */
    fun getPathFromUri(uri: Uri?, selection: String?, context: Context): String? = when {
        uri == null -> null
        uri.scheme == "file" -> uri.path
        else -> query(context, uri, selection, null)
    }

    private fun query(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? = runCatching {
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), selection, args, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null }
    }.getOrNull()

    /**
     * Reads a video's first frame and duration (ms) on a worker thread, saves the frame as the
     * video's thumbnail FileUtils.cacheDir + "crop_head.jpg", and calls [callback] on that thread
     * (false with an empty bitmap when the video can't be read).
     */
    fun getVideoFrame(path: String, callback: (Boolean, Bitmap, Long) -> Unit) {
        Thread {
            val retriever = MediaMetadataRetriever()
            val frame = try {
                retriever.setDataSource(path)
                retriever.frameAtTime?.also { bitmap ->
                    FileOutputStream(FileUtils.cacheDir + "crop_head.jpg").use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                }
            } catch (e: Exception) {
                null
            }
            val duration = frame?.let { retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() } ?: 0L
            retriever.release()
            if (frame != null) callback(true, frame, duration)
            else callback(false, Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888), 0L)
        }.start()
    }
}
