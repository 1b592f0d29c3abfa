/*
 * Writes AppsFlyer's conversion map, or its failure message, to Logger2's debug output under the
 * tag "AppsFlyerListener", and keeps nothing.
 */
package com.caldatia.funny.caldatia.module.main.activity

import com.appsflyer.AppsFlyerConversionListener
import com.caldatia.funny.caldatia.utils.Logger2

/** Hears AppsFlyer's install attribution, which the app only logs. */
class AppsFlyerListener : AppsFlyerConversionListener {
    override fun onInstallConversionDataLoaded(conversionData: Map<String, String>) {
        Logger2.debug("AppsFlyerListener", "conversion data: $conversionData")
    }

    override fun onInstallConversionFailure(errorMessage: String) {
        Logger2.debug("AppsFlyerListener", "conversion failure: $errorMessage")
    }
}
