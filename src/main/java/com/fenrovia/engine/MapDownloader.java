/*
 * Talks to the map server over HTTP: it reads the global SDK version, fetches one building's
 * metadata into buildingInfo, and downloads that building's map archive into the app's storage.
 * The constructor derives a verifier string from the app's signing certificates. setAuthHeaders
 * packs that string, an auth token and the SDK version into a shared header array, which
 * fetchBuilding, downloadMapZip and downloadMapZipFromBuilding all read. Each network call runs on
 * a new thread and reports only through its callback, so callbacks fire on that background thread.
 * fetchBuilding fills in mapZipUrl, which both map-zip downloads require.
 */
package com.fenrovia.engine;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

class MapDownloader {
    private static final String TAG = "MapDownloader";
    /**
     * Filled by fetchGlobalVersion from the "android" field of the response. It is static, so
     * every instance shares it.
     */
    private static String androidVersion;
    private Context context;
    private File cacheDir = null;
    private File filesDir = null;
    /**
     * Replaced by a fresh object on each successful building response. The map downloads read its
     * mapZipUrl and record the saved file in it.
     */
    BuildingInfo buildingInfo = new BuildingInfo();
    /**
     * Mirrors buildingInfo.mapZipFile after downloadMapZip or downloadMapZipFromBuilding saves the
     * archive.
     */
    File mapZipFile = null;
    /**
     * Checked between chunks in downloadMapZip. Once it is true, the copy loop stops and no final
     * progress is reported.
     */
    boolean cancelled = false;

    /**
     * Shared by every Apache client this instance creates, so setTimeouts affects all later
     * requests made through newHttpClient.
     */
    private final BasicHttpParams httpParams;
    private static String buildingPath = "/building/read/";
    private static String globalVersionPath = "/sdk/globalVersion/read";
    /**
     * The server's mapzip value is appended unchanged after this query prefix.
     */
    private static String mapZipPath = "/building/getMapzip?mapzip=";
    static String baseUrl = "https://cloud.indoormap.example";
    /**
     * Set in the constructor and static, so the last constructed instance's value is the one
     * setAuthHeaders picks up.
     */
    private static String verifier;

    /**
     * A new client is built for each request; every background call creates its own.
     */
    public static HttpClient newHttpClient(HttpParams params){
        return new DefaultHttpClient(params);
    }

    public MapDownloader(Context context) {
        this.context = context;
        httpParams = new BasicHttpParams();
        // Default timeouts in milliseconds: 10 s to connect and 20 s of socket inactivity.
        // setTimeouts can override both.
        HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
        HttpConnectionParams.setSoTimeout(httpParams, 20000);
        HttpClientParams.setRedirecting(httpParams, false); // Disable following redirects like 302 etc
        try {
            Log.d("Package Name: ", this.context.getPackageName());
            // Hashes each signing certificate with SHA (SHA-1), Base64-encodes it, strips the line
            // break that Base64.DEFAULT adds, and joins it with the package name as
            // "hash;package". With several signatures, each pass overwrites verifier, so the last
            // one wins. If any step throws, verifier keeps its previous value, which may be null.
            android.content.pm.PackageInfo info = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(),
                    android.content.pm.PackageManager.GET_SIGNATURES);
            for (android.content.pm.Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("Hash key:", key);
                verifier = key.replace("\n", "") + ";" + this.context.getPackageName();
            }
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            Log.e("name not found", e.toString());
        } catch (NoSuchAlgorithmException e) {
            Log.e("no such an algorithm", e.toString());
        } catch (Exception e) {
            Log.e("exception", e.toString());
        }
    }

    /**
     * A zero argument keeps the current value. The first argument sets the connection timeout and
     * the second sets the socket read timeout, both in milliseconds.
     */
    void setTimeouts(int loadingTimeOut, int connectionTimeOut) {
        if (loadingTimeOut != 0) {
            HttpConnectionParams.setConnectionTimeout(httpParams, loadingTimeOut);
        }
        if (connectionTimeOut != 0) {
            HttpConnectionParams.setSoTimeout(httpParams, connectionTimeOut);
        }
    }

    /**
     * Sends no auth headers. On status 200 it stores the "android" string and calls onSuccess with
     * an empty string. Any other status calls onFailed with the URL, and a missing "android" key
     * throws JSONException, which is also reported through onFailed.
     */
    void fetchGlobalVersion(final SAILS.OnFinishCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                HttpClient client = MapDownloader.newHttpClient(httpParams);
                HttpGet verificationHttpGet = new HttpGet(baseUrl + globalVersionPath);
                try {
                    HttpResponse response = client.execute(verificationHttpGet);
                    StatusLine statusLine = response.getStatusLine();

                    if (statusLine.getStatusCode() == 200) {
                        String json = EntityUtils.toString(response.getEntity());
                        JSONObject object = new JSONObject(json);
                        androidVersion = object.getString("android");
                        Log.d(TAG, androidVersion);
                        callback.onSuccess("");
                    } else {
                        callback.onFailed(verificationHttpGet.getURI().toString() + " error!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }
        }).start();
    }

    /**
     * Checks connectivity and mapZipUrl synchronously, so those failures are reported before any
     * thread starts. It then streams the archive to <cache>/<building id>.zip on a background
     * thread, reporting progress as it goes. setAuthHeaders must have run first, because all three
     * header slots are read here.
     */
    void downloadMapZip(final SAILS.OnLoadStatusCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onNetworkLoadingFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (buildingInfo.mapZipUrl == null){
            callback.onNetworkLoadingFailed("no map zip in this building");
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.net.URL url = new java.net.URL(buildingInfo.mapZipUrl);
                    // This path uses HttpURLConnection, so httpParams is not applied; only the
                    // 20-second connect timeout below is set.
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setConnectTimeout(20000);
                    conn.setRequestProperty(authHeaders[0].getName(),authHeaders[0].getValue());
                    conn.setRequestProperty(authHeaders[1].getName(),authHeaders[1].getValue());
                    conn.setRequestProperty(authHeaders[2].getName(),authHeaders[2].getValue());
                    int statusCode = conn.getResponseCode();
                    if (statusCode == 200) {
                        InputStream is = conn.getInputStream();
                        int contentLength = conn.getContentLength();
                        // -1 means the server sent no length. Both -1 and 0 are refused because
                        // the progress calculation divides by contentLength.
                        if (contentLength == 0 || contentLength == -1) {
                            callback.onNetworkLoadingFailed("package length error");
                        } else {
                            String mapZippedFileName = buildingInfo.id + ".zip";
                            // The file name comes from the server-supplied building id, so its
                            // canonical path is checked to lie inside the cache directory before
                            // anything is written.
                            File targetFile = new File(cacheDir + "/" + mapZippedFileName);
                            if (!isInsideDirectory(cacheDir, targetFile)) {
                                is.close();
                                callback.onNetworkLoadingFailed("invalid map zip name");
                                return;
                            }
                            buildingInfo.mapZipFile = targetFile;
                            mapZipFile = buildingInfo.mapZipFile;
                            OutputStream output = new FileOutputStream(mapZipFile);
                            byte buffer[] = new byte[4096];
                            int downloadSize = 0;
                            int readBytes = 0;
                            // Copies in 4 KB chunks and reports an integer percentage after each
                            // one. For example, 2048 of 8192 bytes gives 2048*100/8192 = 25.
                            while ((readBytes = is.read(buffer)) != -1) {
                                if (!cancelled) {
                                    output.write(buffer, 0, readBytes);
                                    downloadSize += readBytes;
                                    callback.onNetworkLoadingProgress(false, downloadSize*100/contentLength);
                                } else {
                                    break;
                                }
                            }
                            // The file is flushed and closed even after a cancel, which leaves the
                            // bytes written so far on disk. The final progress report (true, 100)
                            // is sent only when the copy was not cancelled.
                            output.flush();
                            output.close();
                            if (!cancelled) {
                                callback.onNetworkLoadingProgress(true, 100);
                            }
                        }
                    } else {
                        callback.onNetworkLoadingFailed("network error!");
                    }
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                    callback.onNetworkLoadingFailed(e.toString());
                }
            }
        }).start();
    }

    /**
     * Compares canonical paths, which resolve ".." segments and symbolic links. A separator is
     * appended to the base so that a sibling such as "cache2" is not treated as inside "cache".
     */
    private static boolean isInsideDirectory(File directory, File file) throws IOException {
        String base = directory.getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Shared across all instances and filled by setAuthHeaders in a fixed order: Authorization,
     * Verifier, Version. The slots stay null until that call.
     */
    private static Header[] authHeaders = new Header[3];
    /**
     * Copies verifier and the SDK version string into locals when called, so later reassignment of
     * either field is not reflected until this method runs again. Each header reports no elements.
     */
    void setAuthHeaders(final String authToken) {
        final String verifierValue = verifier;
        final String versionString = SAILS.sdkVersionString;
        authHeaders[0] = new Header() {
            @Override
            public String getName() {
                return "Authorization";
            }
            @Override
            public String getValue() {
                return authToken;
            }
            @Override
            public HeaderElement[] getElements() {
                return new HeaderElement[0];
            }
        };
        authHeaders[1] = new Header() {
            @Override
            public String getName() {
                return "Verifier";
            }
            @Override
            public String getValue() {
                return verifierValue;
            }
            @Override
            public HeaderElement[] getElements() {
                return new HeaderElement[0];
            }
        };
        authHeaders[2] = new Header() {
            @Override
            public String getName() {
                return "Version";
            }
            @Override
            public String getValue() {
                return "android;" + versionString;
            }
            @Override
            public HeaderElement[] getElements() {
                return new HeaderElement[0];
            }
        };
    }

    /**
     * On status 200 it parses the JSON into a new BuildingInfo. The fields name, _id, desc,
     * upfloor, downfloor and pub are required; a missing one throws JSONException, which is
     * reported through onFailed. mapzip and mapzipUpdateTime are optional, so mapZipUrl stays null
     * for a building without an archive.
     */
    void fetchBuilding(final String buildingId, final SAILS.OnFinishCallback callback) {
        new Thread(new Runnable() {
            public void run() {
                HttpClient client = MapDownloader.newHttpClient(httpParams);
                HttpGet buildingInfoHttpGet = new HttpGet(baseUrl + buildingPath + buildingId);
                buildingInfoHttpGet.setHeaders(authHeaders);
                try {
                    HttpResponse response = client.execute(buildingInfoHttpGet);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == 200) {
                        String json = EntityUtils.toString(response.getEntity());
                        // Assigned before parsing, so after a JSONException buildingInfo holds
                        // only the fields read up to that point.
                        buildingInfo = new BuildingInfo();
                        JSONObject object = new JSONObject(json);
                        buildingInfo.name = object.getString("name");
                        buildingInfo.id = object.getString("_id");
                        buildingInfo.description = object.getString("desc");
                        buildingInfo.upFloor = object.getInt("upfloor");
                        buildingInfo.downFloor = object.getInt("downfloor");
                        buildingInfo.isPublic = object.getBoolean("pub");
                        if(!object.isNull("mapzip")){
                            // The result is the URL that downloadMapZip and
                            // downloadMapZipFromBuilding fetch.
                            buildingInfo.mapZipUrl = baseUrl + mapZipPath + object.getString("mapzip");
                        }
                        if(!object.isNull("mapzipUpdateTime")){
                            buildingInfo.mapZipUpdateTime = object.getString("mapzipUpdateTime");
                        }
                        callback.onSuccess("");
                    } else if (statusLine.getStatusCode() == 302) {
                        String stringResponse = EntityUtils.toString(response.getEntity());
                        callback.onFailed(stringResponse);
                    } else {
                        String error = buildingInfoHttpGet.getURI().toString() + " error!";
                        callback.onFailed(error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }
        }).start();
    }

    /**
     * Returns true only when an active network exists and is connected or connecting. A null
     * active network counts as offline.
     */
    public boolean isNetworkAvailable() {
        boolean isNetworkAvailable = true;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnectedOrConnecting()) {
                isNetworkAvailable = true;
            } else {
                isNetworkAvailable = false;
            }
        } else {
            isNetworkAvailable = false;
        }
        return isNetworkAvailable;
    }

    /**
     * Same checks as downloadMapZip, but it uses the Apache client with httpParams and the auth
     * headers and reports no progress. It always writes to the fixed name map.zip in the cache
     * directory, so each download replaces the last one. Afterwards it records the file in
     * buildingInfo and mapZipFile. Any status other than 200 or 302 fails with an empty message.
     */
    void downloadMapZipFromBuilding(final SAILS.OnFinishCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        if (buildingInfo.mapZipUrl == null){
            callback.onFailed("no map zip in this building");
            return;
        }
        new Thread(new Runnable() {
            public void run() {
                HttpClient client = MapDownloader.newHttpClient(httpParams);
                HttpGet mapZipHttpGet = new HttpGet(buildingInfo.mapZipUrl);
                mapZipHttpGet.setHeaders(authHeaders);
                try {
                    HttpResponse response = client.execute(mapZipHttpGet);
                    StatusLine statusLine = response.getStatusLine();

                    if (statusLine.getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(cacheDir +
                                "/" + "map.zip"));
                        // Writes the whole body in one call; there is no cancel check on this
                        // path.
                        entity.writeTo(output);
                        output.flush();
                        output.close();
                        buildingInfo.mapZipFile = new File(cacheDir +
                                "/" + "map.zip");
                        mapZipFile = buildingInfo.mapZipFile;
                        callback.onSuccess("");

                    } else if (statusLine.getStatusCode() == 302) {
                        String stringResponse = EntityUtils.toString(response.getEntity());
                        callback.onFailed(stringResponse);
                    } else {
                        callback.onFailed("");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }
        }).start();
    }

    /**
     * Downloads any URL without auth headers into map.zip in the app's files directory, not the
     * cache. It leaves buildingInfo and mapZipFile unchanged, and any status other than 200 or 302
     * fails with an empty message.
     */
    void downloadFile(final String url, final SAILS.OnFinishCallback callback) {
        if (!isNetworkAvailable()) {
            callback.onFailed("no internet");
            return;
        }
        if (cacheDir == null) {
            cacheDir = context.getCacheDir();
        }
        new Thread(new Runnable() {
            public void run() {
                HttpClient client = MapDownloader.newHttpClient(httpParams);
                HttpGet httpGet = new HttpGet(url);
                try {
                    HttpResponse response = client.execute(httpGet);
                    StatusLine statusLine = response.getStatusLine();
                    if (statusLine.getStatusCode() == 200) {
                        HttpEntity entity = response.getEntity();
                        BufferedOutputStream output = new BufferedOutputStream(new FileOutputStream(new File(context.getFilesDir(), "/"+"map.zip")));
                        entity.writeTo(output);
                        output.flush();
                        output.close();
                        callback.onSuccess("");
                    } else if (statusLine.getStatusCode() == 302) {
                        String errorMessage = EntityUtils.toString(response.getEntity());
                        callback.onFailed(errorMessage);
                    } else {
                        callback.onFailed("");
                    }
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onFailed(e.toString());
                }
            }
        }).start();
    }
}
