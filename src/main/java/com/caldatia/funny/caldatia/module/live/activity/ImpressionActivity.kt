/*
 * Lets the user pick up to three tags from a server-loaded set and attach them to an anchor user,
 * while showing the tags that user already has. The caller passes the current tags and the anchor
 * id through the intent. onCreate shows those tags in the upper flow layout with random colours
 * and fetches the full set into the lower one. Taps on the lower layout toggle selection into
 * selectedTagMap. Save sends the selected ids and, on success, appends new tags to list. The back
 * key and back button both put list into the intent and finish with RESULT_OK.
 */
package com.caldatia.funny.caldatia.module.live.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.caldatia.funny.caldatia.module.base.BaseActivity
import com.caldatia.funny.caldatia.module.live.bean.AnchorTagObject
import com.caldatia.funny.caldatia.module.live.api.LiveApi
import com.caldatia.funny.caldatia.retrofits.ResponseCallback
import com.caldatia.funny.caldatia.utils.ToastUtils
import com.caldatia.funny.caldatia.widget.flowlayout.FlowLayout
import com.caldatia.funny.caldatia.widget.flowlayout.TagAdapter
import com.caldatia.funny.caldatia.widget.flowlayout.TagFlowLayout
import com.golive.goo.R
import java.util.Random

/**
 * 印象
 */
class ImpressionActivity : BaseActivity() {
    companion object {
        /**
         * 启动印象页面
         */
        fun start(activity: Activity, anchorUserId: Int, list: ArrayList<AnchorTagObject>?, requestCode: Int) {
            // The extra keys "list" and "anchorUserId" must match the ones onCreate and
            // initPublicTags read back.
            val intent = Intent(activity, ImpressionActivity::class.java)
            intent.putExtra("list", list)
            intent.putExtra("anchorUserId", anchorUserId)
            // The caller gets the result in onActivityResult under requestCode, with the updated
            // tags under the "list" extra.
            activity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * 返回键
     */
    private lateinit var back: ImageView

    /**
     * 标题
     */
    private lateinit var title: TextView

    /**
     * 保存
     */
    private lateinit var save: TextView

    /**
     * 标题布局
     */
    private lateinit var titleLayout: RelativeLayout

    /**
     * 公共标签
     */
    private lateinit var publicTagLayout: TagFlowLayout

    /**
     * 全部
     */
    private lateinit var allTagLayout: TagFlowLayout

    /**
     * 状态栏高度占位
     */
    private lateinit var view: View

    /**
     * 公共标签适配器
     */
    private lateinit var publicTagAdapter: TagAdapter<AnchorTagObject>

    /**
     * 全部标签适配器
     */
    private lateinit var allTagAdapter: TagAdapter<AnchorTagObject>

    /**
     * 列表
     */
    private lateinit var list: ArrayList<AnchorTagObject>

    /**
     * 主播用户id
     */
    private var anchorUserId = -1

    /**
     * 已经选中的标签
     */
    private var selectedTagMap = LinkedHashMap<Int, AnchorTagObject>()

    /**
     * 颜色
     */
    private val colors = listOf(R.drawable.drawable_solid_1fc969_corner_20dp,
            R.drawable.drawable_solid_fd8832_corner_20dp, R.drawable.drawable_solid_fd5f5f_corner_20dp,
            R.drawable.drawable_solid_9250ff_corner_20dp, R.drawable.drawable_solid_4e87fa_corner_20dp,
            R.drawable.drawable_solid_ff5050_corner_20dp)

    /**
     * The order matters: initViews binds the views that initPublicTags and initAllTags use,
     * and initAllTags must create allTagList and allTagAdapter before loadAllTags, whose callback
     * touches both lateinit fields.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_impression)
        // -1 is the fallback when no id was passed; saveSelectedTags sends nothing while it stays
        // -1.
        anchorUserId = intent.getIntExtra("anchorUserId", -1)
        initViews()
        initPublicTags()
        setListeners()
        initAllTags()
        loadAllTags()
    }

    override fun onResume() {
        super.onResume()
        // Reapplied every time the activity returns to the front, not only when it is created.
        setStatusBarTransparent()
    }

    /**
     * The default back handling is replaced, so leaving by the back key still hands list to the
     * caller with RESULT_OK.
     */
    override fun onBackPressed() = returnResult()

    override fun initViews() {
        back = findViewById(R.id.back)
        title = findViewById(R.id.title)
        save = findViewById(R.id.tv_save)
        titleLayout = findViewById(R.id.rl_title)
        publicTagLayout = findViewById(R.id.tag_public)
        allTagLayout = findViewById(R.id.tag_all)
        view = findViewById(R.id.view)
        setHeightToStatusBar(view)
        title.text = getString(R.string.impression)
        titleLayout.setBackgroundResource(R.drawable.background_gradien_535959_to_313443)
    }

    override fun setListeners() {
        back.setOnClickListener { returnResult() }
        save.setOnClickListener { saveSelectedTags() }
    }

    /**
     * 初始化公共标签
     */
    private fun initPublicTags() {
        // A missing extra becomes an empty list, so list is never null and a later save can append
        // to it.
        list = intent.getParcelableArrayListExtra("list") ?: ArrayList()
        publicTagAdapter = object : TagAdapter<AnchorTagObject>(list) {
            override fun getView(parent: FlowLayout?, position: Int, tag: AnchorTagObject) =
                (LayoutInflater.from(this@ImpressionActivity).inflate(R.layout.item_tag_tv, parent, false) as TextView).apply {
                    text = tag.name
                    // The drawable is picked again each time getView builds a view, from the six
                    // in colors, so a tag's colour is not fixed between redraws.
                    setBackgroundResource(colors[Random().nextInt(colors.size)])
                }
        }
        publicTagLayout.setOnTagClickListener { _, _, _ -> true }
        publicTagLayout.adapter = publicTagAdapter
    }

    /**
     * 加载全部标签
     */
    private fun loadAllTags() {
        LiveApi.getAnchorTags(object : ResponseCallback<List<AnchorTagObject>> {
            override fun onSuccess(response: List<AnchorTagObject>) {
                // The list is cleared and refilled in place because the adapter was built on this
                // same list object; clearing first means a repeated load replaces the tags rather
                // than duplicating them.
                allTagList.run {
                    clear()
                    addAll(response)
                }
                allTagAdapter.notifyDataChanged()
            }
        })
    }

    /**
     * 全部标签集
     */
    private lateinit var allTagList: MutableList<AnchorTagObject>

    /**
     * 初始化所有标签
     */
    private fun initAllTags() {
        allTagList = ArrayList()
        allTagAdapter = object : TagAdapter<AnchorTagObject>(allTagList) {
            override fun getView(parent: FlowLayout?, position: Int, tag: AnchorTagObject) =
                    (LayoutInflater.from(this@ImpressionActivity).inflate(R.layout.item_tag_tv, parent, false) as TextView).apply {
                        text = tag.name
                        setBackgroundResource(R.drawable.selector_tag_background)
                    }
        }
        allTagLayout.setOnTagClickListener(object : TagFlowLayout.OnTagClickListener {
            override fun onTagClick(view: View, position: Int, parent: FlowLayout): Boolean {
                // The tag's isSelected flag decides the toggle, and the view state and the map are
                // updated together with it. For example, with positions 0, 2 and 5 selected,
                // tapping 7 does nothing; after tapping 2 to deselect it, tapping 7 selects it.
                if (allTagList[position].isSelected) {
                    view.isSelected = false
                    allTagList[position].isSelected = false
                    // The map is keyed by position, so it never holds more than three entries.
                    selectedTagMap.remove(position)
                } else {
                    if (selectedTagMap.size < 3) {
                        view.isSelected = true
                        allTagList[position].isSelected = true
                        selectedTagMap[position] = allTagList[position]
                    }
                }
                return false
            }
        })
        allTagLayout.adapter = allTagAdapter
    }

    /**
     * 添加标签
     */
    private fun saveSelectedTags() {
        // Without an anchor id, tapping save sends nothing and shows no message.
        if (anchorUserId != -1) {
            val ids = IntArray(selectedTagMap.size)
            // selectedTagMap is a LinkedHashMap, so ids follow the order of selection. Selecting
            // position 4 and then position 1 gives ids [id of tag 4, id of tag 1].
            val tags = ArrayList(selectedTagMap.values)
            tags.forEachIndexed { index, tag ->
                ids[index] = tag.id
            }
            // Only onSuccess is overridden here, so the public tags and the toast change only
            // after the server accepts the ids.
            LiveApi.addAnchorTags(anchorUserId, ids, object : ResponseCallback<Boolean> {
                override fun onSuccess(response: Boolean) {
                    // Shown, and returned, once the server has taken them: a tag already shown (an
                    // earlier save) is not added again.
                    tags.filter { tag -> list.none { it.id == tag.id } }.forEach { list.add(it) }
                    publicTagAdapter.notifyDataChanged()
                    ToastUtils.showToast(getString(R.string.add_success))
                }
            })
        }
    }

    /**
     * 返回已经添加的标签
     */
    private fun returnResult() {
        // This reuses the intent that started the activity, so the result also carries
        // anchorUserId back alongside the updated list.
        intent.putExtra("list", list)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
