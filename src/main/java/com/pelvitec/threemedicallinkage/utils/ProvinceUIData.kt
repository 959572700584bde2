/*
 * Holds the three parallel lists that getProvinceUIList builds for the picker.
 */
package com.pelvitec.threemedicallinkage.utils

data class ProvinceUIData(val provinceUIList: List<ProvinceEntity>,
                          val cityUIList: List<List<CityEntity>>,
                          val areaUIList: List<List<List<AreaEntity>>>)
