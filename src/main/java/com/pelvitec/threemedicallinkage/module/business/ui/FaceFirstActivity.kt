/*
 * Shows an intro screen built from activity_face_first whose only action, the tvNext view, opens
 * FaceActivity with two empty string arguments. Callers open it through start, which passes no
 * extras.
 */
package com.pelvitec.threemedicallinkage.module.business.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.pelvitec.lib.base.BaseViewModel
import com.pelvitec.lib.base.ViewModelActivity
import com.pelvitec.threemedicallinkage.R

class FaceFirstActivity : ViewModelActivity<BaseViewModel>() {

    override val layoutResId: Int = R.layout.activity_face_first

    override fun setViewModel(): BaseViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory(application)
        )[BaseViewModel::class.java]
    }

    override fun initUI() {
        // findViewById fails here if the layout has no tvNext view, so that id must stay in
        // activity_face_first.
        findViewById<TextView>(R.id.tvNext).setOnClickListener {
            FaceActivity.start(this, "", "")
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, FaceFirstActivity::class.java)
            context.startActivity(intent)
        }
    }

}
