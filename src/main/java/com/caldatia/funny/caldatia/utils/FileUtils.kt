package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.caldatia.funny.caldatia.MyApp
import java.io.File

/** The app's folder and the files it keeps there: photos, the crop, the record, the video thumbnail. */
object FileUtils {
    /** The app's folder, ending in "/". */
    val cacheDir: String
        get() = folder(MyApp.context).absolutePath + "/"

    private fun folder(context: Context): File = (context.getExternalFilesDir(null) ?: context.filesDir).apply { mkdirs() }

    /** Where the crop writes the cropped picture. */
    fun getClipPictureFile(context: Context): File = File(folder(context), "clip_picture.jpg")

    /** Where the camera saves the recorded video. */
    fun getRecordFile(): File = File(cacheDir, "record.mp4")

    fun deleteFile(file: File): Boolean = file.delete()

    /**
     * A picked file's "path" (String, "" when it is not a local file), "mime" (String) and "size"
     * (Int, bytes); null when the Uri tells none of it.
     */
    fun getFileInfo(context: Context, uri: Uri?): HashMap<String, Any>? {
        if (uri == null) return null
        val path = PhotoPicker.getPathFromUri(uri, null, context) ?: ""
        val size = if (path.isNotEmpty()) File(path).length().toInt()
        else context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)
            ?.use { if (it.moveToFirst()) it.getLong(0).toInt() else null } ?: return null
        val mime = context.contentResolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(File(path).extension.lowercase())
            ?: "application/octet-stream"
        return hashMapOf("path" to path, "mime" to mime, "size" to size)
    }
}
