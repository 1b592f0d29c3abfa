/*
 * Shows the chat screen for one SendBird group channel that arrives as a sticky EventBus
 * GroupChannel rather than through the Intent. Older messages are loaded a page at a time into
 * messageList, which MessageAdapter shares and a reversed RecyclerView draws with index 0 at the
 * bottom. Live events from BaseActivity are filtered by channel url before they reach the adapter.
 * Text messages go through SendBirdHelper and are inserted at index 0, then replaced or removed
 * when the result arrives. Files are chosen with PhotoPicker (request 1001), sent with
 * groupChannel.sendFileMessage and tracked by fileProgressHandlerMap so the adapter can show
 * upload progress.
 */
package com.caldatia.funny.caldatia.module.messages.activitys

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.golive.goo.R
import com.caldatia.funny.caldatia.callback.ChannelCallback
import com.caldatia.funny.caldatia.common.StatusBarUtils
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.messages.adapter.MessageAdapter
import com.caldatia.funny.caldatia.module.messages.model.MessageItem
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.KeyboardUtils
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdHelper
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.SpaceItemDecoration
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.header.ClassicsHeader
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.sendbird.android.BaseChannel
import com.sendbird.android.BaseMessage
import com.sendbird.android.FileMessage
import com.sendbird.android.GroupChannel
import com.sendbird.android.SendBird
import com.sendbird.android.SendBirdException
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.io.File
import java.util.ArrayList

/**
 * Every adapter call here assumes groupChannel was set before initAdapter ran, which is why each
 * callback checks groupChannel for null first.
 */
class PrivateGroupChannelMessageActivity : BaseActivity() {

    private var groupChannel: GroupChannel? = null
    /**
     * Shared with the adapter by reference; position 0 holds the newest item.
     */
    private var messageList: MutableList<MessageItem> =
        mutableListOf()
    private lateinit var adapter: MessageAdapter
    /**
     * Page length for loadMessages; a page shorter than this sets endReached, e.g. 12 results
     * against 30.
     */
    private var pageSize = 30
    /**
     * Next page to request; starts at 1, and only page 1 clears messageList before filling it.
     */
    private var page = 1
    private var inputText = ""
    private var endReached: Boolean = false
    private lateinit var inputMethodManager: InputMethodManager
    /**
     * Keyed by handler instance, so a handler's onProgress can find the FileMessage it belongs to
     * by looking up itself.
     */
    private var fileProgressHandlerMap: MutableMap<BaseChannel.SendFileMessageWithProgressHandler, FileMessage> =
        mutableMapOf()
    /**
     * Set by the picture or video click so onRequestPermissionsResult can open the picker for the
     * same kind of file after permission is granted.
     */
    private var mimeType = ""
    private lateinit var smartRefreshLayout: SmartRefreshLayout
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageBack: ImageView
    private lateinit var imageEmoji: ImageView
    private lateinit var imageRecord: ImageView
    private lateinit var imagePicture: ImageView
    private lateinit var imageVideo: ImageView
    private lateinit var imageGift: ImageView
    private lateinit var textTitle: TextView
    private lateinit var textTip: TextView
    private lateinit var sendButton: ImageView
    private lateinit var editMessage: EditText
    private lateinit var classicsHeader: ClassicsHeader
    private lateinit var relativeTitle: RelativeLayout

    companion object {

        private val TAG = PrivateGroupChannelMessageActivity::class.java.simpleName

        /**
         * Passes only the title; callers must post the sticky GroupChannel beforehand, or the
         * adapter is never created and nothing loads.
         */
        fun start(activity: Activity, title: String) {
            val intent = Intent(activity, PrivateGroupChannelMessageActivity::class.java)
            intent.putExtra("title", title)
            activity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_private_group_channel_message)
        EventBus.getDefault().register(this)
        // Registration must come before initAdapter and loadMessages: a sticky GroupChannel
        // posted before this screen opened is delivered to receiveChannel during register on the
        // main thread, and both calls return early while groupChannel is null.
        initViews()
        // Views are bound in initViews first, because this call assigns recyclerView.adapter.
        initAdapter()
        setListeners()
        initScrollListeners()
        loadMessages()
        StatusBarUtils.adjustStatusBar(this, getStatusBarHeight(this))
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }



    /**
     * Marks the channel read because the user is looking at it, then hands the message to the
     * adapter.
     */
    override fun onBaseMessageReceived(baseMessage: BaseMessage, channel: BaseChannel?) {
        if (groupChannel == null || channel == null) return
        // Events for other channels arrive here too; only those whose url matches the open
        // channel's url touch the adapter.
        if (channel.url == groupChannel!!.url) {
            groupChannel!!.markAsRead()
            adapter.addMessage(baseMessage)
        }
    }

    /**
     * Removes the deleted message from the adapter by id, only for the open channel.
     */
    override fun onLiveMessageDeleted(channel: BaseChannel?, messageId: Long) {
        if (groupChannel == null || channel == null) return
        if (channel.url == groupChannel!!.url) {
            adapter.removeMessage(messageId)
        }
    }

    override fun onLiveMessageUpdated(channel: BaseChannel, message: BaseMessage) {
        if (groupChannel == null) return
        if (channel.url == groupChannel!!.url) {
            adapter.updateMessage(message)
        }
    }

    /**
     * A read receipt change can affect any visible row, so the whole list is redrawn instead of
     * one item.
     */
    override fun onLiveReadReceiptUpdated(channel: GroupChannel) {
        if (groupChannel == null) return
        if (channel.url == groupChannel!!.url) {
            adapter.refreshAll()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate so the finished activity no longer receives
        // GroupChannel posts.
        EventBus.getDefault().unregister(this)
    }

    /**
     * The first back press only closes the keyboard when it is showing, and the next one finishes;
     * if the keyboard utilities throw, the screen finishes anyway.
     */
    override fun onBackPressed() {
        try {
            if (KeyboardUtils.isKeyboardShowing(this)) {
                KeyboardUtils.hideKeyboard(inputMethodManager, editMessage)
            } else {
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
            finish()
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs for every result, including cancel, so it always undoes the SendBird.setAutoBackgroundDetection(false) set
        // in launchFilePicker.
        SendBird.setAutoBackgroundDetection(true)
        // 1001 matches the request code passed to PhotoPicker.pick in launchFilePicker; a
        // cancelled pick returns without sending anything.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            if (data == null) {
                Logger2.debug(TAG, "data is null!")
                return
            }
            val uri = data.data
            sendFileMessage(uri)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Granted only if every entry is granted; the loop leaves it true when grantResults is
        // empty.
        var isGranted = true
        for (grant in grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) isGranted = false
        }
        if (isGranted) {
            if (requestCode == PermissionUtils.requestCode()) launchFilePicker(mimeType)
        } else {
            ToastUtils.showToast(getString(R.string.not_get_perssion))
        }
    }

    /**
     * Sticky delivery hands over the last posted channel during register; a later post only swaps
     * the reference and does not rebuild the adapter or reload messages.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun receiveChannel(groupChannel: GroupChannel) {
        this.groupChannel = groupChannel
    }

    override fun initViews() {
        smartRefreshLayout = findViewById(R.id.smartRefreshLayout)
        recyclerView = findViewById(R.id.recyclerView)
        imageBack = findViewById(R.id.back)
        textTitle = findViewById(R.id.title)
        relativeTitle = findViewById(R.id.rl_title)
        imageEmoji = findViewById(R.id.emoji)
        imageRecord = findViewById(R.id.record)
        imagePicture = findViewById(R.id.picture)
        imageVideo = findViewById(R.id.video)
        imageGift = findViewById(R.id.gift)
        textTip = findViewById(R.id.tip)
        sendButton = findViewById(R.id.send_message)
        editMessage = findViewById(R.id.edit_message)
        classicsHeader = findViewById(R.id.classics)

        sendButton.isClickable = false
        val title = intent.getStringExtra("title")
        textTitle.text = title
        // The third argument turns on reverse layout, so position 0 sits at the bottom and newly
        // inserted items at 0 appear as the latest.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true)
        recyclerView.layoutManager = layoutManager
        // 10dp is converted to pixels before it is passed to SpaceItemDecoration.
        recyclerView.addItemDecoration(SpaceItemDecoration(0, 0,
            DensityUtils.dp2px(this, 10f), 0))
        setTopMarginToStatusBar(relativeTitle)
    }

    override fun setListeners() {
        imageBack.setOnClickListener {
            finish()
        }
        // Fetched here because onBackPressed and the scroll listener both use it to hide the
        // keyboard.
        inputMethodManager = KeyboardUtils.getInputMethodManager(this)
        sendButton.setOnClickListener {
            sendTextMessage()
        }
        imagePicture.setOnClickListener {
            mimeType = "image/*"
            // The picker opens here only when permission is already held; otherwise
            // onRequestPermissionsResult opens it using the stored mimeType.
            if (PermissionUtils.hasPermission(this))
                launchFilePicker(mimeType)
        }
        imageVideo.setOnClickListener {
            mimeType = "video/*"
            if (PermissionUtils.hasPermission(this))
                launchFilePicker(mimeType)
        }
        editMessage.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // The send button is clickable and shown as selected only while the box holds text;
            // clearing it after a send brings it back to the idle look.
            override fun afterTextChanged(s: Editable) {
                if (TextUtils.isEmpty(s.toString())) {
                    sendButton.isClickable = false
                    sendButton.isSelected = false

                } else {
                    sendButton.isClickable = true
                    sendButton.isSelected = true
                }
            }
        })
    }

    private fun launchFilePicker(mime: String) {
        PhotoPicker.pick(mime, this, 1001)
        // Turned off so SendBird does not treat the trip to the picker as the app going to the
        // background; onActivityResult turns it back on.
        SendBird.setAutoBackgroundDetection(false)
    }

    private fun sendFileMessage(uri: Uri) {
        //Set thumbnails of file message.
        val thumbnailSizes = ArrayList<FileMessage.ThumbnailSize>()
        thumbnailSizes.add(FileMessage.ThumbnailSize(240, 240))
        thumbnailSizes.add(FileMessage.ThumbnailSize(320, 320))

        val fileInfo = FileUtils.getFileInfo(this, uri)
        //Validate input uri.
        if (fileInfo == null) {
            ToastUtils.showToast(getString(R.string.extracting_file_information_failed))
            return
        }
        // FileUtils returns a map whose path, mime and size entries are cast straight to String
        // and Int.
        val path = fileInfo["path"] as String
        val file = File(path)
        val name = file.name
        val mime = fileInfo["mime"] as String
        val size = fileInfo["size"] as Int
        // An empty path means the file has no local copy, so the user gets a toast and nothing is
        // sent.
        if (path == "") {
            ToastUtils.showToast("File must be located in local storage.")
        } else {
            val progressHandler = object : BaseChannel.SendFileMessageWithProgressHandler {
                override fun onProgress(bytesSent: Int, totalBytesSent: Int, totalBytesToSend: Int) {
                    // Update message item to show percent value to user.
                    val tempFileMessage = fileProgressHandlerMap[this]
                    if (tempFileMessage != null) {
                        // Guards the division; long math, so files past 21 MB don't overflow, e.g.
                        // 512 of 2048 bytes gives 512 * 100 / 2048 = 25.
                        if (totalBytesToSend > 0) {
                            val percent = (totalBytesSent * 100L / totalBytesToSend).toInt()
                            try {
                                adapter.updateProgress(tempFileMessage, percent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                }

                // On failure the error code and message are shown and the pending row is dropped
                // by requestId; on success the pending row is replaced by the sent message.
                override fun onSent(fileMessage: FileMessage, e: SendBirdException?) {
                    if (e != null) {
                        ToastUtils.showToast("${e.code}:${e.message}")
                        adapter.removeFailedMessage(fileMessage.requestId)
                    } else {
                        adapter.replaceMessage(fileMessage)
                    }
                }
            }
            // Returns the pending FileMessage at once, before the upload ends; the 240 and 320
            // entries ask for two square thumbnails.
            val tempFileMessage = groupChannel!!.sendFileMessage(file, name, mime, size,
                "", null, thumbnailSizes, progressHandler)
            // Stored only after sendFileMessage returns, so a progress report that comes earlier
            // finds no entry and is skipped.
            fileProgressHandlerMap[progressHandler] = tempFileMessage
            // The pending message is registered with its uri before it is added to the list, so
            // the adapter can use that uri for the row while the upload runs.
            adapter.addPendingFileMessage(tempFileMessage, uri)
            adapter.addMessage(tempFileMessage)
        }
    }


    private fun sendTextMessage() {
        inputText = editMessage.text.toString()
        // Both an unset channel and empty text end the send with nothing cleared or sent.
        if (groupChannel == null || TextUtils.isEmpty(inputText)) return
        // Clearing the box fires afterTextChanged, which returns the send button to its idle
        // state.
        editMessage.setText("")
        SendBirdHelper.sendMessage(groupChannel!!, inputText, null, null, object : ChannelCallback() {
            // The message is shown at once as type 1 at index 0, and scrolling to 0 brings it into
            // view at the bottom.
            override fun onMessageSent(message: BaseMessage) {
                val messageItem = MessageItem(message)
                messageItem.setType(1)
                messageList.add(0, messageItem)
                adapter.insertItem(0)
                recyclerView.scrollToPosition(0)
            }

            // On success message is expected to be non-null and replaces the shown row; on failure
            // the row is removed only when a message with a requestId is available.
            override fun onResult(success: Boolean, message: BaseMessage?) {
                if (success) {
                    adapter.replaceMessage(message!!)
                } else {
                    if (message != null) {
                        adapter.removeFailedMessage(message.requestId)
                    }
                }
            }
        })
    }


    private fun initAdapter() {
        if (groupChannel == null) return
        // The adapter keeps a reference to this list; loadMessages and sendTextMessage mutate
        // it in place and then notify, so it must not be reassigned without creating a new
        // adapter.
        messageList = mutableListOf()
        adapter =
            MessageAdapter(
                this,
                messageList, DensityUtils.getScreenWidth(this)
            )
        recyclerView.adapter = adapter
    }


    /**
     * Any scroll-state change hides the keyboard so it does not cover the list.
     */
    private fun initScrollListeners() {
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (KeyboardUtils.isKeyboardShowing(this@PrivateGroupChannelMessageActivity)) {
                    KeyboardUtils.hideKeyboard(inputMethodManager, editMessage)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            }
        })
        // Only the pull-down header is used; pulling it fetches the next page, and items appended
        // after the current ones are drawn above them.
        smartRefreshLayout.setEnableLoadMore(false)
        smartRefreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                // Cleared so the next load can set it again from the size of the page it gets
                // back.
                endReached = false
                loadMessages()
            }
        })

    }

    private fun loadMessages() {
        // Without a channel the refresh header is still finished so its animation does not keep
        // running.
        if (groupChannel == null) {
            smartRefreshLayout.finishRefresh()
            smartRefreshLayout.finishLoadMore()
            return
        }
        SendBirdHelper.loadMessages(groupChannel!!, page, pageSize, object : ChannelCallback() {
            override fun onLoaded(list: List<BaseMessage>) {
                // Page 1 replaces the list; later pages are appended after what is already loaded.
                if (page == 1) messageList.clear()
                for (item in list) {
                    messageList.add(MessageItem(item))
                }
                adapter.refreshAll()
                smartRefreshLayout.finishRefresh()
                // A page shorter than pageSize means there are no more pages, e.g. 30 requested
                // and 12 returned.
                if (list.size < pageSize) {
                    endReached = true
                }
                // Advanced after every successful load, so the next pull asks for the following
                // page.
                page++
            }

            // A failed load leaves page unchanged, so the next pull asks for the same page again.
            override fun onLoadFailed() {
                smartRefreshLayout.finishRefresh()
                smartRefreshLayout.finishLoadMore()
            }
        })

    }
}
