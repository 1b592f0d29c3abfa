package com.caldatia.funny.caldatia.utils

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

/** Wraps a Context so that its resources resolve in the chosen locale. */
object ContextWrapperHelper {
    fun wrap(context: Context, locale: Locale): ContextWrapper {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        Locale.setDefault(locale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
