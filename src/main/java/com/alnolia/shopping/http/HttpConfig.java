/*
 * Holds the error-reason strings passed to callbacks and the endpoint URLs used by requests. Each
 * endpoint is built from a base URL passed through server(), which lets the shopping.server system
 * property redirect the host.
 */
package com.alnolia.shopping.http;

public class HttpConfig {
    public static final String TAG = "HttpConfig";
    public static final String HttpJsonAnalysisError = "http HttpJsonAnalysisError";
    public static final String HttpJsonStringToObjectError = "http HttpJsonStringToObjectError";
    public static final String HttpImageDownFail = "image download fail";
    public static final String HttpNoJsonResult = "http HttpNoJsonResult";
    public static final String UnknownHostException = "http UnknownHostException";
    public static final String SocketException = "http SocketException";
    public static final String SocketTimeoutException = "http SocketTimeoutException";
    public static final String FAILEXCEPTION = "http failexception";
    public static final String SERVEREXCEPITON = "http serverexcepiton";
    public static final String RUNNABLE_STOP = "runnable has bean stoped";

    public static final String CLIENT_ID = "";
    public static final String TOKEN = "";

    public static final String QIYI_UA = "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.2) Gecko/20100115 Firefox/3.6";

    /**
     * These static finals are computed once, when HttpConfig is first initialized, so
     * shopping.server must be set before then for the override to apply.
     */
    public static final String BASE_URL = server("http://api.vendor.example/v1/kankan_buy/");
    public static final String BASE_PLAY_URL = server("http://api.vendor.example/");

    public static final String CALVATIX_SHOPPING_CONFIG_URL = BASE_URL + "config";
    public static final String CALVATIX_SHOPPING_HOME_PLAY_INFO_URL = BASE_URL + "event";
    public static final String CALVATIX_SHOPPING_HOME_TOPIC_URL = BASE_URL + "index";
    public static final String CALVATIX_SHOPPING_LIST_URL = BASE_URL + "list";
    public static final String CALVATIX_SHOPPING_SIMPLE_COMMODITY_URL = BASE_URL + "item";

    public static final String PLAY_URL_URL = BASE_PLAY_URL + "v2/base/playlink/get_playinfo";
    public static final String LOCAL_PARSE_ERROR_REPORT = BASE_PLAY_URL + "v2/base/playlink/error_report";
    public static final String PLATFORM_PARSER_LIB_URL = BASE_PLAY_URL + "v1/patch";

    public static final String SELF_UPDATE_URL = server("http://pub.updates.example/api/version/YOUR_APP_ID");

    /**
     * The JVM system property shopping.server (e.g. http://127.0.0.1:8089), when set, replaces the
     * scheme and host of the given URL; unset, the URL stays as given.
     */
    public static String server(String url) {
        String server = System.getProperty("shopping.server");
        // With an http base, indexOf("//") is 5, so the search for '/' starts at index 7, just
        // after the scheme, and finds the slash that ends the host. Everything from there, such as
        // the /v1/kankan_buy/ path of BASE_URL, is appended to the property value.
        return server == null ? url : server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }

}
