package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.GeoPoint;

/**
 * 地图屏幕坐标与地理坐标相互转换接口
 */
public interface Projection {

	/**
	 * 根据屏幕中的坐标得到对应的地理坐标
	 * @param x 屏幕中横坐标
	 * @param y 屏幕中纵坐标
	 * @return 对应的地理坐标
	 */
	GeoPoint fromPixels(int x, int y);

	/**
	 * 距离转屏幕长度
	 * @param meters 转换的距离
	 * @param latitude 距离对应的纬度
	 * @return 转换结果
	 */
	float metersToPixels(float meters, float latitude);

	/**
	 * 地理坐标转屏幕坐标
	 * @param geoPoint 需要转换的地理坐标
	 * @param reuse 装填结果的对象, 若为null则新建一个对象
	 * @return 重用的对象
	 */
	Point toPixels(GeoPoint geoPoint, Point reuse);

	/**
	 * 地理坐标转屏幕坐标
	 * @param geoPoint 地理坐标
	 * @param reuse 装填结果的对象, 若为null则新建一个对象
	 * @param zoomLevel 需要转换时的缩放等级
	 * @return 转换结果
	 */
	Point toPoint(GeoPoint geoPoint, Point reuse, float zoomLevel);

	/**
	 *
	 * @return 获取在当前缩放等级下，纬度的实际跨度大小
     */
	double getLatitudeSpan();

	/**
	 *
	 * @return  获取在当前缩放等级下，经度的实际跨度大小
     */
	double getLongitudeSpan();
}
