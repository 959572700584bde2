/*
 * Lists the prescription details for one registration number. newInstance stores regNo, name and
 * birth in the arguments bundle and also in fields. initUI builds the RecyclerView with a header
 * whose two TextViews are kept in fields. initData then starts the query and writes name and birth
 * into those views. If the views do not exist yet, the safe calls skip that write. initViewModel
 * fills the adapter from the first result.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelvitec.lib.base.BaseApplication
import com.pelvitec.lib.base.ViewModelFragment
import com.pelvitec.lib.http.HttpResponseStatus
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.adapter.HealthRecipeAdapter
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel

/**
 * 用药总览
 */
class HealthRecipeFragment:ViewModelFragment<HomeViewModel>() {
    companion object {
        private var EXTRA_NO = "regNo"

        fun newInstance(regNo: String,name:String,birth:String) : HealthRecipeFragment = HealthRecipeFragment().apply {
            // The bundle keeps the values across fragment re-creation, while the fields fall back
            // to empty strings; initData reads the bundle again for this reason.
            arguments = bundleOf(EXTRA_NO to regNo, "name" to name, "birth" to birth).also {
                this.name = name
                this.birth = birth
            }
        }
    }
    override fun setViewModel(): HomeViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(BaseApplication.INSTANCE)
        return ViewModelProvider(this@HealthRecipeFragment, viewModelFactory)[HomeViewModel::class.java]
    }

    override val layoutResId: Int = R.layout.fragment_list


    private val recipeAdapter = HealthRecipeAdapter()
    var tvHealthName: TextView? = null
    var name: String = ""
    var tvHealthBirth: TextView? = null
    var birth: String = ""

    override fun initUI(view: View, savedInstanceState: Bundle?) {
        // Uses the fragment's view, which must already exist, or the !! throws.
        this.view!!.findViewById<RecyclerView>(R.id.rvHealth).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = recipeAdapter
        }
        // Each call adds another header, so initUI is expected to run once per adapter.
        recipeAdapter.addHeaderView(createHeaderView())
    }

    private fun createHeaderView(): View = layoutInflater.inflate(R.layout.item_health_recipe_top, null).apply {
        tvHealthName = findViewById<TextView>(R.id.tv_health_name)
        tvHealthBirth = findViewById<TextView>(R.id.tv_health_birth)
    }

    override fun initData() {
        arguments?.let {
            viewModel.queryPrescriptionDetailsVo(it.getString(EXTRA_NO)?:"")
            // If the key is absent, the current field value is kept.
            name = it.getString("name") ?: name
            birth = it.getString("birth") ?: birth
        }
        tvHealthName?.text = name
        tvHealthBirth?.text = birth
    }

    override fun initViewModel() {
        viewModel.getQueryPreDtData().observe(this) {
            handlerResponseStatus(it.status,it.statusTip)
            if (it.status == HttpResponseStatus.Status.SUCCESS) {
                it.response?.let { resp ->
                    if (!resp.result.isNullOrEmpty() && resp.result[0].result?.data?.isNotEmpty() == true) {
                        resp.result[0].result?.data?.let { data -> recipeAdapter.setNewInstance(data.toMutableList()) }
                    }
                }
            }
        }
    }

}
