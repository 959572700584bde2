package com.pelvitec.threemedicallinkage.utils

import android.content.Context
import android.util.AttributeSet

/**
 * 医生详情的圆形头像 ImageView
 */
class CircleToImageView(context: Context, attrs: AttributeSet?) : CircleImageView(context, attrs)
