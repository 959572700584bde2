/*
 * Converts between epoch milliseconds, Date objects and display strings in fixed patterns, parses
 * several string layouts back to milliseconds, renders second counts as clock or English
 * durations, and reports parts of the current time, an age from a birthday string and the next
 * seven days. Every method builds its own SimpleDateFormat or Calendar per call, so the object
 * keeps no state and calls need no particular order. Formatters turn a null Date or a zero Long
 * into an empty string, while most string parsers fall back to the current time on empty or
 * unparseable input.
 */
package com.pelvitec.threemedicallinkage.utils

import android.text.TextUtils
import com.pelvitec.threemedicallinkage.module.home.entity.SevenDate
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.jvm.JvmStatic

object DateFormatUtils {
    private val TAG = DateFormatUtils::class.java.simpleName

    /**
     * 日期格式化
     *
     * @param date Date
     * @return format String
     */
    fun formatWithYMD(date: Date?): String {
        // A new formatter per call means no SimpleDateFormat instance, which holds mutable state,
        // is shared between callers; the pattern uses the device's default time zone and locale.
        return if (date == null) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd").format(date)

    }

    /**
     * 日期格式化
     *
     * @param date Date
     * @return format String
     */
    fun formatWithYM(date: Date?): String {
        return if (date == null) {
            ""
        } else SimpleDateFormat("yyyy-MM").format(date)

    }

    /**
     * 日期时间格式化
     *
     * @param date Date
     * @return format String
     */
    @JvmStatic
    fun formatWithYMDHMS(date: Date?): String {
        return if (date == null) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)

    }

    /**
     * Separators here are underscores rather than colons, so the output reads like 09_05_07.
     */
    fun formatWithHMS(date: Date?): String {
        return if (date == null) {
            ""
        } else SimpleDateFormat("HH_mm_ss").format(date)

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatTOYMD(date: Long): String {
        // Zero counts as no value, so epoch millisecond 0 itself formats to an empty string; the
        // pattern puts 年, 月 and 日 after year, month and day.
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("yyyy年MM月dd日").format(Date(date))

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatWithYM(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("yyyy-MM").format(Date(date))

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatWithHm(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("HH:mm").format(Date(date))

    }

    fun formatWithd(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("dd").format(Date(date))

    }

    fun formatWithHms(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("HH:mm:ss").format(Date(date))

    }

    fun formatWithms(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("mm:ss").format(Date(date))

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatWithYMD(date: Long): String {
        // The Long goes straight to format, which DateFormat accepts as a Number of epoch
        // milliseconds, giving the same text as wrapping it in a Date.
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd").format(date)

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    @JvmStatic
    fun formatWithYMDHm(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd HH:mm").format(Date(date))

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatWithMDHm(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("MM-dd HH:mm").format(Date(date))

    }

    /**
     * 日期时间格式化
     *
     * @param date long
     * @return format String
     */
    fun formatWithYMDHms(date: Long): String {
        return if (date == 0L) {
            ""
        } else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date(date))

    }

    /**
     * 日期解析
     *
     * @param datetime String
     * @return 毫秒时间戳
     */
    fun parse(datetime: String?): Long {
        try {
            // Expects a literal T between date and time and a numeric zone offset such as +0800
            // for Z; empty input returns now, and a ParseException is logged and also ends at now
            // below, so a caller cannot tell a failed parse from the current time.
            return if (TextUtils.isEmpty(datetime)) {
                System.currentTimeMillis()
            } else SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(datetime).time
        } catch (e: ParseException) {
            LogUtil.e(TAG, "$e")
        }

        return System.currentTimeMillis()
    }

    /**
     * 日期时间解析
     *
     * @param datetime String
     * @return 毫秒时间戳
     */
    fun parseToLong(datetime: String?): Long {
        try {
            // Same fallback as parse: empty or unparseable minute-precision text yields the
            // current time.
            return if (TextUtils.isEmpty(datetime)) {
                System.currentTimeMillis()
            } else SimpleDateFormat("yyyy-MM-dd HH:mm").parse(datetime).time
        } catch (e: ParseException) {
            LogUtil.e(TAG, "$e")
        }

        return System.currentTimeMillis()
    }

    /**
     * 日期解析
     *
     * @param datetime String
     * @return Date
     */
    private fun parseToDate(datetime: String?): Date? {
        try {
            // Unlike the Long parsers, empty or failed input here yields null rather than the
            // current time.
            return if (TextUtils.isEmpty(datetime)) {
                null
            } else SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(datetime)
        } catch (e: ParseException) {
            LogUtil.e(TAG, "$e")
        }

        return null
    }

    /**
     * 日期时间格式化
     *
     * @param date Date
     * @return format String
     */
    fun parseDateToString(date: Date?): String {
        return SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date)
    }

    /**
     * 日期解析
     *
     * @param datetime String
     * @return 毫秒时间戳
     */
    fun parseToYMD(datetime: String?): Long {
        try {
            // A date-only pattern parses to midnight of that day in the default time zone;
            // getAgeByBirthday builds its birthday from this.
            return if (TextUtils.isEmpty(datetime)) {
                System.currentTimeMillis()
            } else SimpleDateFormat("yyyy-MM-dd").parse(datetime).time
        } catch (e: ParseException) {
            LogUtil.e(TAG, "$e")
        }

        return System.currentTimeMillis()
    }

    /**
     * Returns epoch milliseconds parsed from yyyy-MM-dd HH:mm text; null, blank or unparseable
     * input gives 0 instead of the current time.
     */
    fun getSecondsFromDate(expireDate: String?): Long {
        var currTimeStap: Long = 0
        if (expireDate == null) return currTimeStap

        // Trimming every char up to the space character strips spaces and control characters from
        // both ends, as String.trim does.
        if (expireDate.trim { it <= ' ' } == "") return currTimeStap

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        try {
            currTimeStap = dateFormat.parse(expireDate).time
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return currTimeStap
    }


    /**
     * 转换秒 >3600秒 转换成 时:分:秒
     */
    @JvmStatic
    fun secToTime(time: Int): String {
        val timeStr: String
        val hour: Int
        var minute: Int
        val second: Int
        if (time <= 0)
            return "00:00"
        else {
            // Under an hour gives mm:ss, e.g. 125 gives minute 2, second 5, so 02:05; from 3600 up
            // gives hh:mm:ss, e.g. 3725 gives minute 62, hour 1, minute 62 % 60 = 2, second 3725 −
            // 3600 − 120 = 5, so 01:02:05.
            minute = time / 60
            if (minute < 60) {
                second = time % 60
                timeStr = unitFormat(minute) + ":" + unitFormat(second)
            } else {
                hour = minute / 60
                // From 360000 seconds on the hour count exceeds 99, so the result is clamped to
                // keep hours at two digits.
                if (hour > 99)
                    return "99:59:59"
                minute %= 60
                second = time - hour * 3600 - minute * 60
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second)
            }
        }
        return timeStr
    }

    @JvmStatic
    fun secToEngTime(time: Int): String {
        val timeStr: String
        val hour: Int
        var minute: Int
        val second: Int
        if (time <= 0)
            return "0 seconds"
        else {
            // Same split as secToTime with word units; only the hour word switches to singular, so
            // 3661 gives 01 hour 01 minutes 01 seconds.
            minute = time / 60
            if (minute < 60) {
                second = time % 60
                timeStr = unitFormat(minute) + " minutes " + unitFormat(second) + " seconds"
            } else {
                hour = minute / 60
                if (hour > 99)
                    return "99 hours 59 minutes 59 seconds"
                minute %= 60
                second = time - hour * 3600 - minute * 60
                val h = if (hour == 1) " hour " else " hours "
                timeStr = unitFormat(hour) + h + unitFormat(minute) + " minutes " + unitFormat(second) + " seconds"
            }
        }
        return timeStr
    }

    /**
     * Left-pads 0 to 9 to two digits; 10 and above, and negatives, come back as plain decimal.
     */
    private fun unitFormat(i: Int): String {
        var retStr: String? = null
        if (i in 0..9)
            retStr = "0$i"
        else
            retStr = "" + i
        return retStr
    }

    /**
     * 当前的  年月日 时分秒
     */
    @JvmStatic
    val nowDate: String
        get() {
            // Digits only with no separators, always 14 characters long.
            val format = SimpleDateFormat("yyyyMMddhhmmss")
            return format.format(Date())
        }

    /**
     * 当前的  年月日 时分秒
     */
    @JvmStatic
    val getNowDate: String
        get() {
            val df = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
            return df.format(Date())// new Date()为获取当前系统时间
        }

    /**
     * 当前的  时
     */
    fun getHour(): String {
        // Two-digit 24-hour field of the current local time, as a string.
        val sdf = SimpleDateFormat("HH")
        return sdf.format(Date(System.currentTimeMillis()))
    }

    /**
     * 当前的  分
     */
    fun getMin(): String {
        val sdf = SimpleDateFormat("mm")
        return sdf.format(Date(System.currentTimeMillis()))
    }

    /**
     * 当前的 秒
     */
    @JvmStatic
    val currentTime: String
        get() = (System.currentTimeMillis() / 1000).toString()


    fun getAgeByBirthday(birthdays: String?): Int {
        if (TextUtils.isEmpty(birthdays)) return 0
        // Unparseable text makes parseToYMD return the current time, so the birthday equals now
        // and the age comes out 0.
        val birthDay = Date(parseToYMD(birthdays))
        val cal = Calendar.getInstance()
        require(!cal.before(birthDay)) { "The birthDay is before Now.It's unbelievable!" }
        val yearNow = cal.get(Calendar.YEAR)// 当前年份
        val monthNow = cal.get(Calendar.MONTH) + 1// 当前月份
        val dayOfMonthNow = cal.get(Calendar.DAY_OF_MONTH)// 当前日期
        cal.time = birthDay
        val yearBirth = cal.get(Calendar.YEAR)
        val monthBirth = cal.get(Calendar.MONTH) + 1
        val dayOfMonthBirth = cal.get(Calendar.DAY_OF_MONTH)
        // 计算整岁数
        var age = yearNow - yearBirth
        // Subtract one while this year's birthday is still ahead: years 24 apart, same month,
        // today the 10th and the birth day the 11th gives 23; a later birth month also subtracts
        // one.
        if (monthNow <= monthBirth) {
            if (monthNow == monthBirth) {
                if (dayOfMonthNow < dayOfMonthBirth) {
                    age--
                }
            } else
                age--
        }

        return age
    }


    fun isAfternoon(): Boolean {
        val calendar = Date()
        // Date.hours is the local hour 0 to 23, so any time from noon until midnight counts as
        // afternoon.
        val hour = calendar.hours// 时
        return if (hour >= 12) {
            true
        } else false
    }

    fun getDateForFuture(): ArrayList<SevenDate> {
        val dateForFuture = ArrayList<SevenDate>()
        for (i in 0..6) {
            // A fresh Calendar each pass lets add offset i days from now, rolling over month and
            // year ends, giving today plus the six days after it.
            val calendar = Calendar.getInstance()
            val sevenDate = SevenDate()
            if (i == 0) {
                // Only today, the first entry, starts selected.
                sevenDate.isSelect = true
            }
            calendar.add(Calendar.DAY_OF_MONTH, i)
            sevenDate.year = calendar.get(Calendar.YEAR)
            // MONTH is zero-based, hence the +1; DAY_OF_WEEK below is kept raw, from 1 for Sunday
            // to 7 for Saturday.
            sevenDate.month = calendar.get(Calendar.MONTH) + 1
            sevenDate.day = calendar.get(Calendar.DAY_OF_MONTH)
            sevenDate.week = calendar.get(Calendar.DAY_OF_WEEK)
            dateForFuture.add(sevenDate)
        }
        return dateForFuture
    }

}
