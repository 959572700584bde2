/*
 * Sends analytics events and super properties to Mixpanel through the MixpanelAPI instance looked
 * up on every call from XJLocationSDK.context, so that context must be set before any method here
 * runs. init, setProject and isInThisMap register super properties that ride along on later
 * events. The other methods build a fresh LinkedHashMap from MixpanelConstants keys and send it
 * with trackMap, or send a bare event with track. Timed events need their time* call first, then
 * the matching *Track call, under the same event name.
 */
package com.alveno.location.xunjimap.utils;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.alveno.location.R;
import com.alveno.location.xunjimap.XJLocationSDK;
import com.alveno.location.xunjimap.model.bean.BackgroundData;
import com.alveno.location.xunjimap.model.parse.Project;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import static com.alveno.location.xunjimap.utils.MixpanelConstants.*;

public class MixpanelEvent {
    /**
     * Holds the map built by the most recent call; each method replaces it with a new map before
     * filling it, so no pairs carry over between calls.
     */
    private static LinkedHashMap<String, Object> params;

    /**
     * Fetches the MixpanelAPI for the SDK context and token; every method calls this instead of
     * caching the instance.
     */
    public static MixpanelAPI Mixpanel() {
        return MixpanelAPI.getInstance(XJLocationSDK.context, "YOUR_MIXPANEL_TOKEN");
    }


    /**
     * Registers app name, SDK version code and name, Bluetooth state and the share-listener flag
     * as super properties for every later event. The values are read once here, so a later change
     * of Bluetooth state is not reflected until init runs again.
     */
    public static void init() {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(MixpanelConstants.APP_NAME, Constants.getAppName(XJLocationSDK.context));

        params.put(MixpanelConstants.SDK_VERSION_CODE,
                XJLocationSDK.context.getString(R.string.ips_location_sdk_version_code));
        params.put(MixpanelConstants.SDK_VERSION_NAME,
                XJLocationSDK.context.getString(R.string.ips_location_sdk_version_name));

        // getDefaultAdapter returns null on a device without Bluetooth, so that case is recorded
        // as false instead of calling isEnabled on null.
        if (BluetoothAdapter.getDefaultAdapter() != null) {
            params.put(MixpanelConstants.BLUETOOTH_OPEN, BluetoothAdapter.getDefaultAdapter().isEnabled());
        } else {
            params.put(MixpanelConstants.BLUETOOTH_OPEN, false);
        }

        params.put(MixpanelConstants.INTEGRATION_SHARE_MODULE, XJLocationSDK.hasShareListener);


        mixpanelAPI.registerSuperPropertiesMap(params);
    }

    /**
     * 设置当前地图的建筑信息
     * @param project
     */
    public static void setProject(Project project) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // With a null project the map stays empty, and registering it adds nothing, so a building
        // id and name registered by an earlier call stay attached to events.
        if (project != null) {
            params.put(MixpanelConstants.BUILDING_ID, project.getBuildingId());
            params.put(MixpanelConstants.BUILDING_NAME, project.getName());
        }

        mixpanelAPI.registerSuperPropertiesMap(params);
    }

    public static void isInThisMap(boolean is) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(MixpanelConstants.IN_THIS_MAP, is);
        mixpanelAPI.registerSuperPropertiesMap(params);
    }

    /**
     * 启动sdk
     */
    public static void initSDK() {
        MixpanelAPI mixpanelAPI = Mixpanel();

        mixpanelAPI.track(EVENT_SDK_INIT);
        // flush sends queued events now instead of waiting for the periodic upload, so the init
        // event is delivered early.
        mixpanelAPI.flush();
    }

    /**
     * Starts the map-load timer; timeLoadMapTrack later sends the event with the elapsed duration
     * attached.
     */
    public static void timeLoadMap() {
        Mixpanel().timeEvent(EVENT_TIMING_LOAD_MAP);
    }

    /**
     * @param result 是否成功
     */
    public static void timeLoadMapTrack(boolean result) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // Maps the flag to the Result value: true gives Result=Success, false gives Result=Fail.
        if (result) {
            params.put(MixpanelConstants.RESULT, MixpanelConstants.SUCCESS);
        } else {
            params.put(MixpanelConstants.RESULT, MixpanelConstants.FAIL);
        }

        mixpanelAPI.trackMap(EVENT_TIMING_LOAD_MAP, params);
    }

    /**
     * timeKeepSDK and timeKeepSDKTrack form a pair: the first starts timing under
     * EVENT_TIMING_KEEP_SDK, and the second tracks that event carrying the time since the first
     * call.
     */
    public static void timeKeepSDK() {
        Mixpanel().timeEvent(EVENT_TIMING_KEEP_SDK);
    }

    public static void timeKeepSDKTrack() {
        Mixpanel().track(EVENT_TIMING_KEEP_SDK);
    }

    /**
     * Same start/finish pairing as the keep-SDK timer, for the location-fix event.
     */
    public static void timeLocationFix() {
        Mixpanel().timeEvent(EVENT_TIMING_LOCATION_FIX);
    }

    public static void timeLocationFixTrack() {
        Mixpanel().track(EVENT_TIMING_LOCATION_FIX);
    }

    /**
     * data and its region list must be non-null, since both are dereferenced without a check.
     */
    public static void backGroudUploadData(BackgroundData data) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // Wraps each region in single quotes inside braces with no separator, e.g. regions A and B
        // give {'A''B'}, and an empty list gives {}.
        String locationRegions = "{";

        ArrayList<String> array = data.getLocationRegions();
        for (int i = 0; i < array.size(); i++) {
            locationRegions += "'" + array.get(i) + "'";
        }
        locationRegions += "}";

        params.put(MixpanelConstants.LOCATIONREGIONS, locationRegions);
        params.put(MixpanelConstants.LOCATIONREGION, data.getLocationRegion());
        params.put(MixpanelConstants.DEVICEID, data.getDeviceId());
        params.put(MixpanelConstants.PHONENUMBER, data.getPhoneNumber());
        params.put(MixpanelConstants.FLOORNAME, data.getFloorName());
        params.put(MixpanelConstants.DURATIONTME, data.getDurationTime());

        mixpanelAPI.trackMap(EVENT_BACKGROUND_DATA, params);

    }

    /**
     * 导航
     *
     * @param simulation
     * @param startLocationName
     * @param targetLocationName
     * @param time
     * @param distance
     * @param percent
     * @param targetFrom
     */
    public static void navigation(boolean simulation, String startLocationName, String targetLocationName,
                                  int distance, String time, double percent, String targetFrom) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // The flag picks Simulation or Real for Navigation Mode; note that distance (int) comes
        // before time (String) in the parameter list.
        if (simulation) {
            params.put(MixpanelConstants.NAVIGATION_MODE, MixpanelConstants.NAVIGATION_MODE_SIMULATION);
        } else {
            params.put(MixpanelConstants.NAVIGATION_MODE, MixpanelConstants.NAVIGATION_MODE_REAL);
        }
        params.put(MixpanelConstants.NAVIGATION_START_LOCATION, startLocationName);
        params.put(MixpanelConstants.NAVIGATION_TARGET_LOCATION, targetLocationName);
        params.put(MixpanelConstants.NAVIGATION_DISTANCE, distance);
        params.put(MixpanelConstants.NAVIGATION_TIME, time);
        params.put(MixpanelConstants.NAVIGATION_PERCENT, percent);
        params.put(MixpanelConstants.NAVIGATION_TARGET_FROM, targetFrom);

        mixpanelAPI.trackMap(EVENT_NAVIGATION, params);

    }

    /**
     *
     * @param regionName 区域名称
     * @param status   页面状态
     */
    public static void clickRegion(String regionName, String status) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // Any string is sent as given; the REGION_PAGE_STATUS_* constants hold the page-status
        // values defined for this key.
        params.put(REGION_NAME, regionName);
        params.put(REGION_PAGE_STATUS, status);

        mixpanelAPI.trackMap(EVENT_CLICK_REGION, params);
    }

    public static void search(String content, int resultSize, String from) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(SEARCH_CONTENT, content);
        params.put(SEARCH_RESULT_SIZE, resultSize);
        params.put(SEARCH_FROM, from);

        mixpanelAPI.trackMap(EVENT_SEARCH, params);
    }

    public static void updateFeedBack(int star, ArrayList<String> comments, String content, boolean simulation, String startLocationName,
                                      String targetLocationName, int distance, String time, boolean exitButton) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(FEEDBACK_STAR, star);
        // The comments list goes into the map as the list object itself, not joined into one
        // string.
        params.put(FEEDBACK_COMMENTS, comments);
        params.put(FEEDBACK_CONTENT, content);

        if (simulation) {
            params.put(FEEDBACK_NAVIGATION_MODE, FEEDBACK_NAVIGATION_MODE_SIMULATION);
        } else {
            params.put(FEEDBACK_NAVIGATION_MODE, FEEDBACK_NAVIGATION_MODE_REAL);
        }

        params.put(FEEDBACK_NAVIGATION_START_LOCATION, startLocationName);
        params.put(FEEDBACK_NAVIGATION_TARGET_LOCATION, targetLocationName);
        params.put(FEEDBACK_NAVIGATION_DISTANCE, distance);
        params.put(FEEDBACK_NAVIGATION_TIME, time);

        // exitButton picks the Click Button value: true gives Exit Button, false gives Submit
        // Button.
        if (exitButton) {
            params.put(FEEDBACK_CLICK, FEEDBACK_CLICK_EXIT);
        } else {
            params.put(FEEDBACK_CLICK, FEEDBACK_CLICK_SUBMIT);
        }

        mixpanelAPI.trackMap(EVENT_FEEDBACK, params);
    }

    /**
     * click and type are sent as given; the LOC_SHARE_CLICK_* and LOC_SHARE_TYPE_* constants hold
     * their defined values.
     */
    public static void locShare(String click, String type) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(LOC_SHARE_CLICK, click);
        params.put(LOC_SHARE_TYPE, type);

        mixpanelAPI.trackMap(EVENT_LOC_SHARE, params);
    }

    /**
     * Bare event: only the registered super properties accompany it.
     */
    public static void locShareClick() {
        Mixpanel().track(EVENT_LOC_SHARE_CLICK);
    }

    public static void locShareJoin(String from, String type) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(LOC_SHARE_JOIN_FROM, from);
        params.put(LOC_SHARE_JOIN_TYPE, type);

        mixpanelAPI.trackMap(EVENT_LOC_SHARE_JOIN, params);
    }

    public static void locShareCreate(String result, String failPage) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(MixpanelConstants.RESULT, result);
        // TextUtils.isEmpty is true for null or an empty string, so e.g. locShareCreate(SUCCESS,
        // null) sends only Result and leaves out Fail Page.
        if (!TextUtils.isEmpty(failPage)) {
            params.put(LOC_SHARE_CREATE_RESULT_FAIL_PAGE, failPage);
        }

        mixpanelAPI.trackMap(EVENT_LOC_SHARE_CREATE, params);
    }

    public static void locShareJoinDialog(String click) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(LOC_SHARE_JOIN_DIALOG_CLICK, click);

        mixpanelAPI.trackMap(EVENT_LOC_SHARE_JOIN_DIALOG, params);
    }

    public static void locShareMyLocation() {
        Mixpanel().track(EVENT_LOC_SHARE_MY_LOCATION);
    }

    /**
     * 点击位置共享的位置
     */
    public static void locShareLocRegion(String name) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        params.put(LOC_SHARE_NAME, name);

        mixpanelAPI.trackMap(EVENT_LOC_SHARE_LOCATION_REGION, params);
    }


    /**
     * 进入sdk，是否直接导航
     * */
    public static void enterSDKMode(String mode,String locationName,String locationId) {
        MixpanelAPI mixpanelAPI = Mixpanel();
        params = new LinkedHashMap<>();

        // Mode, target name and target id are sent as given, with no check that a target is
        // present.
        params.put(ENTER_SDK_MODE, mode);

        params.put(ENTER_SDK_TARGET_LOCATION, locationName);
        params.put(ENTER_SDK_TARGET_LOCATION_ID, locationId);

        mixpanelAPI.trackMap(EVENT_ENTER_SDK_MODE, params);
    }
}
