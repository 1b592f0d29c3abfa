/*
 * Shows a fixed help screen of six question-and-answer entries, built in code and shown as
 * expandable groups under a title bar with a back button. onCreate inflates the layout, binds the
 * views, attaches the back listener, fills helpItems and only then creates the adapter, because
 * the adapter takes the list when it is constructed. Tapping back finishes the activity.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.os.Bundle
import android.view.View
import android.widget.ExpandableListView
import android.widget.ImageView
import android.widget.TextView

import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.HelpAdapter
import com.caldatia.funny.caldatia.module.me.bean.HelpItem
import com.golive.goo.R

/**
 * 帮助界面
 */
class HelpActivity : BaseActivity(), View.OnClickListener {

    private lateinit var imgBack: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var expandableListView: ExpandableListView
    private lateinit var mView: View


    private lateinit var adapter: HelpAdapter
    /**
     * Starts empty and initData replaces it with a new list, so an adapter built before initData
     * would keep this empty list and show no groups.
     */
    private var helpItems: List<HelpItem> = listOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        // Binds the views and sets the title. It must run before initAdapter and setListeners,
        // which use the lateinit views it assigns.
        initViews()
        // Sets the back button's listener, so it has to follow initViews, where imgBack is
        // assigned.
        setListeners()
        initData()
        initAdapter()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the transparent status bar is set again each time the screen
        // returns to the front; the spacer view sized in initViews keeps the content below it.
        setStatusBarTransparent()
    }

    private fun initAdapter() {
        adapter = HelpAdapter(this, helpItems)
        // Passing null removes the default expand arrow beside each group.
        expandableListView.setGroupIndicator(null)
        expandableListView.setAdapter(adapter)
    }

    override fun initData() {


        // items is nullable, so each entry gets a fresh ArrayList before the !! adds; if it were
        // left null, the first add would throw. Answers are added at index 0, 1, 2 in turn, which
        // keeps them in the order written.
        val help01 = HelpItem()
        help01.items = ArrayList()
        help01.title = "Security of mobile phone registration"
        help01.items!!.add(0, "Mobile phones can be used to get passwords back at any time to ensure account safety.")

        val help02 = HelpItem()
        help02.items = ArrayList()
        help02.title = "How to get the camera permissions"
        help02.items!!.add(0, " The first time you use the camera, you will be reminded if you need to open the permission. if not open,you can find in your phone:\n" +
                "       Settings---Applications---Application Name---Permissions---Open Camera, Microphone,etc.")

        val help03 = HelpItem()
        help03.items = ArrayList()
        help03.title = "How to be a anchor"
        help03.items!!.add(0, " You must improve your live information," +
                " upload a beautiful picture or upload a charming video, " +
                "so that you can become a anchor immediately.")

        val help04 = HelpItem()
        help04.items = ArrayList()
        help04.title = "How can the anchors get more invitations"
        help04.items!!.add(0, "Update live information's video every day," +
                " with new faces appearing in front of users ")
        help04.items!!.add(1, "more online time")
        help04.items!!.add(2, "Higher host star")


        val help05 = HelpItem()
        help05.items = ArrayList()
        help05.title = "What's the use of short video"
        help05.items!!.add(0, "users watching your short video will bring you benefits")
        help05.items!!.add(1, "short video allows users to get to know you better and offer you an opportunity to be invited.")


        val help06 = HelpItem()
        help06.items = ArrayList()
        help06.title = "How do I get the benefits"
        help06.items!!.add(0, " Users need paying gold coins to watch your video." +
                " These coins will be converted into scores and entered into your account." +
                "  Finally you can withdraw your money.")

        // List order is the order the groups appear on screen; help04 has three answers, help05
        // has two and the others have one.
        helpItems = listOf(help01, help02, help03, help04, help05, help06)
    }

    override fun onClick(v: View?) {
        // Only the back image is handled; any other id, or a null view, falls through and does
        // nothing.
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }

    override fun initViews() {
        super.initViews()
        imgBack = findViewById(R.id.img_back)
        tvTitle = findViewById(R.id.tv_title)
        expandableListView = findViewById(R.id.expandableListView)
        tvTitle.setText(R.string.help)
        mView = findViewById(R.id.view)
        // Sizes the spacer view to the status bar height, which pushes the title below the
        // transparent status bar.
        setHeightToStatusBar(mView)
    }

    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
    }
}
