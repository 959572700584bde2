/*
 * Screen for writing a circle post: a title, a detail text with a live character counter, and an
 * image grid whose adapter is built with 9. Picked image paths go into the view model's
 * uploadListLiveData, and its observer hands each new list to the adapter. Deleting an image edits
 * that same list and assigns it back. Submitting gathers the file paths of data items and calls
 * insertCircleInfo. A successful baseData response sets RESULT_OK and finishes, which returns
 * control to the caller that launched the screen.
 */
package com.pelvitec.threemedicallinkage.module.circle.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.lib.utils.ScreenUtil
import com.pelvitec.lib.utils.photo.MatisseUtil
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.circle.adapter.UploadImageAdapter
import com.pelvitec.threemedicallinkage.module.circle.entity.UploadUIEntity
import com.pelvitec.threemedicallinkage.module.circle.vm.CircleViewModel
import com.pelvitec.threemedicallinkage.utils.COMMON_INTENT
import com.pelvitec.threemedicallinkage.utils.GridItemDecoration
import com.pelvitec.threemedicallinkage.utils.singleTop
import com.zhihu.matisse.Matisse

class CircleAddActivity : ViewModelActivity<CircleViewModel>() {

    companion object {
        /**
         * Launches for a result with COMMON_INTENT, so the caller's onActivityResult gets
         * RESULT_OK only after a post succeeds.
         */
        fun start(context: Activity) {
            val intent = Intent(context, CircleAddActivity::class.java)
            context.startActivityForResult(intent.singleTop(), COMMON_INTENT)
        }
    }

    // maximum shown in the detail text counter
    private val max = 200

    /**
     * The ViewModel comes from a provider scoped to this activity, so the picked-image list
     * outlives configuration changes such as rotation.
     */
    override fun setViewModel(): CircleViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(this@CircleAddActivity.application)
        ).get(CircleViewModel::class.java)
    }

    private val imageViewAdapter = UploadImageAdapter(9)

    override fun initViewModel() {
        // Any status is first passed to handlerResponseStatus. Only SUCCESS also shows a toast,
        // sets the result and closes the screen.
        viewModel.baseData.observe(this, {
            handlerResponseStatus(it.status, it.statusTip, it?.response?.desc.toString())
            if (it.status === HttpResponseStatus.Status.SUCCESS) {
                toast(getString(R.string.get_success))
                setResult(Activity.RESULT_OK)
                finish()
            }
        })

        viewModel.upLoadPic.observe(this, {
            handlerResponseStatus(it.status, it.statusTip)
        })
        // This observer is the only place the grid's items are replaced, so every change to the
        // image list must go through uploadListLiveData.value.
        viewModel.uploadListLiveData.observe(this, {
            imageViewAdapter.setNewInstance(it)
        })
    }

    override val layoutResId: Int = R.layout.activity_circle_add

    override fun initUI() {
        findViewById<TextView>(R.id.tv_circle_add).setOnClickListener {
            val title = findViewById<EditText>(R.id.et_circle_add_title).text.toString()
            val content = findViewById<EditText>(R.id.et_circle_add_detail).text.toString()
            val photoAddress = mutableListOf<String>()
            // Only items of TYPE_DATA with a non-empty path are sent, so the add tile and any
            // blank entries never reach insertCircleInfo.
            imageViewAdapter.realData.forEach {
                if (it.itemType == UploadUIEntity.TYPE_DATA && !it.filePath.isNullOrEmpty()) {
                    photoAddress += it.filePath.toString()
                }
            }
            viewModel.insertCircleInfo(title, content, photoAddress)
        }

        findViewById<EditText>(R.id.et_circle_add_detail).addTextChangedListener(textWatcher)
        findViewById<RecyclerView>(R.id.rvPicture).run {
            layoutManager = GridLayoutManager(context, 3)
            adapter = imageViewAdapter
            addItemDecoration(
                GridItemDecoration(
                    ScreenUtil.dip(context, 10),
                    ScreenUtil.dip(context, 10)
                )
            )
        }

        imageViewAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // Only the add tile opens the picker. The number the picker may return is maxCount
                // minus the tile's position. For example, with maxCount 9 and the add tile at
                // index 3 after three images, at most 6 more can be chosen.
                if (imageViewAdapter.data[position].itemType == UploadUIEntity.TYPE_ADD) {
                    requestPermission(Manifest.permission.READ_EXTERNAL_STORAGE,
                        onGrant = {
                            MatisseUtil.selectPic(
                                this@CircleAddActivity,
                                imageViewAdapter.maxCount - position
                            )
                        },
                        onDeny = { })
                }
            }
        })
        imageViewAdapter.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                when (view.id) {
                    R.id.ivDelete -> {
                        // Removal uses the adapter position as an index into the LiveData list, so
                        // both must stay in the same order. An out-of-range position removes
                        // nothing, but the list is still assigned back.
                        viewModel.uploadListLiveData.value?.let {
                            if (it.size > position) {
                                it.removeAt(position)
                            }
                            // Assigning the value back, even the same list, is what notifies the
                            // observer and redraws the grid.
                            viewModel.uploadListLiveData.value = it
                        }
                    }
                }
            }

        })
    }

    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {}
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
        // Shows the current length against max, for example 37 characters gives "37/200". Input is
        // not cut off here.
        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            val sum = s.length
            findViewById<TextView>(R.id.tv_circle_sum).text = "$sum/$max"
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                // Only request code 101 is handled, and its data is read as a Matisse path result.
                // An empty selection leaves the list untouched.
                101 -> {
                    val selectPic = Matisse.obtainPathResult(data)
                    if (selectPic.isNotEmpty()) {
                        // New paths are added after the existing images, or into a new list if
                        // none exist yet. The list is then assigned back so the observer refreshes
                        // the adapter.
                        val data = (viewModel.uploadListLiveData.value
                                ?: mutableListOf<UploadUIEntity>()) as MutableList<UploadUIEntity>
                        selectPic.forEach {
                            data += UploadUIEntity(it)
                        }
                        viewModel.uploadListLiveData.value = data
                    }
                }
            }
        }
        // super runs for every request and result code, handled or not.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
