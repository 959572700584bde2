/*
 * A mutable holder for one chosen province, city and area. Each id defaults to zero and each name
 * to an empty string.
 */
package com.pelvitec.threemedicallinkage.utils

class SelectProvinceEntity(var provinceId: Int = 0, var provinceName: String = "",
                           var cityId: Int = 0, var cityName: String = "",
                           var areaId: Int = 0, var areaName: String = "")
