/*
 * Lets the user report another user, whose id arrives as "reportUserId". The user picks a reason
 * from a three-column grid, may attach an album image and types a description, and the report is
 * then sent with LiveApi.submitReport. The reasons list is shared state: the adapter and the
 * loading callback both use the same mReasons, which is why the adapter is created before loading
 * starts. mSelectedReason is set by the first-item preselect and by item clicks, mImages collects
 * every picked file, and all of these are read only when Submit is tapped. The screen closes only
 * when the server answers with code 1000.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.adapter.ReportAdapter
import com.caldatia.funny.caldatia.module.live.bean.ReportReason
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.RoundImageView
import com.golive.goo.R
import java.io.File
import java.net.URI

class FeedbackActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)

        // Falls back to -1 when the extra is missing, and that value is passed to submitReport as
        // it is.
        mReportUserId = intent.getIntExtra("reportUserId", -1)
        initViews()
        setListeners()
        // The adapter must exist before the reasons load, because onSuccess calls mAdapter. The
        // adapter wraps mReasons itself, so clear and addAll in onSuccess show up in the list.
        initReasonList()
        loadReportReasons()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful album results are handled. Cancelled picks and other request codes are
        // ignored.
        if (requestCode == PhotoPicker.albumRequestCode && resultCode == Activity.RESULT_OK) {
            if (data == null) return

            // From N on the picked image comes back as a URI, older versions resolve a file path.
            var uri: Uri? = null
            var file: File? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = data.data
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                file = File(PhotoPicker.getPathFromIntent(data, this)!!)
            } else {
                file = File(PhotoPicker.getPathFromUri(data.data, null, this)!!)
            }

            // The picked URI (a "file:" or a content URI) is resolved to its path. A URI with no
            // file path throws, is logged, and leaves file null, so nothing is added.
            if (uri != null) {
                try {
                    file = File(PhotoPicker.getPathFromUri(uri, null, this)!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (file != null) {
                // Every successful pick is appended, so picking twice sends two files, while the
                // single preview shows only the latest one.
                mImages.add(file)
                mRoundImageView.setImageBitmap(BitmapFactory.decodeFile(file.absolutePath))
            }
        }
    }

    override fun initViews() {
        mImageBack = findViewById(R.id.back)
        mTextTitle = findViewById(R.id.title)
        mTextSubmit = findViewById(R.id.tv_submit)
        mRelativeTitle = findViewById(R.id.rl_title)
        mEditDescription = findViewById(R.id.ed_description)
        mRoundImageView = findViewById(R.id.img)
        mRecyclerView = findViewById(R.id.recyclerView)
        mView = findViewById(R.id.view)

        setHeightToStatusBar(mView)

        mTextTitle.text = getString(R.string.feedback)
        mRelativeTitle.setBackgroundResource(R.drawable.background_gradien_535959_to_313443)

        // Lays the reasons out three per row.
        mRecyclerView.layoutManager = GridLayoutManager(this, 3)
    }

    override fun setListeners() {
        mImageBack.setOnClickListener {
            finish()
        }
        mRoundImageView.setOnClickListener {
            // When hasPermission returns false, the album is not opened and nothing else happens.
            if (PermissionUtils.hasPermission(this)) {
                PhotoPicker.openAlbum(this)
            }
        }
        mTextSubmit.setOnClickListener {
            // Taps are ignored while no reason is selected, that is while reasons are still
            // loading or the list came back empty. The description is read only at this point.
            if (mSelectedReason == null) return@setOnClickListener

            mDescription = mEditDescription.text.toString().trim()
            submitReport()
        }
    }

    // Loads the report reasons and preselects the first one.
    private fun loadReportReasons() {
        LiveApi.getReportReasons(object : ResponseCallback<List<ReportReason>> {
            override fun onSuccess(dataResponse: List<ReportReason>) {
                // A reload replaces any earlier reasons instead of appending to them.
                mReasons.clear()
                mReasons.addAll(dataResponse)
                mAdapter.notifyDataSetChanged()

                // An empty result leaves mSelectedReason null, so Submit does nothing. Otherwise
                // the first reason is marked and stays the one sent unless an item click replaces
                // it.
                if (mReasons.isNotEmpty()) {
                    mReasons[0].selected = true
                    mSelectedReason = mReasons[0]
                }
            }
        })
    }


    // Sets up the adapter for the report reasons.
    private fun initReasonList() {
        mAdapter = ReportAdapter(mReasons)
        mRecyclerView.adapter = mAdapter
        mAdapter.notifyDataSetChanged()

        // This only updates mSelectedReason and leaves the reasons' selected flags unchanged.
        mAdapter.setOnItemClickListener {
            mSelectedReason = it
        }
    }

    private fun submitReport() {
        // The !! holds because the submit listener returns early when no reason is selected.
        // mImages is empty when no image was picked.
        LiveApi.submitReport(mImages, mReportUserId, mSelectedReason!!.id, mDescription,
            object : ResponseSubscriber<BaseResponse<String>>() {
                // The start, progress and error callbacks are empty, so a failed upload shows
                // nothing and leaves the screen open.
                override fun onStart() {
                }

                override fun onProgress(progress: Int, progressTime: Int) {
                }

                override fun onError(throwable: Throwable) {
                }

                // Only code 1000 is a sent report. Any other code is shown as a toast through
                // ErrorMessageUtils, and the screen stays open.
                override fun onNext(t: BaseResponse<String>) {
                    if (t.code != 1000) {
                        ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(t.code, this@FeedbackActivity))
                        return
                    }
                    ToastUtils.showToast(getString(R.string.report_success))
                    finish()
                }
            })
    }

    private lateinit var mRelativeTitle: RelativeLayout
    private lateinit var mImageBack: ImageView
    private lateinit var mTextTitle: TextView
    private lateinit var mTextSubmit: TextView
    private lateinit var mRecyclerView: RecyclerView
    private lateinit var mEditDescription: EditText
    private lateinit var mRoundImageView: RoundImageView
    private lateinit var mView: View

    private lateinit var mAdapter: ReportAdapter
    private var mSelectedReason: ReportReason? = null
    /**
     * Owned by this activity and shared with mAdapter. Only loadReportReasons changes its
     * contents.
     */
    private val mReasons = ArrayList<ReportReason>()

    private var mReportUserId = -1
    private var mDescription = ""
    /**
     * Never cleared while the screen is open, so the whole list is sent with the report.
     */
    private val mImages = mutableListOf<File>()


    companion object {
        // The key "reportUserId" must match the one onCreate reads. No task flags are added to the
        // intent.
        fun start(
            activity: Activity,
            reportUserId: Int
        ) {
            val intent = Intent(activity, FeedbackActivity::class.java)

            intent.putExtra("reportUserId", reportUserId)
            activity.startActivity(intent)
        }
    }
}
