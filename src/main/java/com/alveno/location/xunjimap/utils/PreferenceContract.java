/*
 * Key strings under which values such as the user mobile, search history and shared map ids are
 * stored; the text must stay as written, since data saved under an old key is not found under a
 * new one.
 */
package com.alveno.location.xunjimap.utils;

public class PreferenceContract {
    public static final String USER_MOBILE = "user_mobile";
    public static final String NOTIFICATIONTIME = "NotificationTime";
    public static final String HAS_GUIDE_WHITELIST = "has_guide_whitelist";
    public static final String HAS_GUIDE_VERSION_CODE = "has_guide_verison_code";
    public static final String KEY_BACKGROUND = "key_background";
    public static final String SEARCH_DATA = "search_data";
    public static final String CAR_CHECK_DATA = "car_check_data";
    /**
     * 保存历史位置共享map id
     */
    public static final String KEY_LOC_SHARE_MAP_ID = "ipsmap_loc_share_map_ids";
    public static final String KEY_SEARCH_HISTORY = "ipsmap_search_history";
}
