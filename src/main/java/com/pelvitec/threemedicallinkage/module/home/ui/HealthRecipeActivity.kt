/*
 * Hosts the medication overview as a ViewPager2 holding one HealthRecipeFragment. It forwards the
 * regNo, name and birth extras from its intent into that fragment. The fragment builds its own
 * ViewModelProvider scoped to itself, so it does not share this activity's HomeViewModel instance.
 */
package com.pelvitec.threemedicallinkage.module.home.ui

import android.app.Activity
import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R
import com.pelvitec.threemedicallinkage.module.home.vm.HomeViewModel
import com.pelvitec.threemedicallinkage.utils.singleTop

/**
 * 用药总览
 */
class HealthRecipeActivity:ViewModelActivity<HomeViewModel>() {
    companion object {
        /**
         * Public key used both when writing the extra in start() and when reading it in
         * createFragment; the two sides must stay identical.
         */
        var EXTRA_NO = "regNo"

        fun start(activity: Activity,regNo: String,name:String,birth:String) {
            activity.startActivity(
                singleTop(
                    Intent(
                        activity,
                        HealthRecipeActivity::class.java
                    ).putExtra(EXTRA_NO, regNo)
                        .putExtra("common_info",name)
                        .putExtra("common_sum",birth)
                )
            )
        }
    }


    override fun setViewModel(): HomeViewModel {
        val viewModelFactory = ViewModelProvider.AndroidViewModelFactory(application)
        return ViewModelProvider(this@HealthRecipeActivity, viewModelFactory)[HomeViewModel::class.java]
    }

    override val layoutResId: Int = R.layout.activity_health_recipe


    override fun initUI() {
        findViewById<ViewPager2>(R.id.vpHealthRecipe).apply {
            isUserInputEnabled = true
            adapter = object : FragmentStateAdapter(this@HealthRecipeActivity) {
                // There is exactly one page, so even with swiping enabled there is no other page
                // to move to.
                override fun getItemCount(): Int = 1

                // Any missing extra is passed on as an empty string, so the fragment always
                // receives three non-null values.
                override fun createFragment(position: Int): Fragment =
                    HealthRecipeFragment.newInstance(
                        intent.getStringExtra(EXTRA_NO) ?: "",
                        intent.getStringExtra("common_info") ?: "",
                        intent.getStringExtra("common_sum") ?: ""
                    )

            }
        }
    }

}
