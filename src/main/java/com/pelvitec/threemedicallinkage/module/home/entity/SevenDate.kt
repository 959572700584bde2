package com.pelvitec.threemedicallinkage.module.home.entity

// One day of the 7-day booking calendar (DateFormatUtils.getDateForFuture)
class SevenDate {
    var isSelect: Boolean = false
    var year: Int = 0
    var month: Int = 0
    var day: Int = 0
    var week: Int = 0

    fun getStringOfDate(): String = String.format("%04d-%02d-%02d", year, month, day)
}
