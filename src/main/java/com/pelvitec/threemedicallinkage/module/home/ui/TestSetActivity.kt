/*
 * Shows a fixed menu of three entries and forwards the key received as "common_key". Tapping an
 * entry opens TestToSetActivity with a 1-based index for that entry and the key, so the list order
 * decides which index each label sends.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.content.Context
import android.content.Intent
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.TestSetAdapter
import com.pelvitec.threemedicallinkage.utils.singleTop

class TestSetActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int = R.layout.activity_test_set
    /**
     * Read from the intent in initUI, so it is null if the extra is missing.
     */
    var gKey: String? = ""

    override fun setViewModel(): BaseViewModel =
        ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application)).get(BaseViewModel::class.java)

    override fun initUI() {
        gKey = intent.getStringExtra("common_key")
        val rvCommon = findViewById<RecyclerView>(R.id.rvCommon)
        rvCommon.layoutManager = LinearLayoutManager(rvCommon.context)
        rvCommon.adapter = mAdapter
        mAdapter.setEmptyView(R.layout.item_common_empty)
    }

    override fun initData() {
        // The order matters: the first label sends 1, the second 2 and the third 3.
        mAdapter.setNewInstance(arrayListOf("门诊", "住院", "体检"))
    }

    private val mAdapter: TestSetAdapter = TestSetAdapter().apply {
        // gKey.toString() sends the text "null" when the key was missing.
        setOnItemClickListener { _, _, position ->
            TestToSetActivity.start(this@TestSetActivity, position + 1, gKey.toString())
        }
    }

    companion object {

        fun start(context: Context, gKey: String) {
            val intent = Intent(context, TestSetActivity::class.java)
                .putExtra("common_key", gKey)
            context.startActivity(intent.singleTop())
        }
    }

}
