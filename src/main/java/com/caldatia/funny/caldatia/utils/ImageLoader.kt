package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Loads images from a URL or a path into views, through Glide. */
object ImageLoader {
    fun load(context: Context, url: String?, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
