/*
 * Checks an ID card number and returns "" when it passes, or else the text of the first error
 * found. The checks run in order: length, digits, birth date, the two-digit region prefix, and,
 * for 18 characters only, the final check character.
 */
package com.pelvitec.threemedicallinkage.utils

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * 身份证号校验：返回 "" 为有效，否则为错误提示
 */
object CheckCardId {

    /**
     * The only values accepted for the first two digits.
     */
    private val areaCodes = setOf(
        "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
        "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
        "71", "81", "82", "91"
    )
    private val weights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val checkCodes = "10X98765432"

    fun iDCardValidate(idCard: String?): String {
        val id = idCard?.trim() ?: ""
        if (id.length != 15 && id.length != 18) {
            return "身份证号码长度应该为15位或18位。"
        }
        // 15 位全为数字，18 位前 17 位为数字
        val ai = if (id.length == 18) id.substring(0, 17) else id.substring(0, 6) + "19" + id.substring(6, 15)
        if (!ai.all { it in '0'..'9' }) {
            return "身份证15位号码都应为数字 ; 18位号码除最后一位外，都应为数字。"
        }
        // 出生日期
        val year = ai.substring(6, 10)
        val month = ai.substring(10, 12)
        val day = ai.substring(12, 14)
        // Non-lenient parsing rejects dates that do not exist, such as the 31st of a 30-day month.
        val format = SimpleDateFormat("yyyyMMdd", Locale.CHINA).apply { isLenient = false }
        val birth = try {
            format.parse(year + month + day)
        } catch (e: ParseException) {
            null
        } ?: return "身份证生日无效。"
        val now = Calendar.getInstance()
        // The birth year must be at least 1900, the date must not be in the future, and it may lie
        // at most 150 years back.
        if (year.toInt() < 1900 || birth.after(now.time) || now.get(Calendar.YEAR) - year.toInt() > 150) {
            return "身份证生日不在有效范围。"
        }
        if (month.toInt() !in 1..12) {
            return "身份证月份无效"
        }
        if (day.toInt() !in 1..31) {
            return "身份证日期无效"
        }
        // 地区码
        if (ai.substring(0, 2) !in areaCodes) {
            return "身份证地区编码错误。"
        }
        // 18 位校验码
        if (id.length == 18) {
            var sum = 0
            for (i in 0 until 17) {
                // Each of the first 17 digits is multiplied by its weight and added up. The sum
                // mod 11 indexes checkCodes: a sum of 35 gives 2, which expects 'X'. A lowercase x
                // passes too.
                sum += (ai[i] - '0') * weights[i]
            }
            if (checkCodes[sum % 11] != id[17].uppercaseChar()) {
                return "身份证无效，不是合法的身份证号码"
            }
        }
        return ""
    }
}
