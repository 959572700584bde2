package com.pelvitec.lib.config

const val BUGLY_APP_ID = "YOUR_BUGLY_APP_ID"
const val FILE_PROVIDER = "com.pelvitec.threemedicallinkage.fileprovider"
const val WX_APP_ID = "YOUR_WX_APP_ID"

const val MAP_ID = "YOUR_MAP_ID"

const val POI = "2046-06-01-003"

const val MAP_APP_ID = "YOUR_MAP_APP_ID"

/**
 * The trailing slash lets relative endpoint paths resolve beneath this base. The other server
 * constants have none, so any path appended to them must bring its own leading slash.
 */
const val BASE_URL = "http://203.0.113.10:5015/"

const val SERVER_IMAGE_URL = "http://203.0.113.10:5035"

const val WEBSOCKET_URL = "ws://203.0.113.10:6010/xuzhou/hospital/v1/webSocket/zjxk"

const val AGREEMENT_URL = "http://203.0.113.10:5050/UserAgreement.html"

const val PRIVACY_URL = "http://203.0.113.10:5050/PrivacyAgreement.html"

const val WEB_URL = "https://app.example:6011/h5/#/"

const val MAP_ID_TWO = "YOUR_MAP_ID_TWO"

/**
 * The one setting for every fixed server address the code names: the system property "pelvitec.server"
 * (a base such as http://127.0.0.1:18080), when set, replaces the scheme, host and port of the address.
 */
fun serverUrl(url: String): String =
    System.getProperty("pelvitec.server")?.let { url.replaceFirst(Regex("^[a-z]+://[^/]+"), it.trimEnd('/')) } ?: url
