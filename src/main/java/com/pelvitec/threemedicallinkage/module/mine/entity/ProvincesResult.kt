/*
 * Holds one region record: names and codes from country down to town, plus GKEY, NAME_CN and
 * PARENT_GKEY, all as non-null String fields.
 */
package com.pelvitec.threemedicallinkage.module.mine.entity

data class ProvincesResult(
    val CODE: String,
    val COUNTRY_NAME: String,
    val PROVINCE_NAME: String,
    val PROVINCE_CODE: String,
    val CITY_NAME: String,//市
    val CITY_CODE: String,
    val COUNTY_NAME: String,
    val COUNTY_CODE: String,
    val TOWN_NAME: String,
    val TOWN_CODE: String,
    val GKEY: String,
    val NAME_CN: String,
    val PARENT_GKEY: String
)
