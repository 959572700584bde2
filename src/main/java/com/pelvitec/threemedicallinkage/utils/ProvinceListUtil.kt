/*
 * Loads the province, city and area tree from the region.json asset and flattens it into the
 * nested lists a three-level picker uses. Call getProvinceList first, then pass its result to
 * getProvinceUIList.
 */
package com.pelvitec.threemedicallinkage.utils

import android.content.Context

import com.google.gson.Gson

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader

object ProvinceListUtil {
    @Throws(IOException::class)
    fun getProvinceList(context: Context): List<ProvinceEntity> {
        val builder = StringBuilder()
        val reader = BufferedReader(InputStreamReader(context.assets.open("region.json")))

        var line = reader.readLine()
        while (line != null) {
            builder.append(line)
            line = reader.readLine()
        }

        reader.close()
        // The JSON must be a top-level array. asList wraps that array, so the returned list has a
        // fixed size.
        val entitys = Gson().fromJson(builder.toString(), Array<ProvinceEntity>::class.java)
        return entitys.asList()
    }

    /**
     * Builds lists that run in parallel by index. For example, cityUIList[2] holds the cities of
     * province 2, and areaUIList[2][0] holds the areas of the first city in that province.
     */
    fun getProvinceUIList(provinceList: List<ProvinceEntity>): ProvinceUIData {
        // The input list is reused as-is, not copied.
        val provinceUIList = provinceList
        val cityUIList = ArrayList<List<CityEntity>>()
        val areaUIList = ArrayList<List<List<AreaEntity>>>()
        provinceList.forEachIndexed { _, provinceEntity ->
            val areaList = ArrayList<List<AreaEntity>>()
            cityUIList.add(provinceEntity.cityList)
            provinceEntity.cityList.forEachIndexed { _, cityEntity ->
                areaList.add(cityEntity.areaList)
            }
            areaUIList.add(areaList)
        }
        return ProvinceUIData(provinceUIList, cityUIList, areaUIList)
    }

}
