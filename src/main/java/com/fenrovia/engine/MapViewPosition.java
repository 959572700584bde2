/*
 * Holds the map's center latitude, longitude and zoom level under this object's monitor, and turns
 * changes to them into transforms on the MapView's overlay controller. Center changes go through
 * setCenterKeepingPixels, which translates the overlay by the center's pixel shift. Zoom changes
 * go through applyZoomLevel, which clamps the level, notifies the view and zoom controls, and
 * yields a 2^delta scale that is posted around the view center. The getBoundingBox overloads
 * convert a center and a half view size to Mercator pixels, clamp them to the map square and
 * convert back to latitude and longitude.
 */
package com.fenrovia.engine;

import android.graphics.Point;

import com.fenrovia.engine.core.model.BoundingBox;
import com.fenrovia.engine.core.model.GeoPoint;
import com.fenrovia.engine.core.model.MapPosition;
import com.fenrovia.engine.core.util.MercatorProjection;
import com.fenrovia.engine.overlay.ScreenDensity;

public class MapViewPosition {

	private final MapView mapView;
	private double latitude;
	private double longitude;
	/**
	 * Starts at 0 along with the center; only applyZoomLevel changes it, and once changed it lies
	 * between the controls' minimum and the view's maximum.
	 */
	private float zoomLevel;

	MapViewPosition(MapView mapView) {
		this.mapView = mapView;
		this.latitude = 0;
		this.longitude = 0;
		this.zoomLevel = 0;
	}

	/**
	 * Clamps to the range from the zoom controls' minimum to the view's maximum; with a range of
	 * 14..20, 22 becomes 20 and 10 becomes 14.
	 */
	private float clampZoomLevel(float zoomLevel) {

		float minZoomLevel = this.mapView.getMapZoomControls().getZoomLevelMin();

		return Math.max(Math.min(zoomLevel, this.mapView.getZoomLevelMax()), minZoomLevel);
	}

	/**
	 * 设置中心点不变像素值
	 * @param mapPos 新的位置
	 */
	private void setCenterKeepingPixels(GeoPoint mapPos) {

		// The old center's pixel is taken at the old zoom before the fields change, and the
		// overlay is then translated by old minus new pixel. If the center moves 30 pixels east,
		// afterPixel.x is 30 larger and the overlay shifts by -30 in x.
		MapPosition oldPos = getMapPosition();
		Point beforePixel = this.mapView.getProjection().toPoint(oldPos.geoPoint, null, oldPos.zoomLevel);

		synchronized (this) {
			this.latitude = mapPos.latitude;
			this.longitude = mapPos.longitude;
		}

		MapPosition newPos = getMapPosition();
		Point afterPixel = this.mapView.getProjection().toPoint(getCenter(), null, newPos.zoomLevel);
		this.mapView.getOverlayController().postTranslate(beforePixel.x - afterPixel.x, beforePixel.y - afterPixel.y);
	}

	/**
	 * Relative zoom: the current level is read and updated inside one lock, so another zoom cannot
	 * interleave.
	 */
	private synchronized float zoomBy(float zoomScaleValue) {
		return applyZoomLevel(this.zoomLevel + zoomScaleValue);
	}

	/**
	 * Applies the level first, then scales the overlay about the view center; when the level is
	 * unchanged or already clamped the factor is 1 and the overlay stays as it is.
	 */
	private void scaleAroundCenter(float zoomLevelAfterScale) {

		float scale = applyZoomLevel(zoomLevelAfterScale);

		int pivotX = this.mapView.getWidth() / 2;
		int pivotY = this.mapView.getHeight() / 2;
		this.mapView.getOverlayController().postScale(scale, scale, pivotX, pivotY);
	}

	/**
	 * 应用变更缩放等级。
	 *
	 * @param newZoomLevel
	 *            目标缩放等级，如果超过边界值则以边界值为结果。
	 * @return 缩放值
	 */
	private synchronized float applyZoomLevel(float newZoomLevel) {

		float oldZoomLevel = this.zoomLevel;
		newZoomLevel = this.clampZoomLevel(newZoomLevel);

		float scale;

		// If the clamped level equals the current one, no listeners are called and the scale is 1.
		if (newZoomLevel == oldZoomLevel) {
			scale = 1.0f;
		} else {
			this.zoomLevel = newZoomLevel;

			this.mapView.onZoomLevelChange(newZoomLevel);
			this.mapView.getMapZoomControls().onZoomLevelChange(newZoomLevel);

			// Each level doubles the scale: 16 to 18 gives 4 and 17 to 16 gives 0.5. Requesting 19
			// from 16 with a maximum of 18 clamps to 18 and also gives 4.
			scale = (float) Math.pow(2, newZoomLevel - oldZoomLevel);
		}

		return scale;
	}

	/**
	 * @return 当前显示区域的边框
	 */
	public synchronized BoundingBox getBoundingBox() {

		// Takes the center in Mercator pixels at the current zoom and extends it by half the view
		// width and height. The edges are clamped to 0..mapSize, so a view near the map edge
		// yields a smaller box. Pixel Y grows southward, so the bottom edge gives the minimum
		// latitude.
		double pixelX = MercatorProjection.longitudeToPixelX(this.longitude, this.zoomLevel);
		double pixelY = MercatorProjection.latitudeToPixelY(this.latitude, this.zoomLevel);

		int halfWidth = this.mapView.getWidth() / 2;
		int halfHeight = this.mapView.getHeight() / 2;

		long mapSize = MercatorProjection.getMapSize(this.zoomLevel);

		double pixelLeft = Math.max(0, pixelX - halfWidth);
		double pixelTop = Math.max(0, pixelY - halfHeight);
		double pixelRight = Math.min(mapSize, pixelX + halfWidth);
		double pixelBottom = Math.min(mapSize, pixelY + halfHeight);

		double minLatitude = MercatorProjection.pixelYToLatitude(pixelBottom, this.zoomLevel);
		double minLongitude = MercatorProjection.pixelXToLongitude(pixelLeft, this.zoomLevel);
		double maxLatitude = MercatorProjection.pixelYToLatitude(pixelTop, this.zoomLevel);
		double maxLongitude = MercatorProjection.pixelXToLongitude(pixelRight, this.zoomLevel);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	/**
	 * 根据给定的坐标、缩放等级来获取边框
	 * @param latitude 给定纬度
	 * @param longitude 给定经度
	 * @param zoomLevel 给定缩放等级
	 * @return 边框
	 */
	public synchronized BoundingBox getBoundingBox(double latitude, double longitude, float zoomLevel) {

		double pixelX = MercatorProjection.longitudeToPixelX(longitude, zoomLevel);
		double pixelY = MercatorProjection.latitudeToPixelY(latitude, zoomLevel);

		int halfWidth = this.mapView.getWidth() / 2;
		int halfHeight = this.mapView.getHeight() / 2;

		long mapSize = MercatorProjection.getMapSize(zoomLevel);

		// Unlike the no-argument overload, this one divides the half view sizes by
		// ScreenDensity.density first; a 1080-pixel-wide view at density 3 spans 540 / 3 = 180 map
		// pixels on each side of the center.
		double pixelLeft = Math.max(0,pixelX-(double) halfWidth / ScreenDensity.density);
		double pixelTop = Math.max(0,pixelY-(double) halfHeight / ScreenDensity.density);
		double pixelRight = Math.min(mapSize,pixelX+(double) halfWidth / ScreenDensity.density);
		double pixelBottom = Math.min(mapSize,pixelY+(double) halfHeight / ScreenDensity.density);

		double minLatitude = MercatorProjection.pixelYToLatitude(pixelBottom, zoomLevel);
		double minLongitude = MercatorProjection.pixelXToLongitude(pixelLeft, zoomLevel);
		double maxLatitude = MercatorProjection.pixelYToLatitude(pixelTop, zoomLevel);
		double maxLongitude = MercatorProjection.pixelXToLongitude(pixelRight, zoomLevel);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	/**
	 * 根据给定中心点和view的边长来获取边框
	 * @param latitude 纬度
	 * @param longitude 经度
	 * @param zoomLevel 缩放等级
	 * @param viewSize View的边长
	 * @return 边框
	 */
	public synchronized BoundingBox getBoundingBox(double latitude, double longitude, int viewSize, float zoomLevel) {

		double pixelX = MercatorProjection.longitudeToPixelX(longitude, zoomLevel);
		double pixelY = MercatorProjection.latitudeToPixelY(latitude, zoomLevel);

		// Square box: the single half side viewSize / 2 is used on both axes, so viewSize 600 at
		// density 2 gives 150 map pixels each way.
		int halfWidth = viewSize / 2;

		long mapSize = MercatorProjection.getMapSize(zoomLevel);

		double pixelLeft = Math.max(0,pixelX-(double) halfWidth / ScreenDensity.density);
		double pixelTop = Math.max(0,pixelY-(double) halfWidth / ScreenDensity.density);
		double pixelRight = Math.min(mapSize,pixelX+(double) halfWidth / ScreenDensity.density);
		double pixelBottom = Math.min(mapSize,pixelY+(double) halfWidth / ScreenDensity.density);

		double minLatitude = MercatorProjection.pixelYToLatitude(pixelBottom, zoomLevel);
		double minLongitude = MercatorProjection.pixelXToLongitude(pixelLeft, zoomLevel);
		double maxLatitude = MercatorProjection.pixelYToLatitude(pixelTop, zoomLevel);
		double maxLongitude = MercatorProjection.pixelXToLongitude(pixelRight, zoomLevel);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	/**
	 * Builds the box around the current center as if it were shown at the given zoom level, scaled
	 * by ScreenDensity.density like the explicit-center overloads; the stored zoom level is not
	 * changed.
	 */
	public synchronized BoundingBox getBoundingBox(float zoomLevel) {

		double pixelX = MercatorProjection.longitudeToPixelX(this.longitude, zoomLevel);
		double pixelY = MercatorProjection.latitudeToPixelY(this.latitude, zoomLevel);

		int halfWidth = this.mapView.getWidth() / 2;
		int halfHeight = this.mapView.getHeight() / 2;

		long mapSize = MercatorProjection.getMapSize(zoomLevel);

		double pixelLeft = Math.max(0,pixelX-(double) halfWidth / ScreenDensity.density);
		double pixelTop = Math.max(0,pixelY-(double) halfHeight / ScreenDensity.density);
		double pixelRight = Math.min(mapSize,pixelX+(double) halfWidth / ScreenDensity.density);
		double pixelBottom = Math.min(mapSize,pixelY+(double) halfHeight / ScreenDensity.density);

		double minLatitude = MercatorProjection.pixelYToLatitude(pixelBottom, zoomLevel);
		double minLongitude = MercatorProjection.pixelXToLongitude(pixelLeft, zoomLevel);
		double maxLatitude = MercatorProjection.pixelYToLatitude(pixelTop, zoomLevel);
		double maxLongitude = MercatorProjection.pixelXToLongitude(pixelRight, zoomLevel);

		return new BoundingBox(minLatitude, minLongitude, maxLatitude, maxLongitude);
	}

	/**
	 * @return 获取当前显示地图上的中心点
	 */
	public synchronized GeoPoint getCenter() {
		return new GeoPoint(this.latitude, this.longitude);
	}

	/**
	 * @return 当前的地图位置（中心点与缩放等级）
	 */
	public synchronized MapPosition getMapPosition() {
		// Center and zoom are read under the same lock, so both come from one consistent state.
		return new MapPosition(getCenter(), this.zoomLevel);
	}

	/**
	 * @return 当前的缩放等级
	 */
	public synchronized float getZoomLevel() {
		return this.zoomLevel;
	}

	/**
	 * 移动中心点
	 * @param x X偏移量
	 * @param y Y偏移量
	 */
	public void moveCenter(float x, float y) {
		synchronized (this) {
			// The screen offsets move the map content, so they are subtracted from the center
			// pixel: dragging 100 pixels right moves the center 100 pixels west.
			double pixelX = MercatorProjection.longitudeToPixelX(this.longitude, this.zoomLevel);
			double pixelY = MercatorProjection.latitudeToPixelY(this.latitude, this.zoomLevel);

			pixelX -= x;
			pixelY -= y;

			long mapSize = MercatorProjection.getMapSize(this.zoomLevel);
			// Keeps the new center inside the map square, 0..mapSize on both axes.
			double minx = Math.min(Math.max(0,pixelX), mapSize);
			double miny = Math.min(Math.max(0,pixelY), mapSize);

			double minLatitude = MercatorProjection.pixelYToLatitude(miny, this.zoomLevel);
			double minLongitude = MercatorProjection.pixelXToLongitude(minx, this.zoomLevel);
			// Called while the lock is held; the nested synchronized calls re-enter the same
			// monitor.
			setCenterKeepingPixels(new GeoPoint(minLatitude, minLongitude));
		}
		// The redraw is requested after the lock is released.
		this.mapView.redraw();
	}

	/**
	 * 设置新位置
	 * @param mapPos 新位置
	 */
	public void setCenter(GeoPoint mapPos) {
		setCenterKeepingPixels(mapPos);
		this.mapView.redraw();
	}

	/**
	 * 设置新的位置和缩放等级
	 * @param position 新的位置
	 */
	public void setMapPosition(MapPosition position) {
		// Center and zoom change inside one lock, so no synchronized reader sees the new center
		// together with the old zoom.
		synchronized (this) {
			setCenterKeepingPixels(position.geoPoint);
			scaleAroundCenter(position.zoomLevel);
		}
		// Uses redrawMapItems, as setZoomLevel does, whereas center-only changes call redraw.
		this.mapView.redrawMapItems();
	}

	/**
	 * 设置地图缩放值，不修改数值
	 * @param scale 新的缩放比例
	 */
	public void setMapScale(float scale) {
		// Posts a scale about the view center without touching zoomLevel, so getZoomLevel and the
		// bounding boxes are unaffected.
		synchronized (this) {
			int pivotX = this.mapView.getWidth() / 2;
			int pivotY = this.mapView.getHeight() / 2;
			this.mapView.getOverlayController().postScale(scale, scale, pivotX, pivotY);
		}
		this.mapView.redraw();
	}

	/**
	 * 设置地图缩放等级
	 * @param zoomLevel 新的缩放等级
	 */
	public void setZoomLevel(float zoomLevel) {
		scaleAroundCenter(zoomLevel);
		this.mapView.redrawMapItems();
	}

	/**
	 * 按给定差值改变缩放等级
	 * @param zoomLevelDiff 缩放大小
	 * @param zoomFactor 未使用
	 */
	public void zoom(float zoomLevelDiff, float zoomFactor) {
		// Updates zoomLevel and notifies listeners through zoomBy; the returned scale is discarded
		// here.
		zoomBy(zoomLevelDiff);

		int pivotX = this.mapView.getWidth() / 2;
		int pivotY = this.mapView.getHeight() / 2;
	}

	/**
	 * 进行一次地图放大
	 */
	public void zoomIn() {
		// Raises the level by one; at the maximum the clamp turns this into a no-op.
		zoom(1,1);
	}

	/**
	 * 进行一次地图缩小
	 */
	public void zoomOut() {
		// Lowers the level by one; at the minimum the clamp turns this into a no-op.
		zoom(-1,1);
	}
}
