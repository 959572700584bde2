/*
 * Holds the SDK's global state (context, debug flag, the loaded App row) in static fields and
 * starts Parse for the location cloud. A caller builds a Configuration with its Builder and passes
 * it to init. init stores the settings, registers the Parse subclasses and initializes Parse only
 * on the first call, then always starts loading the App row whose objectId is the app key. The app
 * field stays null until that background load succeeds, and it is left unchanged when the load
 * fails.
 */
package com.alveno.location.xunjimap;

import android.content.Context;
import android.util.Log;

import com.alveno.location.xunjimap.model.parse.AndroidLSR;
import com.alveno.location.xunjimap.model.parse.App;
import com.alveno.location.xunjimap.model.parse.Background;
import com.alveno.location.xunjimap.model.parse.BaiduKey;
import com.alveno.location.xunjimap.model.parse.BeaconMap;
import com.alveno.location.xunjimap.model.parse.District;
import com.alveno.location.xunjimap.model.parse.FeedBack;
import com.alveno.location.xunjimap.model.parse.IpsUser;
import com.alveno.location.xunjimap.model.parse.LocationShare;
import com.alveno.location.xunjimap.model.parse.NavigationPhoto;
import com.alveno.location.xunjimap.model.parse.POI;
import com.alveno.location.xunjimap.model.parse.POIGenre;
import com.alveno.location.xunjimap.model.parse.Project;
import com.alveno.location.xunjimap.model.parse.Punch;
import com.alveno.location.xunjimap.model.parse.Synonym;
import com.parse.Parse;
import com.pelvitec.lib.config.ConfigKt;
import com.parse.ParseObject;
import com.parse.ParseQuery;

/**
 * SDK entry: keeps the configuration, starts Parse and loads the App row of the app key.
 */
public class XJLocationSDK {
    private static final String TAG = "XJLocationSDK";
    // the location cloud's Parse server; lib Config's one address setting points it at this machine
    public static final String PARSE_SERVER = ConfigKt.serverUrl("https://parse.indoor.example/parse/");
    public static final String PARSE_APP_ID = "xunjimap";
    public static final String PARSE_CLIENT_KEY = "xunjimap-android";

    /**
     * Set by init and read by other SDK helpers for strings, toasts and system services. Those
     * helpers therefore need init to have run first.
     */
    public static Context context;
    /**
     * Filled asynchronously by loadApp. Code reading it right after init may still see null or the
     * previous value.
     */
    public static App app;
    public static boolean debug;
    public static boolean showMap;
    public static boolean hasShareListener;
    private static String appKey;
    private static String userId;
    /**
     * Guards the one-time Parse setup, which is not repeated when init is called again. A later
     * init still replaces context, appKey and debug, and it reloads the App row.
     */
    private static boolean parseStarted;

    public static void init(Configuration configuration) {
        context = configuration.context;
        appKey = configuration.appKey;
        debug = configuration.debug;
        if (!parseStarted) {
            // The ParseObject subclasses are registered before Parse.initialize, as the Parse SDK
            // requires.
            registerParseClasses();
            // The debug log level is only applied on the first init, since later calls skip this
            // block.
            if (debug) Parse.setLogLevel(Parse.LOG_LEVEL_DEBUG);
            Parse.initialize(new Parse.Configuration.Builder(context)
                    .applicationId(PARSE_APP_ID)
                    .clientKey(PARSE_CLIENT_KEY)
                    .server(PARSE_SERVER)
                    .build());
            parseStarted = true;
        }
        // Reloads on every init, so a changed app key takes effect even though Parse is not
        // reinitialized.
        loadApp();
    }

    private static void registerParseClasses() {
        ParseObject.registerSubclass(AndroidLSR.class);
        ParseObject.registerSubclass(App.class);
        ParseObject.registerSubclass(Background.class);
        ParseObject.registerSubclass(BaiduKey.class);
        ParseObject.registerSubclass(BeaconMap.class);
        ParseObject.registerSubclass(District.class);
        ParseObject.registerSubclass(FeedBack.class);
        ParseObject.registerSubclass(IpsUser.class);
        ParseObject.registerSubclass(LocationShare.class);
        ParseObject.registerSubclass(NavigationPhoto.class);
        ParseObject.registerSubclass(POI.class);
        ParseObject.registerSubclass(POIGenre.class);
        ParseObject.registerSubclass(Project.class);
        ParseObject.registerSubclass(Punch.class);
        ParseObject.registerSubclass(Synonym.class);
    }

    /** The App row whose objectId is the app key. */
    private static void loadApp() {
        ParseQuery<App> query = ParseQuery.getQuery(App.class);
        // getInBackground looks the row up by objectId, so the app key must be an existing App
        // objectId. Otherwise the error branch logs the message and app keeps its previous value.
        query.getInBackground(appKey, (object, e) -> {
            if (e != null) {
                Log.e(TAG, "App " + appKey + " not loaded: " + e.getMessage());
                return;
            }
            app = object;
            // Unlike the failure log above, which uses android.util.Log directly, this success log
            // is written only in debug mode.
            if (debug) Log.d(TAG, "App loaded: " + object.getName());
        });
    }

    public static String getUserId() {
        return userId;
    }


    /**
     * An immutable snapshot of the Builder's settings. Its package-private fields are read only by
     * init.
     */
    public static class Configuration {
        final Context context;
        final String appKey;
        final boolean debug;

        private Configuration(Builder builder) {
            context = builder.context;
            appKey = builder.appKey;
            debug = builder.debug;
        }

        public static class Builder {
            private final Context context;
            private String appKey;
            private boolean debug;

            public Builder(Context context) {
                // The application context is kept when there is one, so the static context field
                // does not hold on to the Activity or Service passed in.
                this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            }

            public Builder appKey(String appKey) {
                this.appKey = appKey;
                return this;
            }

            public Builder debug(boolean debug) {
                this.debug = debug;
                return this;
            }

            public Configuration build() {
                return new Configuration(this);
            }
        }
    }
}
