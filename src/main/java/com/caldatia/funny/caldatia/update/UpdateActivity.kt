/*
 * Starts and shows the update screen: start packs the download address, description and version
 * into extras, and onCreate shows the version and description and opens the address when the
 * button is tapped.
 */
package com.caldatia.funny.caldatia.update

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import com.golive.goo.R

/** The forced-update screen: the new version and what it brings; the button opens its download page. */
class UpdateActivity : Activity() {

    companion object {
        fun start(context: Context, url: String?, desc: String?, version: String?) {
            val intent = Intent(context, UpdateActivity::class.java)
            intent.putExtra("url", url)
            intent.putExtra("desc", desc)
            intent.putExtra("version", version)
            // Needed so start works from a Context that is not an Activity, such as the
            // application's.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update)
        findViewById<TextView>(R.id.tv_version).text = getString(R.string.new_version, intent.getStringExtra("version"))
        findViewById<TextView>(R.id.tv_desc).text = intent.getStringExtra("desc")
        findViewById<TextView>(R.id.tv_update).setOnClickListener {
            // Any app that handles the address, such as a browser, opens it; this screen stays
            // open behind it.
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(intent.getStringExtra("url"))))
        }
    }
}
