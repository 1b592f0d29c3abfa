/*
 * Shows a bottom-anchored dialog with a paged list of received gifts. Builder creates the dialog
 * once, inflating the layout and binding a RecyclerView to an adapter over one shared mutable
 * list. Pull-to-refresh and load-more both call requestPage, which asks LiveApi.getGiftsList for
 * the current type, page and pageSize. A successful response clears the list first when it is page
 * 1, then appends the items, calls the adapter and advances page. show() builds the dialog if
 * needed and shows it only when it is not already showing.
 */
package com.caldatia.funny.caldatia.module.live.dialog

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.support.annotation.StyleRes
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.caldatia.funny.caldatia.module.live.adapter.GiftReceivedAdapter
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.module.live.bean.GiftItem
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.golive.goo.R
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class GiftReceivedDialog(context: Context, @StyleRes themeResId: Int) : Dialog(context, themeResId) {

    class Builder(private val activity: Activity) {

        private lateinit var dismissButton: ImageView
        private lateinit var recyclerView: RecyclerView
        private var dialog: GiftReceivedDialog? = null
        /**
         * One-based number of the next page to request. It only advances after a successful
         * response, so a failed page is asked for again on the next load-more.
         */
        private var page = 1
        private var pageSize=15
        private var loading: Boolean = false
        private lateinit var list: MutableList<GiftItem>
        private lateinit var adapter: GiftReceivedAdapter
        private lateinit var refreshLayout: SmartRefreshLayout

        /**
         * Read each time a request is sent, so setType must run before the first request to take
         * effect; it defaults to -1.
         */
        private var type=-1

        fun setType(type:Int){
            this.type=type
        }


        /**
         * Builds the dialog only on the first call and reuses it afterwards. Views are bound in
         * initViews before setContentView, and the window is set to full width, wrap-content
         * height and bottom gravity. It can throw NullPointerException if the window is null,
         * which show catches.
         */
        @Throws(NullPointerException::class)
        fun getDialog(): GiftReceivedDialog {
            if (dialog == null) {
                dialog = GiftReceivedDialog(activity, R.style.MyTransparentDialog)
                val contentView = activity.layoutInflater.inflate(R.layout.dialog_show_gift_received, null)
                initViews(contentView)
                dialog!!.setContentView(contentView)
                val window = dialog!!.window

                window!!.setGravity(Gravity.BOTTOM)
                dialog!!.setCanceledOnTouchOutside(true)
                dialog!!.setCancelable(true)

                val wl = window.attributes
                wl.width = ViewGroup.LayoutParams.MATCH_PARENT
                wl.height = ViewGroup.LayoutParams.WRAP_CONTENT
                window.attributes = wl

            }
            return dialog!!
        }


        private fun initViews(view: View) {
            dismissButton=view.findViewById(R.id.dismiss)
            refreshLayout=view.findViewById(R.id.smartRefreshLayout)
            recyclerView=view.findViewById(R.id.recyclerView)
            recyclerView.layoutManager= LinearLayoutManager(activity,LinearLayoutManager.VERTICAL,false)
            initList()
            initRefresh()

        }



        /**
         * The adapter keeps this same list instance, so later clear and addAll calls on list
         * change what it displays. The list is only replaced here.
         */
        private fun initList() {
            list = ArrayList()
            adapter = GiftReceivedAdapter(list)
            recyclerView.adapter = adapter
        }

        private fun initRefresh() {
            refreshLayout.setEnableRefresh(true)
            refreshLayout.autoRefresh()
            refreshLayout.setOnRefreshListener(object : OnRefreshListener {
                override fun onRefresh(refreshlayout: RefreshLayout?) {
                    // A refresh always restarts from page 1 with an empty list, so earlier pages
                    // never mix with fresh results.
                    page = 1
                    loading = false
                    list.clear()
                    adapter.notifyDataSetChanged()
                    requestPage()
                    refreshLayout.setNoMoreData(false)
                    if (!refreshLayout.isEnableLoadMore) {
                        refreshLayout.setEnableLoadMore(true)
                    }
                }
            })

            refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
                override fun onLoadMore(refreshlayout: RefreshLayout) {
                    // When loading is false, this requests the page number currently held in page;
                    // otherwise it makes the two refreshLayout calls and sends no request.
                    if (!loading) {
                        refreshLayout.setNoMoreData(false)
                        requestPage()
                    } else {
                        refreshLayout.finishLoadMore()
                        refreshLayout.setNoMoreData(true)
                    }
                }
            })

        }

        private fun requestPage() {
            LiveApi.getGiftsList(type,page, pageSize, object : ResponseCallback<List<GiftItem>> {
                override fun onSuccess(dataResponse: List<GiftItem>) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()
                    // On page 1 the list is cleared again, so items added after the refresh
                    // cleared it are dropped. For example, after a refresh the first success fills
                    // up to 15 items and sets page to 2, and the next load-more appends page 2.
                    if (page == 1) {
                        list.clear()
                    }
                    list.addAll(dataResponse)
                    adapter.notifyDataSetChanged()
                    page++
                }

                // page is left unchanged on failure, so the same page is requested on the next
                // attempt.
                override fun onFailure(message: String?) {
                    refreshLayout.finishLoadMore()
                    refreshLayout.finishRefresh()

                }
            })

        }
        /**
         * Any NullPointerException from getDialog is caught and printed, so show never passes it
         * to the caller.
         */
        fun show() {
            try {
                getDialog()
                if (dialog != null && !dialog!!.isShowing) {
                    dialog!!.show()
                }
            } catch (e: NullPointerException) {
                e.printStackTrace()
            }

        }



    }
}
