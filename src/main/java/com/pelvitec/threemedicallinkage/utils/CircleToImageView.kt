package com.pelvitec.threemedicallinkage.utils

import android.content.Context
import android.util.AttributeSet

/**
 * 医生详情的圆形头像 ImageView
 */
class CircleToImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CircleImageView(context, attrs, defStyleAttr)
