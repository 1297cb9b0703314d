/*
 * Builds the HTTP addresses the client uses. Hosts are read from ClientManager once, when the
 * class initializes, and the URL constants built from them are concatenated at that moment, so
 * later reassigning DIFI_HOST or DIFI_RES_HOST does not update the derived strings. Resource lists
 * live under a plain base, a CDN base and a port-3180 base. transformAbsoluteUrl picks one of
 * these by test mode, network state and the isDistribute flag, while transformToDifiUrl prefixes a
 * path with the main host.
 */
package com.pelneren.qkmedia.protocol;

import android.text.TextUtils;

import com.pelneren.qkmedia.system.ClientManager;
import com.pelneren.qkmedia.system.NetworkManager;

public class RequestHelper {
    static final String HTTP_PRE = "http://";

    /**
     * Read before any URL below, and ProtocolConsts.CDN_HOST_NAME also depends on it; as a Boolean
     * it is unboxed wherever it is tested.
     */
    public static Boolean isTestUrl = ClientManager.getInstance().getIsTestUrl();

    public static String DIFI_HOST = ClientManager.getInstance().getDifiHost();

    /**
     * Both endpoints resolve to the same invoke path on DIFI_HOST.
     */
    public static String SERVER_PASSPORT = "http://" + DIFI_HOST + "/sailfish/invoke";
    public static String SERVER_COURSER = "http://" + DIFI_HOST + "/sailfish/invoke";

    public static String DIFI_RES_HOST = ClientManager.getInstance().getDifiResHost();
    public static String DIFI_RES_CDN_HOST = ClientManager.getInstance().getDifiResCDNHost();
    public static String DIFI_RES3180_HOST = DIFI_RES_HOST + ":3180";
    public static final String DIFI_RES_BASE = "http://" + DIFI_RES_HOST + "/";
    public static final String DIFI_RES_CDN_BASE = "http://" + DIFI_RES_CDN_HOST + "/";
    public static String DIFI_RES3180_BASE = "http://" + DIFI_RES3180_HOST + "/";

    public static final String DIFI_RES_VIDEO_LIST = DIFI_RES_BASE + "qkmedia/videos/v2.su2db";
    public static final String DIFI_RES3180_VIDEO_LIST = DIFI_RES3180_BASE + "qkmedia/videos/v2.su2db";
    public static final String DIFI_RES_VIDEO_PREVIRW = DIFI_RES_BASE + "qkmedia/videos/preview/";
    public static final String DIFI_RES_APP = DIFI_RES_BASE + "qkmedia/games";
    public static final String DIFI_RES_APP_LIST = DIFI_RES_BASE + "qkmedia/games/v2.su2db";
    public static final String DIFI_RES_TASK = DIFI_RES_BASE + "qkmedia/tasks";
    public static final String DIFI_RES_TASK_LIST = DIFI_RES_BASE + "qkmedia/tasks/v1.su2db";
    public static final String DIFI_RES_NOTICE = DIFI_RES_BASE + "qkmedia/notices/v1.su2db";
    public static final String DIFI_RES_VIDEO_AD_LIST = DIFI_RES_BASE + "qkmedia/ad/v3.su2db";
    public static final String DIFI_RES_3180VIDEO_AD_LIST = DIFI_RES3180_BASE + "qkmedia/ad/v3.su2db";
    public static final String DIFI_RES_DB_INTERNET_NAVIGATION = DIFI_RES_BASE + "qkmedia/navs/v1.su2db";
    public static final String DIFI_RES_WEB_GAME_LIST = DIFI_RES_BASE + "qkmedia/game/v1.su2db";
    public static final String DIFI_RES_WEB_LIVE_LIST = DIFI_RES_BASE + "qkmedia/live/v1.su2db";
    public static final String DIFI_RES_3180_WEB_LIVE_LIST = DIFI_RES3180_BASE + "qkmedia/live/v1.su2db";
    /**
     * Unlike the other list files, this one sits under DIFI_HOST rather than the resource base.
     */
    public static final String DIFI_RES_LOTTERY = "http://" + DIFI_HOST + "/lottery/v1.su2db";
    public static final String DIFI_RES_3180LOTTERY = DIFI_RES3180_BASE + "qkmedia/lottery/v1.su2db";
    public static final String RES_FOOD_URL = DIFI_RES_BASE + "qkmedia/shop/v1.su2db";
    public static final String RES_FOOD_URL_3180 = DIFI_RES3180_BASE + "qkmedia/shop/v1.su2db";

    public static final String GET_VIDEO_FILES = DIFI_RES_BASE + "portal/getRes.php?action=videos";
    public static final String GET_AD_FILES = DIFI_RES_BASE + "portal/getRes.php?action=ad";
    public static final String GET_GAME_FILES = DIFI_RES_BASE + "portal/getRes.php?action=games";
    public static final String GET_MMVIDEO_FILES = DIFI_RES_BASE + "portal/getRes.php?action=mm";
    public static final String GET_FOOD_FILES = DIFI_RES_BASE + "portal/getRes.php?action=dianping";
	public static final String GET_SHOP_FILES = DIFI_RES_BASE + "portal/getRes.php?action=o2o";
    public static final String DIFI_GET_DIFI_ID = DIFI_RES_BASE + "portal/getRes.php?action=mac";
    public static final String DIFI_CLIENT_VERSION_CHECK = DIFI_RES_BASE + "qkmedia/client/ver.txt";
    public static final String FIND_URL = DIFI_RES_BASE + "portal/ui/o2o/find.html";
    public static final String FIND_URL_3180 = DIFI_RES3180_BASE +  "portal/ui/o2o/find.html";
    public static final String INTENET_TRY_URL = "http://" + DIFI_HOST + "/ping.php";
    public static final String SHOP_INFO = DIFI_RES_BASE + "portal/ui/o2o/detail_ard.html?shop_id=";
    public static final String SHARE_SHOP_INFO = DIFI_RES_BASE + "portal/ui/o2o/detail.html?shop_id=";
    public static final String SHOP_INFO_3180 = DIFI_RES3180_BASE + "portal/ui/o2o/detail_ard.html?shop_id=";
    public static final String BUS_QUERY_PAGE = "http://touch.trip8080.com";

	/**
	 * Three endpoints on one external API host, fixed and independent of test mode.
	 */
	public static final String GET_ALL_START_CITYS = "http://api.12308.com/partner/baseData/allStartCitys";
	public static final String GET_DESTINATION_CITYS = "http://api.12308.com/partner/baseData/endCitysByStartCity";
	public static final String GET_TRAIN = "http://api.12308.com/partner/schedule/schedules";
    /**
     * In test mode, on the difi network it uses the CDN or plain base as isDistribute says, and
     * off that network the 3180 base; outside test mode the network is not checked.
     */
    public static String transformAbsoluteUrl(String url, boolean isDistribute) {
        String ABSOLUTE_URL = null;
        if (isTestUrl) {
            if (NetworkManager.getInstance().isConnectedDifi()) {
                ABSOLUTE_URL = isDistribute ? RequestHelper.DIFI_RES_CDN_BASE : RequestHelper.DIFI_RES_BASE;
            } else {
                ABSOLUTE_URL = RequestHelper.DIFI_RES3180_BASE;
            }
        } else {
            ABSOLUTE_URL = isDistribute ? RequestHelper.DIFI_RES_CDN_BASE : RequestHelper.DIFI_RES_BASE;
        }

        // Adds exactly one slash before "qkmedia", whether or not the base already ends in one.
        ABSOLUTE_URL = ABSOLUTE_URL.endsWith("/") ? ABSOLUTE_URL + "qkmedia" : ABSOLUTE_URL + "/qkmedia";

        if (!TextUtils.isEmpty(url)) {
            ABSOLUTE_URL = url.startsWith("/") ? ABSOLUTE_URL + url : ABSOLUTE_URL + "/" + url;
        }

        return ABSOLUTE_URL;
    }

    public static String transformToDifiUrl(String webUrl) {
        String difiUrl = "http://" + RequestHelper.DIFI_HOST;
        if (!TextUtils.isEmpty(webUrl)) {
            difiUrl = webUrl.startsWith("/") ? difiUrl + webUrl : difiUrl + "/" + webUrl;
        }
        return difiUrl;
    }
}
