package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import java.io.File

/** Uris for the app's files that other apps (camera, crop) may read and write. */
object UriUtils {
    /** From Android 7.0 a file is shared through the app's FileProvider; before, by its file Uri. */
    fun getUriForFile(context: Context, file: File): Uri =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
        else Uri.fromFile(file)
}
