package com.caldatia.funny.caldatia.module.base

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

/** The app's fragments: the subclass names its layout, which is inflated, then builds it in initView. */
abstract class BaseFragment : Fragment() {
    private var rootView: View? = null

    abstract fun getLayoutId(): Int

    /** Runs once the layout is inflated; the root view is then set. */
    abstract fun initView()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(getLayoutId(), container, false)
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    fun getRootView(): View? = rootView

    /** Makes the view at the top as high as the status bar, which the screen draws under. */
    fun initTopView(view: View) {
        val id = resources.getIdentifier("status_bar_height", "dimen", "android")
        view.layoutParams.height = if (id > 0) resources.getDimensionPixelSize(id) else 0
        view.requestLayout()
    }

    /** Drops what the fragment keeps for its views. */
    open fun clearCache() {}
}
