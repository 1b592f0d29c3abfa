/*
 * Lets the signed-in user view and edit their profile: avatar, nickname, gender, age, height,
 * weight, a reason picked from a fixed list, and three tag groups chosen in SelectTypeActivity.
 * onCreate binds views, fills the picker data and wires listeners, then reads the LoginAccount row
 * for the current user id to draw the stored tags, while onResume redraws the text rows from
 * AppConfig.personCenter. Each edit dialog writes its value into a local field and calls
 * saveProfile, which sends all six local values together and copies them into
 * AppConfig.personCenter only when the server accepts them. Avatar changes run camera or album,
 * then crop, then upload, chained by request code through onRequestPermissionsResult and
 * onActivityResult.
 */
package com.caldatia.funny.caldatia.module.me.activity

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.caldatia.funny.caldatia.MyApp
import com.caldatia.funny.caldatia.common.AppConfig
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.me.request.AccountApi
import com.caldatia.funny.caldatia.module.me.dialog.CustomDatePicker
import com.caldatia.funny.caldatia.module.me.widgets.PickerView
import com.caldatia.funny.caldatia.module.sqlites.GreenDaoHelper
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccount
import com.caldatia.funny.caldatia.module.sqlites.beans.LoginAccountDao
import com.caldatia.funny.caldatia.retrofits.BaseResponse
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.retrofits.subscriber.ResponseSubscriber
import com.caldatia.funny.caldatia.retrofits.client.UploadClient
import com.caldatia.funny.caldatia.utils.DateUtils
import com.caldatia.funny.caldatia.utils.DensityUtils
import com.caldatia.funny.caldatia.utils.DialogUtils
import com.caldatia.funny.caldatia.utils.ErrorMessageUtils
import com.caldatia.funny.caldatia.utils.FileUtils
import com.caldatia.funny.caldatia.utils.ImageLoader
import com.caldatia.funny.caldatia.utils.PermissionUtils
import com.caldatia.funny.caldatia.utils.PhotoPicker
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.utils.UriUtils
import com.caldatia.funny.caldatia.utils.SendBirdUtils.SendBirdConnectionManager
import com.caldatia.funny.caldatia.widget.CircleImageView
import com.caldatia.funny.caldatia.widget.flowlayout.FlowLayout
import com.caldatia.funny.caldatia.widget.flowlayout.TagAdapter
import com.caldatia.funny.caldatia.widget.flowlayout.TagFlowLayout
import com.golive.goo.R
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * 个人信息页面（修改接口）
 */

class PersonalDetailsActivity : BaseActivity(), View.OnClickListener {
    /** 请求码配置 */
    companion object {
        /**
         * Each code serves as both the startActivityForResult request code and the "KIND" extra,
         * so onActivityResult can send each result to its own tag layout. onActivityResult tests
         * PhotoPicker's codes first in one if chain, so a code equal to one of those would be
         * taken by the photo branch.
         */
        private const val interestRequestCode = 1314        // 你的兴趣
        private const val typeRequestCode = 1315            // 你的类型
        private const val loveRequestCode = 1316            // 喜欢的类型

        /** 兴趣请求码 */
        fun getInterestCode() = interestRequestCode
        /** 类型请求码 */
        fun getTypeCode() = typeRequestCode
        /** 喜欢的类型请求码 */
        fun getLoveCode() = loveRequestCode

        /** The request codes as SelectTypeActivity reads them (its extra "KIND"). */
        const val INTEREST = interestRequestCode
        /**
         * YOUR_TYPE and FAVORITE_TYPE are defined from typeRequestCode and loveRequestCode, so
         * they hold the same numbers as the getters and the private names used by the click
         * handlers.
         */
        const val YOUR_TYPE = typeRequestCode
        const val FAVORITE_TYPE = loveRequestCode
    }

    /** 数据库操作对象 */
    private lateinit var loginAccountDao: LoginAccountDao
    /** 登录用户数据对象 */
    private var account: LoginAccount? = null

    /** 返回按钮 */
    private lateinit var imgBack: ImageView
    /** 标题 */
    private lateinit var titleText: TextView
    /** 头像布局 */
    private lateinit var headLayout: LinearLayout
    /** 头像 */
    private lateinit var headImage: CircleImageView
    /** 昵称布局 */
    private lateinit var nameLayout: LinearLayout
    /** 用户名 */
    private lateinit var usernameText: TextView
    /** 性别布局 */
    private lateinit var genderLayout: LinearLayout
    /** 性别 */
    private lateinit var sexText: TextView
    /** 年龄布局 */
    private lateinit var ageLayout: LinearLayout
    /** 年龄 */
    private lateinit var ageText: TextView
    /** 身高布局 */
    private lateinit var heightLayout: LinearLayout
    /** 身高 */
    private lateinit var heightText: TextView
    /** 体重布局 */
    private lateinit var weightLayout: LinearLayout
    /** 体重 */
    private lateinit var weightText: TextView
    /** 兴趣布局 */
    private lateinit var interestLayout: LinearLayout
    /** 类型布局 */
    private lateinit var typeLayout: LinearLayout
    /** 喜欢的布局 */
    private lateinit var loveLayout: LinearLayout
    /** 约炮原因布局 */
    private lateinit var globalLayout: LinearLayout
    /** 原因 */
    private lateinit var reasonText: TextView
    /** 时间弹窗 */
    private lateinit var customDatePicker: CustomDatePicker
    /** 标题布局 */
    private lateinit var titleLayout: RelativeLayout

    /** 类型、个性 */
    private lateinit var typeTagLayout: TagFlowLayout
    /** 兴趣 */
    private lateinit var interestTagLayout: TagFlowLayout
    /** 喜欢的类型 */
    private lateinit var loveTagLayout: TagFlowLayout

    /** 用户名 */
    private var nickname = AppConfig.personCenter.nickname
    /** 年龄 */
    private var age = AppConfig.personCenter.age
    /** 性别 */
    private var sex = AppConfig.personCenter.sex
    /** 身高 */
    private var height = AppConfig.personCenter.height.toDouble()
    /** 体重 */
    private var weight = AppConfig.personCenter.weight.toDouble()
    /** 原因 */
    private var reason = AppConfig.personCenter.reason

    /** 用于保存拍照图片的文件 */
    private var photoFile = File(FileUtils.cacheDir, "headPhotoClip.jpg")

    /** 当前生日 */
    private var currentTime = DateUtils.formatTimestamp(System.currentTimeMillis())

    /**
     * reasons gets five fixed strings in initData and feeds the reason picker. hundreds, tens and
     * ones each hold "0" to "9" with index i holding the digit i, so a picker index maps straight
     * to its digit when height and weight are built.
     */
    private val reasons = mutableListOf<String>()
    private val hundreds = mutableListOf<String>()
    private val tens = mutableListOf<String>()
    private val ones = mutableListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_detials)

        // Order matters: initViews binds the views that initData (title text) and
        // setListeners (listeners) then use.
        initViews()
        initData()
        setListeners()

        /** 查库 */
        try {
            // unique() yields the single row whose UserId matches AppConfig.getUserId(), or null,
            // in which case account?.run skips the tags and they stay empty.
            val daoSession = GreenDaoHelper.getDaoSession()
            loginAccountDao = daoSession.loginAccountDao
            account = loginAccountDao.queryBuilder().where(LoginAccountDao.Properties.UserId.eq(AppConfig.getUserId())).unique()
            account?.run {
                /** 标签 */
                bindTags(hobbyList!!.split(","),interestTagLayout)
                bindTags(myTypeList!!.split(","),typeTagLayout)
                bindTags(otherTypeList!!.split(","),loveTagLayout)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        // updateViews reads AppConfig.personCenter, which saveProfile updates only on success, so
        // after a rejected save the next resume puts the rows back to the last accepted values.
        onPageResume()
        updateViews()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // all on an empty array is true, so an empty grantResults goes into the granted branch.
        val isPermissionGet = grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        if (isPermissionGet) {
            // The camera or album opens here only when the request code matches PermissionUtils'
            // codes; a full grant under any other code does nothing. This completes the path begun
            // in setupPhotoDialog when the permission check returns false.
            if(requestCode == PermissionUtils.cameraRequestCode) {
                PhotoPicker.openCamera(this, photoFile)
            }else if(requestCode == PermissionUtils.albumRequestCode) {
                PhotoPicker.openAlbum(this)
            }
        } else {
            ToastUtils.showToast(getString(R.string.not_get_perssion))
        }

    }

    /**
     * Only the sex value 1 shows as male; any other value, including 2 and 0, shows as female. The
     * "" + prefix turns the Int fields into text. An empty reason leaves whatever text the layout
     * already holds.
     */
    private fun updateViews() {
        /** 头像 */
        ImageLoader.load(this,AppConfig.personCenter.avatar,headImage)
        /** 用户名 */
        usernameText.text = AppConfig.personCenter.nickname
        /** 性别 没有查库使用API数据进行判断 */
        sexText.text = getString(if(AppConfig.personCenter.sex == 1) R.string.male else R.string.female)
        /** 年龄 */
        ageText.text = "" + AppConfig.personCenter.age
        /** 身高 */
        heightText.text = "" + AppConfig.personCenter.height
        /** 体重 */
        weightText.text = "" + AppConfig.personCenter.weight
        /** 原因 */
        if(!TextUtils.isEmpty(AppConfig.personCenter.reason)){
            reasonText.text = "" + AppConfig.personCenter.reason
        }
    }

    /**
     * Runs once from onCreate, so the lists end up with five reasons and ten digits each; a second
     * call would append duplicates after them.
     */
    override fun initData() {
        /** 标题 */
        titleText.text = baseContext.resources.getText(R.string.personal_details).toString()

        /** 填充约炮原因 */
        reasons.add(0,"whatever , let me get excited")
        reasons.add(1,"Long contact , no longer alone")
        reasons.add(2,"For one night")
        reasons.add(3,"whatever , let me call 666")
        reasons.add(4,"whatever , I love saber very much")

        /** 身高、体重的数字 */
        for (i in 0 until 10) {
            hundreds.add(i,i.toString())
            ones.add(i,i.toString())
            tens.add(i,i.toString())
        }
    }

    /**
     * Every lateinit view is assigned here, and onCreate calls this before setListeners and before
     * the tag binding, which use these fields.
     */
    override fun initViews() {
        super.initViews()
        imgBack = findViewById(R.id.img_back)
        titleText = findViewById(R.id.tv_title)
        headLayout = findViewById(R.id.ll_head)
        headImage = findViewById(R.id.img_user_head)
        nameLayout = findViewById(R.id.ll_name)
        usernameText = findViewById(R.id.tv_username)
        genderLayout = findViewById(R.id.ll_gender)
        sexText = findViewById(R.id.tv_sex)
        ageLayout = findViewById(R.id.ll_age)
        ageText = findViewById(R.id.tv_age)
        heightLayout = findViewById(R.id.ll_height)
        heightText = findViewById(R.id.tv_height)
        weightLayout = findViewById(R.id.ll_weight)
        weightText = findViewById(R.id.tv_weight)
        interestLayout = findViewById(R.id.ll_interest)
        typeLayout = findViewById(R.id.ll_your_type)
        loveLayout = findViewById(R.id.ll_love)
        globalLayout = findViewById(R.id.ll_global)
        reasonText = findViewById(R.id.tv_reason)
        titleLayout = findViewById(R.id.rl_title)
        typeTagLayout = findViewById<TagFlowLayout>(R.id.type_tag)
        interestTagLayout = findViewById<TagFlowLayout>(R.id.interest_tag)
        loveTagLayout = findViewById<TagFlowLayout>(R.id.love_tag)

        // customDatePicker must be built before the ll_age click can call show on it.
        initDatePicker()

        setTopMarginToStatusBar(titleLayout)
    }

    /**
     * The picker's bounds run from 1960-01-01 00:00 to now, in the same "yyyy-MM-dd HH:mm" pattern
     * that calculateAge parses, so any picked time can be parsed there. Animation and precise time
     * are switched off before the first show.
     */
    private fun initDatePicker() {
        val now = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(Date())
        val width = DensityUtils.getScreenWidth(this)
        /** -------------日期选择器------------- */
        customDatePicker = CustomDatePicker(this, width, object : CustomDatePicker.ResultHandler {
            override fun handle(time: String) { /**回调接口，获得选中的时间 */
                // Under 18 the confirmation dialog is shown and nothing changes: age, currentTime
                // and the age row keep their old values and no save is sent.
                val age = calculateAge(time)
                if (age < 18) {
                    DialogUtils.showDialog(this@PersonalDetailsActivity, "", getString(R.string.confirm_that_you_are_already_18_years_old),
                            getString(R.string.ok_capital)) { _, _ -> }
                } else {
                    // Only the date part before the space is kept, and show(currentTime) in
                    // onClick opens the picker on it the next time.
                    currentTime = time.split(" ")[0]
                    ageText.text = age.toString()
                    this@PersonalDetailsActivity.age = age
                    // saveProfile sends the new age; the chosen birth date is held only in
                    // currentTime and is not part of the request.
                    saveProfile()
                }
            }
        }, "1960-01-01 00:00", now,"")
        customDatePicker.canShowAnim = false
        customDatePicker.canShowPreciseTime = false
    }

    /** 计算年龄 */
    private fun calculateAge(time: String): Int {
        // Parses with the same pattern the picker hands back. An unparseable string throws from
        // here, which the picker's handler does not catch.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).parse(time)
        val simpleDateFormat = SimpleDateFormat("yyyy")
        val currentYear = Calendar.getInstance().get(Calendar.YEAR)
        val dateYear = simpleDateFormat.format(date)
        // Calendar years are subtracted, less one while this year's birthday (month and day) is still to come.
        val monthDay = SimpleDateFormat("MMdd", Locale.US)
        // MMdd is fixed width and zero padded, so comparing the strings gives calendar order:
        // birthday "0620" against today "0315" gives true, so one year is taken off; an equal
        // value counts as the birthday having arrived.
        val birthdayToCome = monthDay.format(date) > monthDay.format(Date())
        return currentYear - dateYear.toInt() - (if (birthdayToCome) 1 else 0)
    }

    /**
     * Every row layout uses this activity as its listener and onClick sorts them by id. Each tag
     * area also opens SelectTypeActivity with the same code as its row, so a tap on a tag and a
     * tap on its row lead to the same result branch.
     */
    override fun setListeners() {
        super.setListeners()
        imgBack.setOnClickListener(this)
        headLayout.setOnClickListener(this)
        nameLayout.setOnClickListener(this)
        genderLayout.setOnClickListener(this)
        ageLayout.setOnClickListener(this)
        heightLayout.setOnClickListener(this)
        weightLayout.setOnClickListener(this)
        interestLayout.setOnClickListener(this)
        typeLayout.setOnClickListener(this)
        loveLayout.setOnClickListener(this)
        globalLayout.setOnClickListener(this)

        /** 兴趣点击 */
        interestTagLayout.setOnTagClickListener { view, position, parent ->
            val intent = Intent().apply {
                setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                putExtra("KIND",getInterestCode())
            }
            startActivityForResult(intent, getInterestCode())
            false
        }
        /** 类型 */
        typeTagLayout.setOnTagClickListener { view, position, parent ->
            val intent = Intent().apply {
                setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                putExtra("KIND",getTypeCode())
            }
            startActivityForResult(intent, getTypeCode())
            false
        }
        /** 喜欢的 */
        loveTagLayout.setOnTagClickListener { view, position, parent ->
            val intent = Intent().apply {
                setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                putExtra("KIND",getLoveCode())
            }
            startActivityForResult(intent, getLoveCode())
            false
        }
    }

    /**
     * v can be null, and then no branch matches. The three tag rows start SelectTypeActivity with
     * the code as both extra and request code; their results come back in onActivityResult.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_back -> finish()
            R.id.ll_head -> showPermissionDialog()
            R.id.ll_name -> showNameDialog()
            R.id.ll_gender -> showGenderDialog()
            R.id.ll_age -> customDatePicker.show(currentTime)
            R.id.ll_height -> showHeightDialog()
            R.id.ll_weight -> showWeightDialog()
            R.id.ll_interest -> {
                val intent = Intent().apply {
                    setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                    putExtra("KIND",interestRequestCode)
                }
                startActivityForResult(intent, interestRequestCode)
            }
            R.id.ll_your_type -> {
                val intent = Intent(). apply {
                    setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                    putExtra("KIND",typeRequestCode)
                }
                startActivityForResult(intent, typeRequestCode)
            }
            R.id.ll_love -> {
                val intent = Intent().apply {
                    setClass(this@PersonalDetailsActivity,SelectTypeActivity::class.java)
                    putExtra("KIND",loveRequestCode)
                }
                startActivityForResult(intent, loveRequestCode)
            }
            R.id.ll_global -> showReasonDialog()
        }
    }

    /**
     * Runs a chain: camera or album result, then crop, then upload, with each step started only on
     * RESULT_OK. Tag results just redraw their layout; tags are not part of saveProfile's request.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The photo is cropped from photoFile, the file openCamera was given in setupPhotoDialog
        // and onRequestPermissionsResult.
        if(requestCode == PhotoPicker.cameraRequestCode) { /** 拍照 */
            if (resultCode == Activity.RESULT_OK) {
                /** 拍照成功后裁剪图片 */
                PhotoPicker.cropImage(UriUtils.getUriForFile(this, photoFile), this)
            }
        }else if(requestCode == PhotoPicker.albumRequestCode) {         /** 相册选择图片 */
            if (resultCode == Activity.RESULT_OK) {
                /** 相册成功后裁剪图片 */
                if (data == null) {
                    return
                }
                var selectedUri: Uri? = null
                /** 获取图片路径 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {   /** Android 7.0 */
                    selectedUri = data.data
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {       /** Android 4.4 */
                    val imagePath = PhotoPicker.getPathFromIntent(data, this)
                    // Below 7.0 the picked file's own URI is cropped; photoFile stays the camera's
                    // file, so a later capture does not overwrite the picked photo. A null path throws here.
                    selectedUri = UriUtils.getUriForFile(this, File(imagePath!!))
                } else {
                    // Below 4.4 the path comes from data.data through getPathFromUri; a null path
                    // throws at the !! below.
                    val imagePath = PhotoPicker.getPathFromUri(data.data, null, this)
                    selectedUri = UriUtils.getUriForFile(this, File(imagePath!!))
                }
                // If data.data was null on Android 7.0 and later, this falls back to photoFile's URI.
                val uri: Uri = selectedUri ?: UriUtils.getUriForFile(this, photoFile)
                // The crop result returns to this method under PhotoPicker.cropRequestCode.
                PhotoPicker.cropImage(uri, this)
            }
        } else if(requestCode == PhotoPicker.cropRequestCode) { /** 裁剪图片 */
            if (resultCode == Activity.RESULT_OK) {
                /** 上传裁剪好的图片 */
                val clipImageFile = FileUtils.getClipPictureFile(this)
                uploadAvatar(clipImageFile)
            }
        } else if(requestCode == interestRequestCode) {                         /** 你的兴趣 */
            // A cancelled pick or a missing Intent keeps the tags already shown.
            if(resultCode != Activity.RESULT_OK || data == null) return
            // The "selectType" extra holds comma-joined values, e.g. "x,y" gives two tags. If the
            // extra is absent, the !! throws.
            val selectData = data.getStringExtra("selectType")!!
            val list = selectData.split(",")
            bindTags(list,interestTagLayout)
        }else if(requestCode == typeRequestCode){                               /** 你的类型 */
            if(resultCode != Activity.RESULT_OK || data == null) return
            val selectData = data.getStringExtra("selectType")!!
            val list = selectData.split(",")
            bindTags(list,typeTagLayout)
        }else if(requestCode == loveRequestCode){                               /** 喜欢的 */
            if(resultCode != Activity.RESULT_OK || data == null) return
            val selectData = data.getStringExtra("selectType")!!
            val list = selectData.split(",")
            bindTags(list,loveTagLayout)
        }
    }

    /**
     * A new adapter replaces the old one on each call, so the layout shows only the given list and
     * earlier tags are dropped, not merged. Each tag inflates item_tag_tv, which must be a
     * TextView at its root for the cast to hold.
     */
    private fun bindTags(tags:List<String>,layout:TagFlowLayout){
        layout.adapter = object : TagAdapter<String>(tags) {
            override fun getView(parent: FlowLayout, position: Int, t: String): View {
                val tv: TextView = layoutInflater.inflate(R.layout.item_tag_tv, parent, false) as TextView
                tv.text = t
                tv.setBackgroundResource(R.drawable.background_656a78_solid_10dp_corner)
                return tv
            }
        }
    }

    /** 修改约炮原因 */
    private fun showReasonDialog() {
        // Each show…Dialog follows the same steps: copy the dialog window's attributes, set the
        // size, call requestWindowFeature before setContentView (Android requires the feature to
        // be requested before content is added), hand the layout to its setup method, then apply
        // the size. This one uses the full width.
        val alertDialog = Dialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.choose_reason, null)
        val layoutParams = WindowManager.LayoutParams()
            .apply {
                copyFrom(alertDialog.window!!.attributes)
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.WRAP_CONTENT
            }

        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupReasonDialog(layout, this)
            window!!.attributes.copyFrom(layoutParams)
            show()
        }
    }
    /** 修改用户名 */
    private fun showNameDialog() {
        // Unlike the other dialogs, both width and height here are WRAP_CONTENT.
        val alertDialog = Dialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.alert_name, null)
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(alertDialog.window!!.attributes)
            width = WindowManager.LayoutParams.WRAP_CONTENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }

        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupNameDialog(layout, this)
            show()
            window!!.attributes.copyFrom(layoutParams)
        }
    }
    /** 修改头像 */
    private fun showPermissionDialog() {
        // Opens the camera/album choice whose buttons setupPhotoDialog wires; the gender dialog
        // reuses this same layout.
        val layout = LayoutInflater.from(this).inflate(R.layout.tip_permission_dialog, null)

        val alertDialog = Dialog(this)
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(alertDialog.window!!.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupPhotoDialog(layout, this)
            show()
            window!!.attributes.copyFrom(layoutParams)
        }
    }
    /** 修改性别 */
    private fun showGenderDialog() {
        // Inflates tip_permission_dialog again; setupGenderDialog relabels its two buttons as male
        // and female.
        val layout = LayoutInflater.from(this).inflate(R.layout.tip_permission_dialog, null)
        val alertDialog = Dialog(this)
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(alertDialog.window!!.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupGenderDialog(layout, this)
            show()
            window!!.attributes.copyFrom(layoutParams)
        }
    }
    /** 修改身高 */
    private fun showHeightDialog() {
        // The height layout holds three digit pickers; setupHeightDialog reads them.
        val alertDialog = Dialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_height_picker, null)
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(alertDialog.window!!.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupHeightDialog(layout, this)
            show()
            window!!.attributes.copyFrom(layoutParams)
        }
    }
    /** 修改体重 */
    private fun showWeightDialog() {
        // Only the ten and single pickers of the weight layout are used by setupWeightDialog.
        val alertDialog = Dialog(this)
        val layout = LayoutInflater.from(this).inflate(R.layout.custom_weight_picker, null)
        val layoutParams = WindowManager.LayoutParams().apply {
            copyFrom(alertDialog.window!!.attributes)
            width = WindowManager.LayoutParams.MATCH_PARENT
            height = WindowManager.LayoutParams.WRAP_CONTENT
        }
        alertDialog.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            setContentView(layout)
            setupWeightDialog(layout, this)
            show()
            window!!.attributes.copyFrom(layoutParams)
        }
    }

    /**
     * 约炮原因
     * @param view
     */
    private fun setupReasonDialog(view: View, alertDialog: Dialog) {
        /** 关闭按钮 取消按钮 确定按钮 */
        val imgDismiss = view.findViewById<ImageView>(R.id.img_dismiss)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        /** 原因对应选择器 */
        val reasonPicker = view.findViewById<PickerView>(R.id.reason_picker)
        // The picker starts at index 1 each time it opens, not at the reason saved before.
        reasonPicker.setData(reasons)
        reasonPicker.setIsLoop(true)
        reasonPicker.setSelected(1)

        /** 监听 */
        imgDismiss.setOnClickListener { alertDialog.dismiss() }
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                alertDialog.dismiss()
                // getSelect gives an index into reasons, used for both the text and the saved
                // value; setSelected(index) keeps the picker on that index.
                val index = reasonPicker.getSelect()
                reasonPicker.setSelected(index)
                reasonText.text = reasons[index]
                reason = reasons[index]
                saveProfile()
            }
        })

    }

    /**
     * 修改昵称
     * @param view
     */
    private fun setupNameDialog(view: View, alertDialog: Dialog) {
        /** 关闭按钮 取消按钮 确定按钮 */
        val imgDismiss = view.findViewById<ImageView>(R.id.img_dismiss)
        val nameText = view.findViewById<EditText>(R.id.edit_username)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)

        /** 监听 */
        imgDismiss.setOnClickListener { alertDialog.dismiss() }
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The name is trimmed before checking, so all-blank input shows the till_null
                // toast and the dialog stays open for another try.
                val newName = nameText.text.toString().trim()
                if (newName.isNotEmpty()) {
                    usernameText.text = newName
                    nickname = newName
                    // The save goes out before the dialog closes; the row shows the new name at
                    // once, though AppConfig.personCenter changes only on success.
                    saveProfile()
                    alertDialog.dismiss()
                } else {
                    Toast.makeText(this@PersonalDetailsActivity, baseContext.resources.getText(R.string.till_null), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 修改图片
     * @param view
     */
    private fun setupPhotoDialog(view: View, alertDialog: Dialog) {
        val tvPhoto = view.findViewById<TextView>(R.id.tvPhoto)
        val tvAlbum = view.findViewById<TextView>(R.id.tvAlbum)

        /** 拍照 */
        tvPhoto.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // When the check returns false, only the dialog closes; the camera is opened later
                // from onRequestPermissionsResult on PermissionUtils.cameraRequestCode.
                if(PermissionUtils.checkCameraPermission(this@PersonalDetailsActivity)){
                    PhotoPicker.openCamera(this@PersonalDetailsActivity,photoFile)
                }
                alertDialog.dismiss()
            }
        })
        /** 从相册选择 */
        tvAlbum.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Same flow for the album, resumed on PermissionUtils.albumRequestCode.
                if(PermissionUtils.checkStoragePermission(this@PersonalDetailsActivity)){
                    PhotoPicker.openAlbum(this@PersonalDetailsActivity)
                }
                alertDialog.dismiss()
            }
        })
    }

    /**
     * 修改性别
     * @param view
     */
    private fun setupGenderDialog(view: View, alertDialog: Dialog) {
        // tvPhoto and tvAlbum are the buttons of the reused photo layout; here they stand for male
        // and female.
        val tvMale = view.findViewById<TextView>(R.id.tvPhoto)
        val tvFemale = view.findViewById<TextView>(R.id.tvAlbum)

        tvMale.setText(R.string.male)
        tvFemale.setText(R.string.female)

        /** 男 */
        tvMale.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sexText.setText(R.string.male)
                // Sex is stored as 1 for male and 2 for female; updateViews treats 1 as male and
                // every other value as female.
                sex = 1
                saveProfile()
                alertDialog.dismiss()
            }
        })
        /** 女 */
        tvFemale.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                sexText.setText(R.string.female)
                sex = 2
                saveProfile()
                alertDialog.dismiss()
            }
        })
    }

    /**
     * 修改身高
     * @param view
     */
    private fun setupHeightDialog(view: View, alertDialog: Dialog) {
        /** 关闭按钮 取消按钮 确定按钮 */
        val imgDismiss = view.findViewById<ImageView>(R.id.img_dismiss)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
        tvTip.text = getString(R.string.modify_height)
        /** 数字选择器 百 十 个 */
        val pickerHundred = view.findViewById<PickerView>(R.id.num_hundred)
        val pickerTen =     view.findViewById<PickerView>(R.id.num_ten)
        val pickerSingle =  view.findViewById<PickerView>(R.id.num_single)

        /** 数据填充 */
        pickerHundred.setData(hundreds)
        pickerTen.setData(tens)
        pickerSingle.setData(ones)
        pickerHundred.setIsLoop(true)
        pickerTen.setIsLoop(true)
        pickerSingle.setIsLoop(true)
        // All three pickers start at index 1, so the dialog opens on "111" whatever height is
        // saved.
        pickerHundred.setSelected(1)
        pickerTen.setSelected(1)
        pickerSingle.setSelected(1)

        /** 监听 */
        imgDismiss.setOnClickListener { alertDialog.dismiss() }
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val newHundred = pickerHundred.getSelect()
                val newTen = pickerTen.getSelect()
                val newOne = pickerSingle.getSelect()
                pickerHundred.setSelected(newHundred)
                pickerTen.setSelected(newTen)
                pickerSingle.setSelected(newOne)

                val newHeight = hundreds[newHundred] + tens[newTen] + ones[newOne]
                if (newHeight.isNotEmpty()) {
                    // The row is updated before parsing, so it shows the new text even if the
                    // parse in the try fails.
                    heightText.text = newHeight
                    try {
                        height = newHeight.toDouble()
                        saveProfile()
                    } catch (e: Exception) {
                        ToastUtils.showToast(getString(R.string.please_enter_the_correct_numeric_content))
                        e.printStackTrace()
                    }
                    // The dialog closes after both a save and a failed parse.
                    alertDialog.dismiss()
                } else {
                    Toast.makeText(this@PersonalDetailsActivity, baseContext.resources.getText(R.string.till_null), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /**
     * 修改体重
     * @param view
     */
    private fun setupWeightDialog(view: View, alertDialog: Dialog) {
        /** 关闭按钮 取消按钮 确定按钮 */
        val imgDismiss = view.findViewById<ImageView>(R.id.img_dismiss)
        val tvCancel = view.findViewById<TextView>(R.id.tv_cancel)
        val tvConfirm = view.findViewById<TextView>(R.id.tv_confirm)
        val tvTip = view.findViewById<TextView>(R.id.tv_tip)
        /** 数字选择器 十 个 */
        val pickerTen = view.findViewById<PickerView>(R.id.num_ten)
        val pickerSingle = view.findViewById<PickerView>(R.id.num_single)

        /** 数据填充 */
        pickerTen.setData(tens)
        pickerSingle.setData(ones)
        pickerTen.setIsLoop(true)
        pickerSingle.setIsLoop(true)
        // Both pickers start at index 1, so the dialog opens on "11" whatever weight is saved.
        pickerTen.setSelected(1)
        pickerSingle.setSelected(1)
        tvTip.text = getString(R.string.modify_weight)

        /** 监听 */
        imgDismiss.setOnClickListener { alertDialog.dismiss() }
        tvCancel.setOnClickListener { alertDialog.dismiss() }
        tvConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val newTen = pickerTen.getSelect()
                val newOne = pickerSingle.getSelect()
                pickerTen.setSelected(newTen)
                pickerSingle.setSelected(newOne)

                // Two digits give 0 to 99: "0"+"8" = "08" parses to 8.0, "7"+"2" = "72" to 72.0.
                val newWeight = tens[newTen] + ones[newOne]
                if (newWeight.isNotEmpty()) {
                    weightText.text = newWeight
                    try {
                        weight = newWeight.toDouble()
                        saveProfile()
                    } catch (e: Exception) {
                        ToastUtils.showToast(getString(R.string.please_enter_the_correct_numeric_content))
                        e.printStackTrace()
                    }
                    alertDialog.dismiss()
                } else {
                    Toast.makeText(this@PersonalDetailsActivity, baseContext.resources.getText(R.string.till_null), Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    /** 上传头像 */
    private fun uploadAvatar(clipImageFile: File) {
        // With no cropped file the method does nothing and shows no message.
        if (clipImageFile.exists()) {
            try {
                UploadClient.upload(clipImageFile, object : ResponseSubscriber<BaseResponse<String>>() {
                    override fun onError(e: Throwable) {
                        ToastUtils.showToast(getString(R.string.upload_fail))
                    }

                    override fun onProgress(progress: Int, total: Int) {}
                    override fun onNext(response: BaseResponse<String>) {
                        // Only code 1000 counts as success. response.data is stored as the new
                        // avatar, which updateViews hands to ImageLoader on the next resume, while
                        // the cropped file is decoded into headImage at once.
                        if (response.code == 1000) {
                            ToastUtils.showToast(getString(R.string.upload_success))
                            AppConfig.personCenter.avatar = response.data!!
                            headImage.setImageBitmap(BitmapFactory.decodeFile(clipImageFile.absolutePath))
                            // The SendBird connection is dropped after a new avatar, as
                            // saveProfile does when the nickname changes.
                            SendBirdConnectionManager.disconnect()
                        } else {
                            ToastUtils.showToast(ErrorMessageUtils.getErrorMessage(response.code, MyApp.context))
                        }
                    }

                    override fun onComplete() {}
                })
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
                ToastUtils.showToast(getString(R.string.network_or_service_error))
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /** 保存配置 */
    private fun saveProfile() {
        // Every call sends all six local fields, so each single-field edit also resends the others
        // as held here. The fields start from AppConfig.personCenter when the activity is created
        // and change only through the dialogs, so unsaved edits from earlier dialogs go along too.
        AccountApi.updateProfile(nickname, age, sex, height, weight, reason, object : ResponseCallback<Boolean> {
            // This runs when the server accepts the save, and copies the local values
            // into AppConfig.personCenter so updateViews shows them on the next resume.
            override fun onSuccess(result: Boolean) {
                // The check runs before personCenter.nickname is overwritten just below, so it
                // compares the old name with the new one; moving it after the assignments would
                // make it never disconnect.
                if (!AppConfig.personCenter.nickname.equals(nickname)) {
                    SendBirdConnectionManager.disconnect()
                }
                AppConfig.personCenter.nickname = nickname
                AppConfig.personCenter.age = age
                AppConfig.personCenter.sex = sex
                // The Double values are cut to Int for personCenter, e.g. 175.0 becomes 175.
                AppConfig.personCenter.height = height.toInt()
                AppConfig.personCenter.weight = weight.toInt()
                AppConfig.personCenter.reason = reason
                account?.hobbyList
            }
        })
    }
}
