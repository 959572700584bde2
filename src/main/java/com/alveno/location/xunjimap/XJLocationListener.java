package com.alveno.location.xunjimap;

/**
 * Calls arrive on the thread that created the XJClient.
 */
public interface XJLocationListener {
    /**
     * 监听位置变化。
     * 如果位置为null表示获取位置失败：在定位超时时间内不能定位时，会调用这个函数。
     * 如果在超时时间内获取到了位置，会在位置更新时调用这个函数。
     * 如果想要自定义超时时间，可调用{@link XJClient#setCallBackTimeOut(int)}设置，默认为10秒
     * @param location 用户位置
     */
    void onReceiveLocation(XJLocation location);
}
