/*
 * Lets the user pick several entries in one of three profile categories (interests, own type or
 * favorite type), chosen by the integer KIND extra. onCreate binds the views and looks up the
 * current user's LoginAccount row through GreenDAO. It then attaches an adapter over the contents
 * list and reads the kind, which sets the title and starts the matching server request. When the
 * list arrives, entries whose names appear in the account's stored comma-separated string are
 * marked selected before the adapter is refreshed. Tapping the back image sends the chosen ids to
 * the server, stores the joined names in the local row on success, and returns the names to the
 * caller as the selectType result.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.adapter.SelectKindAdapter
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.bean.SelectTypeContent
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccountDao
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.Logger2
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.golive.goo.R

class SelectTypeActivity : BaseActivity(), View.OnClickListener {

    companion object {
        private val REQUEST_CODE_1114: Int = 1114
        private val REQUEST_CODE_1115: Int = 1115
        private val REQUEST_CODE_1116: Int = 1116
    }

    private lateinit var img_back: ImageView
    private lateinit var tv_title: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var mView: View

    private lateinit var selectKindAdapter: SelectKindAdapter
    /**
     * Category being edited. It stays 0 until initKind reads the intent, and it decides which
     * request loads the list, which stored field marks selections and which update call saves
     * them.
     */
    private var kind: Int = 0
    private lateinit var mLoginAccount: LoginAccountDao
    /**
     * Current user's cached row. It is null when the lookup finds nothing or throws; then nothing
     * is preselected and saved names are not written locally.
     */
    private var mAccount: LoginAccount? = null
    /**
     * Passed to the adapter once in initRecyclerView. The load callbacks clear and refill this
     * same object rather than replacing it, then call notifyDataSetChanged.
     */
    private var contents: MutableList<SelectTypeContent> = mutableListOf()

    /**
     * Returns the category read from the intent, or 0 if called before initKind runs.
     */
    fun currentKind(): Int {
        return kind
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select)
        // Views are bound here before setListeners attaches the click listener and before
        // setTitleForKind writes to tv_title.
        initViews()
        setListeners()
        // Any failure in the DAO lookup is only printed, leaving mAccount null, and the screen
        // still loads the list.
        try {
            mLoginAccount = GreenDaoHelper.getDaoSession().loginAccountDao
            mAccount = mLoginAccount.queryBuilder()
                    .where(LoginAccountDao.Properties.UserId.eq(AppConfig.getUserId()))
                    .unique()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The adapter is initialized here before initKind, because the request started there ends
        // by calling notifyDataSetChanged on selectKindAdapter.
        initRecyclerView()
        initKind()
    }

    override fun onResume() {
        super.onResume()
        setStatusBarTransparent()
    }

    private fun initRecyclerView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        selectKindAdapter = SelectKindAdapter(this, contents)
        recyclerView.adapter = selectKindAdapter

    }

    private fun initKind() {
        // A missing extra gives 0. A value matching none of the three constants leaves the default
        // title and an empty list, since no request is started.
        kind = intent.getIntExtra("KIND", 0)
        setTitleForKind(kind)
    }

    private fun setTitleForKind(kind: Int) {
        if (kind == PersonalDetailsActivity.INTEREST) {
            tv_title.setText(R.string.interest)
            loadHobbies()
        } else if (kind == PersonalDetailsActivity.YOUR_TYPE) {
            tv_title.setText(R.string.your_type)
            loadTypeList()
        } else if (kind == PersonalDetailsActivity.FAVORITE_TYPE) {
            tv_title.setText(R.string.favorite_type)
            loadTypeList()
        }

    }

    private fun loadTypeList() {

        AccountApi.getTypeList(object : ResponseCallback<List<SelectTypeContent>> {
            override fun onFailure(s: String?) {

            }

            override fun hideLoading() {

            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            // Replaces the list with the server's entries, then marks those whose typeName appears
            // in the stored string for the current kind. For example, a stored "A,B" splits into A
            // and B, and only entries named exactly A or B become selected.
            override fun onSuccess(dataResponse: List<SelectTypeContent>) {
                contents.clear()
                contents.addAll(dataResponse)
                // A null account or a null stored string throws at the !! and is caught here. The
                // list is still refreshed, just with nothing preselected.
                try {
                    var savedNames: List<String>
                    if (kind == PersonalDetailsActivity.YOUR_TYPE) {//YOUR_TYPE
                        savedNames = mAccount!!.myTypeList!!.split(",")
                    } else {
                        savedNames = mAccount!!.otherTypeList!!.split(",")

                    }
                    Logger2.log("TAG", "otherType = ${mAccount!!.otherTypeList}")
                    Logger2.log("TAG", "YOUR_TYPE = ${mAccount!!.myTypeList}")

                    for (contentBean in contents) {
                        for (savedName in savedNames) {
                            if (contentBean.typeName == savedName) {
                                contentBean.isSelected = true
                                break
                            }
                        }
                    }

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                selectKindAdapter.notifyDataSetChanged()
            }
        })

    }

    //兴趣爱好
    private fun loadHobbies() {
        AccountApi.getHobbyList(object : ResponseCallback<List<SelectTypeContent>> {
            override fun onFailure(s: String?) {
            }

            override fun hideLoading() {
            }

            override fun onError(e: Throwable) {
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            }

            // Same refill-and-mark flow as the type list, but it matches on name against hobbyList
            // and checks for nulls explicitly instead of relying on a caught exception.
            override fun onSuccess(dataResponse: List<SelectTypeContent>) {
                contents.clear()
                contents.addAll(dataResponse)
                if (mAccount != null) {
                    if (mAccount!!.hobbyList != null) {
                        Logger2.log("TAG", mAccount!!.hobbyList)
                        var savedNames = mAccount!!.hobbyList!!.split(",")

                        for (contentBean in contents) {
                            for (savedName in savedNames) {
                                if (contentBean.name == savedName) {
                                    contentBean.isSelected = true
                                    break
                                }

                            }

                        }


                    }
                }

                selectKindAdapter.notifyDataSetChanged()
            }

        })

    }


    override fun initViews() {
        img_back = findViewById<ImageView>(R.id.img_back)
        tv_title = findViewById<TextView>(R.id.tv_title)
        recyclerView = findViewById<RecyclerView>(R.id.recyclerView)
        mView = findViewById<View>(R.id.view)
        setHeightToStatusBar(mView)

    }

    override fun setListeners() {
        img_back.setOnClickListener(this)
    }

    /**
     * Only the back image saves. The system back key goes through onBackPressed, which just closes
     * the screen without saving.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> {
                saveSelection()
            }
            else -> {

            }
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()

    }

    //保存 选择的内容
    private fun saveSelection() {
        val selectedData = selectKindAdapter.getSelectedData()
        // With nothing selected, the screen closes without calling the server or setting a result,
        // so the stored values are left as they were.
        if (selectedData.size == 0) {
            finish()
            return
        }
        var ids = ""
        var names = ""
        if (kind == PersonalDetailsActivity.INTEREST) {//兴趣标签

            val size = selectedData.size
            // Builds two parallel comma-joined strings with no trailing comma. For example, ids 3
            // and 7 with names A and B give "3,7" and "A,B".
            for (i in 0..size - 1) {
                val typeBean = selectedData[i]
                if (i == selectedData.size - 1) {
                    ids += typeBean.id
                    names += typeBean.name
                } else {
                    ids += typeBean.id + ","
                    names += typeBean.name + ","
                }

            }
            // The local row is updated only when the server reports success, and the result set
            // below does not wait for this callback.
            AccountApi.updateHobbies(ids, object : ResponseCallback<Boolean> {
                override fun onSuccess(dataResponse: Boolean) {
                    if (mAccount == null) {
                        return
                    }
                    mAccount!!.hobbyList = names
                    mLoginAccount.update(mAccount)
                    Logger2.log("TAG", "插入数据返回的结果 = ${Unit}")

                }

            })
        } else if (kind == PersonalDetailsActivity.FAVORITE_TYPE) { //like = type
            // Types are joined by typeName, the same field loadTypeList matches against, so the
            // saved string preselects these entries next time.
            var size = selectedData.size
            for (i in 0..size - 1) {
                var typeBean = selectedData[i]

                if (i == selectedData.size - 1) {
                    ids += typeBean.id
                    names += typeBean.typeName
                } else {
                    ids += typeBean.id + ","
                    names += typeBean.typeName + ","
                }

            }
            // Passes 2 for the favorite category and 1 for YOUR_TYPE below. The matching local
            // field is otherTypeList here and myTypeList there.
            AccountApi.updateTypes(ids, 2, object : ResponseCallback<Boolean> {
                override fun onSuccess(dataResponse: Boolean) {
                    if (mAccount == null) {
                        return
                    }
                    mAccount!!.otherTypeList = names
                    mLoginAccount.update(mAccount)
                    Logger2.log("TAG", "插入数据返回的结果 = ${Unit}")

                }

            })

        } else if (kind == PersonalDetailsActivity.YOUR_TYPE) {//YOUR_TYPE
            var size = selectedData.size
            for (i in 0..size - 1) {
                var typeBean = selectedData[i]
                if (i == selectedData.size - 1) {
                    ids += typeBean.id
                    names += typeBean.typeName
                } else {
                    ids += typeBean.id + ","
                    names += typeBean.typeName + ","
                }

            }
            AccountApi.updateTypes(ids, 1, object : ResponseCallback<Boolean> {
                override fun onSuccess(dataResponse: Boolean) {
                    if (mAccount == null) {
                        return
                    }
                    mAccount!!.myTypeList = names
                    mLoginAccount.update(mAccount)

                    Logger2.log("TAG", "插入数据返回的结果 = ${Unit}")


                }

            })
        }
        // The caller receives the joined names in the selectType extra of this same intent,
        // whatever the server update's outcome.
        intent.putExtra("selectType", names)
        setResult(Activity.RESULT_OK, intent)

        finish()
    }
}
