/*
 * Collects the property keys, fixed values and event names that MixpanelEvent sends to Mixpanel,
 * grouped by feature. Key constants name a property, value constants name one allowed value of a
 * key, and EVENT_* constants name whole events. Several constants in different groups hold the
 * same text, such as Content for both search and feedback, so different events report under the
 * same property name. Editing one string renames that property in every event using it, while data
 * already recorded keeps the old name.
 */
package com.alveno.location.xunjimap.utils;

public class MixpanelConstants {

    /**
     * Keys for the super properties registered by MixpanelEvent.init, setProject and isInThisMap,
     * plus the shared Result key with its Success and Fail values, used by timed map loading and
     * location-share creation.
     */
    public static final String APP_NAME = "App Name";
    public static final String BUILDING_ID = "Building Id";
    public static final String BUILDING_NAME = "Building Name";
    public static final String SDK_VERSION_CODE = "SDK Version Code";
    public static final String SDK_VERSION_NAME = "SDK Version Name";
    public static final String FAIL = "Fail";
    public static final String SUCCESS = "Success";
    public static final String RESULT = "Result";
    public static final String PARTNER_ID = "Partner Id";
    public static final String PARTNER_NAME = "Partner Name";
    public static final String IN_THIS_MAP = "In This Map";
    public static final String BLUETOOTH_OPEN = "Bluetooth Open";
    public static final String INTEGRATION_SHARE_MODULE = "Integration Share Module";

    /**
     * Keys and values for the Navigation event: Navigation Mode holds Simulation or Real depending
     * on the flag passed to MixpanelEvent.navigation, and Target Location From holds where the
     * destination came from, such as Region Click, Search, Link or Location Share.
     */
    public static final String NAVIGATION_MODE = "Navigation Mode";
    public static final String NAVIGATION_MODE_SIMULATION = "Simulation";
    public static final String NAVIGATION_MODE_REAL = "Real";
    public static final String NAVIGATION_START_LOCATION = "Start Location";
    public static final String NAVIGATION_START_FROM_MY_LOCATION = "My Location";
    public static final String NAVIGATION_TARGET_LOCATION = "Target Location";
    public static final String NAVIGATION_DISTANCE = "Distance";
    public static final String NAVIGATION_TIME = "Time";
    public static final String NAVIGATION_PERCENT = "Navigation Percent";
    public static final String NAVIGATION_TARGET_FROM = "Target Location From";
    public static final String NAVIGATION_TARGET_FROM_REGION_CLICK = "Region Click";
    public static final String NAVIGATION_TARGET_FROM_SEARCH = "Search";
    public static final String NAVIGATION_TARGET_FROM_LINK = "Link";
    public static final String NAVIGATION_TARGET_FROM_LOCATION_SHARE = "Location Share";

    /**
     * Keys for the Region OnClick event; the Page Status values name the state the map page was in
     * when the region was tapped, from Default through Navigating Pause and Location Share.
     */
    public static final String REGION_NAME = "Region Name";
    public static final String REGION_NAME_NOTHING = "Nothing";
    public static final String REGION_PAGE_STATUS = "Page Status";
    public static final String REGION_PAGE_STATUS_DEFAULT = "Default";
    public static final String REGION_PAGE_STATUS_SHOW_REGION = "Show Region";
    public static final String REGION_PAGE_STATUS_SHOW_SEARCH = "Search Result";
    public static final String REGION_PAGE_STATUS_PRE_NAV = "Prepare Navigation";
    public static final String REGION_PAGE_STATUS_NAVIGATING = "Navigating";
    public static final String REGION_PAGE_STATUS_NAVIGATING_PAUSE = "Navigating Pause";
    public static final String REGION_PAGE_STATUS_LOCATION_SHARE = "Location Share";

    /**
     * Keys for the Search event, plus the values of Search From naming where a query came from,
     * e.g. voice, typed text, a genre, history, a hot list or a POI.
     */
    public static final String SEARCH_CONTENT = "Content";
    public static final String SEARCH_RESULT_SIZE = "Result Size";
    public static final String SEARCH_FROM = "Search From";
    public static final String SEARCH_FROM_SEARCH_VOICE = "Search Voice";
    public static final String SEARCH_FROM_SEARCH_TEXT = "Search Text";
    public static final String SEARCH_FROM_SEARCH_GENRE = "Search Genre";
    public static final String SEARCH_FROM_SEARCH_HISTORY = "Search History";
    public static final String SEARCH_FROM_SEARCH_HOT = "Search Hot";
    public static final String SEARCH_FROM_MAP_VOICE = "Map Voice";
    public static final String SEARCH_FROM_SEARCH_POI = "Search Poi";

    /**
     * Keys for the Background Upload Data event, written without spaces unlike the other keys;
     * LOCATIONREGIONS carries the brace-wrapped region string built in
     * MixpanelEvent.backGroudUploadData.
     */
    public static final String DEVICEID = "DeviceId";
    public static final String PHONENUMBER = "PhoneNumber";
    public static final String FLOORNAME = "FloorName";
    public static final String DURATIONTME = "DurationTime";
    public static final String LOCATIONREGION = "LocationRegion";
    public static final String FLOORNUMBER = "FloorNumber";
    public static final String LOCATIONREGIONS = "LocationRegions";

    /**
     * Keys and values for the Feedback event; the navigation entries repeat the text of the
     * NAVIGATION_* constants, so feedback and navigation events report mode, start, target,
     * distance and time under identical property names.
     */
    public static final String FEEDBACK_STAR = "Star";
    public static final String FEEDBACK_COMMENTS = "Comments";
    public static final String FEEDBACK_CONTENT = "Content";
    public static final String FEEDBACK_CLICK = "Click Button";
    public static final String FEEDBACK_NAVIGATION_MODE = "Navigation Mode";
    public static final String FEEDBACK_NAVIGATION_MODE_SIMULATION = "Simulation";
    public static final String FEEDBACK_NAVIGATION_MODE_REAL = "Real";
    public static final String FEEDBACK_NAVIGATION_START_LOCATION = "Start Location";
    public static final String FEEDBACK_NAVIGATION_START_FROM_MY_LOCATION = "My Location";
    public static final String FEEDBACK_NAVIGATION_TARGET_LOCATION = "Target Location";
    public static final String FEEDBACK_NAVIGATION_DISTANCE = "Distance";
    public static final String FEEDBACK_NAVIGATION_TIME = "Time";
    /**
     * Values of the Click Button key, chosen by the exitButton flag passed to
     * MixpanelEvent.updateFeedBack.
     */
    public static final String FEEDBACK_CLICK_SUBMIT = "Submit Button";
    public static final String FEEDBACK_CLICK_EXIT = "Exit Button";

    /**
     * Keys and values for the location-share events. The share event and the join event each use a
     * key whose text is Type, and both draw on the same three type values; the Click values name
     * the share channels.
     */
    public static final String LOC_SHARE_NAME = "Name";
    public static final String LOC_SHARE_TYPE = "Type";
    public static final String LOC_SHARE_TYPE_LOCATION_REGION = "Location Region";
    public static final String LOC_SHARE_TYPE_FRIEND_LOCATION = "Friend Location";
    public static final String LOC_SHARE_TYPE_LOC_SHARE = "Location Share";
    public static final String LOC_SHARE_CLICK = "Click";
    public static final String LOC_SHARE_CLICK_CLOSE = "Close";
    public static final String LOC_SHARE_CLICK_WECHAT = "Wechat";
    public static final String LOC_SHARE_CLICK_QQ = "QQ";
    public static final String LOC_SHARE_CLICK_SMS = "SMS";
    public static final String LOC_SHARE_CLICK_COPY = "Copy";
    public static final String LOC_SHARE_JOIN_TYPE = "Type";
    public static final String LOC_SHARE_JOIN_TYPE_LOCATION_REGION = "Location Region";
    public static final String LOC_SHARE_JOIN_TYPE_FRIEND_LOCATION = "Friend Location";
    public static final String LOC_SHARE_JOIN_TYPE_LOC_SHARE = "Location Share";
    public static final String LOC_SHARE_JOIN_FROM = "Join From";
    public static final String LOC_SHARE_JOIN_FROM_URL = "Url";
    public static final String LOC_SHARE_JOIN_FROM_COPY = "Copy";
    public static final String LOC_SHARE_JOIN_DIALOG_CLICK = "Click";
    public static final String LOC_SHARE_JOIN_DIALOG_CLICK_JOIN = "Join";
    public static final String LOC_SHARE_JOIN_DIALOG_CLICK_CLOSE = "Close";
    /**
     * For the Location Share Create event, Result is Success or Fail, and Fail Page, sent only
     * when non-empty, names the page where creation failed: Name Page or Create Page.
     */
    public static final String LOC_SHARE_CREATE_RESULT_SUCCESS = "Success";
    public static final String LOC_SHARE_CREATE_RESULT_FAIL = "Fail";
    public static final String LOC_SHARE_CREATE_RESULT_FAIL_PAGE = "Fail Page";
    public static final String LOC_SHARE_CREATE_RESULT_FAIL_PAGE_NAME = "Name Page";
    public static final String LOC_SHARE_CREATE_RESULT_FAIL_PAGE_CREATE = "Create Page";

    /**
     * Event names passed to track, trackMap or timeEvent; a timed event must use the same name for
     * its start and finish calls so the duration is attached.
     */
    public static final String EVENT_SDK_INIT = "SDK Init";
    public static final String EVENT_TIMING_KEEP_SDK = "Timing Keep SDK";
    public static final String EVENT_TIMING_LOCATION_FIX = "Timing Location Fix";
    public static final String EVENT_BACKGROUND_DATA = "Background Upload Data";
    public static final String EVENT_NAVIGATION = "Navigation";
    public static final String EVENT_CLICK_REGION = "Region OnClick";
    public static final String EVENT_SEARCH = "Search";
    public static final String EVENT_TIMING_LOAD_MAP = "Timing Load Map";
    public static final String EVENT_FEEDBACK = "Feedback";
    public static final String EVENT_LOC_SHARE_JOIN = "Location Share Join";
    public static final String EVENT_LOC_SHARE_CREATE = "Location Share Create";
    public static final String EVENT_LOC_SHARE = "Location Share";
    public static final String EVENT_LOC_SHARE_CLICK = "Location Share OnClick";
    public static final String EVENT_LOC_SHARE_MY_LOCATION = "Location Share My Location";
    public static final String EVENT_LOC_SHARE_JOIN_DIALOG = "Location Share Join Dialog";
    public static final String EVENT_LOC_SHARE_LOCATION_REGION = "Location Share Location Region";
    public static final String EVENT_ENTER_SDK_MODE = "Enter SDK Mode";

    /**
     * Key and values for the Enter SDK Mode event, recording whether the SDK opened on the home
     * page or directly on the navigation page.
     */
    public static final String ENTER_SDK_MODE = "Mode";
    public static final String ENTER_SDK_MODE_HOME = "Home Page";
    public static final String ENTER_SDK_MODE_NAVIGATION = "Navigation Page";

    /**
     * Target keys sent with Enter SDK Mode alongside the mode.
     */
    public static final String ENTER_SDK_TARGET_LOCATION = "Target Location";
    public static final String ENTER_SDK_TARGET_LOCATION_ID = "Target LocationId";
}
