/*
 * Reports user actions as analytics events through MobclickAgent. Every public method except
 * intoAdDownloadPage hands a Runnable to ThreadPool. That task writes a Logger info line, fills a
 * HashMap of string attributes, adds a "network" attribute from NetworkManager and sends the map
 * under one of the private event keys. Methods that take a duration call onEventValue so the
 * duration travels as the event's number. All methods share the static context field, and
 * exceptions thrown inside a task are caught and logged, with detail only when
 * RequestHelper.isTestUrl is set, so they never reach the caller.
 */
package com.pelneren.qkmedia.umeng;

import android.content.Context;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.MyPreference;
import com.pelneren.qkmedia.util.ThreadPool;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

public class UmengLog {

    /**
     * Passed to every Logger call together with the fixed "log_umeng_log" string, so all lines
     * from this class can be filtered by either value.
     */
    private static final String TAG = "UmengLog";

    /**
     * Event IDs handed to MobclickAgent, one per method; changing a value makes the analytics side
     * record the action under a different event name, separate from data already collected under
     * the old one.
     */
    private static final String KEY_LOTTERY_CLICK = "lottery_click";
    private static final String KEY_CLICK_VIDEO = "click_video";
    private static final String KEY_PLAY_VIDEO = "play_video";
    private static final String KEY_CLICK_COUPON = "click_coupon";
    private static final String KEY_CLICK_LOGIN = "click_login";
    private static final String KEY_CLICK_MMVIDEO = "click_mmvideo";
    private static final String KEY_PLAY_MMVIDEO = "play_mmvideo";
    /**
     * The value differs from the constant's name; playFoodVideo sends this exact string, so the
     * reported event is "play_cate_video".
     */
    private static final String KEY_PLAY_FOODVIDEO = "play_cate_video";
    private static final String KEY_RECOMMEND_VIDEO_PAUSE = "recommend_video_pause";
    private static final String KEY_RECOMMEND_VIDEO_SHOW = "recommend_video_show";
    private static final String KEY_INTO_TAB = "into_tab";
    private static final String KEY_VIP = "vip_pay";
    private static final String KEY_INTO_MOD = "into_mod";
    private static final String KEY_AD_DOWNLOAD_PAGE = "ad_download_page";
    private static final String KEY_CLICK_SPEED_UP = "click_speed_up";
    /**
     * An event ID like the KEY_ constants despite the missing prefix, sent only by
     * clickAuthButton.
     */
    private static final String CLICK_NET_BUTTON = "net_permission";

    /**
     * Values meant for getVip's way and extra arguments; getVip accepts any string and sends it
     * unchanged, so these are conventions only. VIP_WAY_APP shares "app" with MOD_APP, but they go
     * out under different events and attribute keys, so they are never mixed.
     */
    public static final String VIP_WAY_APP = "app";
    public static final String VIP_WAY_DIRECT = "direct";
    public static final String VIP_EXTRA_DIRECT_NET_OK = "net_ok";
    public static final String VIP_EXTRA_DIRECT_NET_ERROR = "net_error";

    /**
     * Values meant for goIntoMod, which sends its mod argument under the "module" key; nothing
     * here checks that callers pass one of these.
     */
    public static final String MOD_VIDEO = "video";
    public static final String MOD_CAR = "car";
    public static final String MOD_FOOD = "food";
    public static final String MOD_MMVIDEO = "mm_video";
    public static final String MOD_APP = "app";
    public static final String MOD_LOTTERY = "lottery";
    public static final String MOD_CUSTOMER = "customer";
    public static final String MOD_TICKET = "ticket";
    public static final String MOD_NET = "net";
    public static final String MOD_ENTRY_NOTIFY = "notify";
    public static final String MOD_WEBGAME = "webgame";
    public static final String MOD_ENTRY_CLIENT = "client";

    /**
     * goIntoTab sends tab.name() as the "tab" attribute, so renaming a constant changes the
     * reported value, while reordering constants has no effect.
     */
    public enum Tab {
        find,
        main,
        my,
    }

    /**
     * lotteryClick sends place.name() as the "place" attribute, so renaming a constant changes
     * what analytics records for that place.
     */
    public enum LotteryPlace {
        login_button,//登录后的摇奖
        get_point_button, //登陆后点击免费赚积分
        start_lottery_button,//登录前后的立即拉开大转盘
        get_point_by_video, //通过看视频赚积分
        get_point_by_app,//通过装app赚积分
    }

    /**
     * Read once when the class is first loaded and shared by every event call; later changes to
     * what MyApplication.getInstans() returns are not picked up.
     */
    public static Context context = MyApplication.getInstans();

    /**
     * Joins log and each param with commas and appends the line to MyPreference.umeng_log_file,
     * e.g. saveLog("a", "b", "c") writes "a,b,c". An explicit null array writes only log, a null
     * element becomes the text "null", and a null log throws at new String.
     */
    private static void saveLog(String log, String... params) {
        String result = new String(log);
        // The null test covers a caller passing a null array explicitly; a plain call with no
        // extra arguments gives an empty array and the loop does not run.
        for (int i = 0; (params != null) && i < params.length; i++) {
            result += ",";
            result += params[i];
        }
        MyPreference.writeLogInLocal(MyPreference.umeng_log_file, result);
    }

    /**
     * Returns at once; the event is built and sent later on the pool thread. A null place throws
     * at place.name() inside the task, where it is caught, so no event is sent and the caller sees
     * nothing.
     */
    public static void lotteryClick(final LotteryPlace place) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "lotteryClick->click place={}", place.name());
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("place", place.name());
                    // Evaluated when the task runs, not when the method was called, so if the
                    // connection changes in between, the newer state is reported. True gives
                    // "difi", anything else "other".
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_LOTTERY_CLICK, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    // The generic "exception" line is always written; the message and stack trace
                    // are added only when RequestHelper.isTestUrl is true.
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Sends way and extra as given under KEY_VIP; null values go into the HashMap, which accepts
     * them, and what happens next depends on MobclickAgent.
     */
    public static void getVip(final String way, final String extra) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "getVip->way={},extra={}", way, extra);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("way", way);
                    map.put("extra", extra);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_VIP, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Records a tap on an item by id and name under KEY_CLICK_MMVIDEO; both strings are sent
     * unchanged.
     */
    public static void clickMMVideo(final String id, final String name) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickMMVideo->id={} name={} ", id, name);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_CLICK_MMVIDEO, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The int duration becomes the event's numeric value through onEventValue, while exitPosition
     * goes out as the string attribute "exit_time". For example, playMMVideo("7", "n", 30, "12")
     * sends value 30 with video_id "7" and exit_time "12".
     */
    public static void playMMVideo(final String id, final String name, final int duration, final String exitPosition) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "playMMVideo->id={} name={} duration={},exitPosition={}", id, name, duration, exitPosition);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("exit_time", exitPosition);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEventValue(context, KEY_PLAY_MMVIDEO, map, duration);
                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Uses the keys food_id, food_name and exit_place instead of the video_ and exit_time keys of
     * playVideo, so its reports cannot be read with the same attribute names.
     */
    public static void playFoodVideo(final String id, final String name, final int duration, final String exitPosition) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "playFoodVideo->id={} name={} duration={},exitPosition={}", id, name, duration, exitPosition);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("food_id", id);
                    map.put("food_name", name);
                    map.put("exit_place", exitPosition);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEventValue(context, KEY_PLAY_FOODVIDEO, map, duration);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * isVip is passed through as a string; the "1 is vip" note only appears in the log text, and
     * the code does not check or convert the value.
     */
    public static void clickVideo(final String id, final String name, final String isVip, final String from) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickVideo->id={} name={} isVip={}(1 is vip) from={}", id, name, isVip, from);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("isVip", isVip);
                    map.put("from", from);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_CLICK_VIDEO, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same shape as playMMVideo but under KEY_PLAY_VIDEO; duration is the numeric value and
     * exitTime is the "exit_time" string.
     */
    public static void playVideo(final String id, final String name, final int duration, final String exitTime) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "playVideo->id={} name={} duration={},exitTime={}", id, name, duration, exitTime);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("exit_time", exitTime);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEventValue(context, KEY_PLAY_VIDEO, map, duration);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Carries no attributes of its own, only "network", so the event can be split by connection
     * type and nothing else.
     */
    public static void clickCoupon() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickCoupon->");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_CLICK_COUPON, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same attribute set as clickCoupon, under KEY_CLICK_LOGIN.
     */
    public static void clickLogin() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickLogin->");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_CLICK_LOGIN, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Shares its attribute keys with recommendVideoShow; only the event ID tells a pause from a
     * show.
     */
    public static void recommendVideoPause(final String id, final String name, final String isVip) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "recommendVideoPause->click  id={},name={} isVip={}(1 is vip) ", id, name, isVip);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("isVip", isVip);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_RECOMMEND_VIDEO_PAUSE, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Same map as recommendVideoPause, sent under KEY_RECOMMEND_VIDEO_SHOW.
     */
    public static void recommendVideoShow(final String id, final String name, final String isVip) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", " recommendVideoShow->id={},name={} isVip={}(1 is vip)", id, name, isVip);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("video_id", id);
                    map.put("video_name", name);
                    map.put("isVip", isVip);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_RECOMMEND_VIDEO_SHOW, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * A null tab throws at tab.name() inside the task and is caught there, so the event is
     * dropped; entry is sent unchanged.
     */
    public static void goIntoTab(final Tab tab, final String entry) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "goIntoTab->tab={}，entry={}", tab.name(), entry);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("tab", tab.name());
                    map.put("entry", entry);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_INTO_TAB, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * The mod argument is stored under the key "module", not "mod", and entry is sent unchanged.
     * Both are plain strings, so any value, including one outside the MOD_ constants, is reported.
     */
    public static void goIntoMod(final String mod, final String entry) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "goIntoMod->mod={}，entry={}", mod, entry);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("module", mod);
                    map.put("entry", entry);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_INTO_MOD, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });


    }

    /**
     * Unlike the other methods, this runs on the caller's thread with no try block. It sends the
     * event with no attribute map and no "network" value and writes an empty info message, so any
     * exception from MobclickAgent reaches the caller.
     */
    public static void intoAdDownloadPage() {
        Logger.i(TAG, "log_umeng_log", "");
        MobclickAgent.onEvent(context, KEY_AD_DOWNLOAD_PAGE);
    }

    /**
     * Sends the from argument unchanged with the network attribute under KEY_CLICK_SPEED_UP.
     */
    public static void clickSpeedUp(final String from) {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickSpeedUp->click from={}", from);
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("from", from);
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, KEY_CLICK_SPEED_UP, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }

    /**
     * Sends only the network attribute, under the CLICK_NET_BUTTON event ID.
     */
    public static void clickAuthButton() {
        ThreadPool.getInstance().submitTask(new Runnable() {
            @Override
            public void run() {
                try {
                    Logger.i(TAG, "log_umeng_log", "clickAuthButton->click net_permission");
                    HashMap<String, String> map = new HashMap<String, String>();
                    map.put("network", NetworkManager.getInstance().isConnectedDifi() ? "difi" : "other");
                    MobclickAgent.onEvent(context, CLICK_NET_BUTTON, map);

                } catch (Exception e) {
                    Logger.e(TAG, "log_umeng_log", "exception");
                    if (RequestHelper.isTestUrl) {
                        if (e != null) {
                            Logger.e(TAG, "log_umeng_log", "exception=e={}", e.getMessage());
                            e.printStackTrace();
                        }
                    }
                }
            }
        });

    }
}
