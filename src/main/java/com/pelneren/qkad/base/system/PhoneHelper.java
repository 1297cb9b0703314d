/*
 * Gathers device and network facts: subscriber and device identifiers, connectivity, memory,
 * screen size and density conversions, plus sending SMS text. getIMSI keeps its result in the
 * static mIMSI and persists a ten-digit serial in PropFileCrypt files on internal and external
 * storage. That serial is read back before any new one is made. getIMEI stores the device id
 * through SharedPrefsWrapper and prefers the stored copy on later calls. The remaining methods
 * query Android system services or files on each call.
 */
package com.pelneren.qkad.base.system;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.pelneren.qkad.base.crypt.PropFileCrypt;
import com.pelneren.qkad.base.wrapper.SharedPrefsWrapper;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

public class PhoneHelper {
    /**
     * Five-digit prefix used by getIMSI when the SIM operator code is not usable.
     */
    private static final String DEFUALT_OP = "56099";
    private static final String IMEI_KEY = "imei";
    public static final String PHONE_SIGNAL_STRENGTH = "signal_strength";
    /**
     * Also matches the empty string, so length checks accompany it.
     */
    private static final String REG_NUM_OLNY = "^[0-9]*$";
    private static final String SERIAL_FLAG = "serial_flag";
    private static final String SERIAL_IMSI_FILE = "/sys/imsi.i";
    public static String WIFI = "WIFI";
    public static String MOBILE = "MOBILE";
    public static String OTHER = "OTHER";
    /**
     * Cache shared by every getIMSI call; it is returned directly only while it holds 15 digits.
     */
    private static String mIMSI = null;

    /**
     * Any failure reading the setting is treated as airplane mode off.
     */
    public static boolean isAirPlaneModeOn(Context context) {

        try {
            if (Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                return true;
            }
        } catch (Exception e) {
        }

        return false;
    }

    /**
     * Writes the same serial to the internal file and, when the external storage path is
     * non-empty, to that name under it. Each write's failure is only printed, so one copy may be
     * saved without the other.
     */
    static void saveIMSISerial(Context context, String serialFlag, boolean enableSecure) {
        String in_file = context.getFilesDir() + "/" + SERIAL_IMSI_FILE;
        String ex_file = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean bSaveEx = false;
        if (ex_file != null && ex_file.length() != 0) {
            bSaveEx = true;
            ex_file += SERIAL_IMSI_FILE;
        }

        try {
            PropFileCrypt pfc = new PropFileCrypt(in_file, enableSecure);
            pfc.setProperty(SERIAL_FLAG, serialFlag);
            pfc.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bSaveEx) {
            try {
                PropFileCrypt pfc = new PropFileCrypt(ex_file, enableSecure);
                pfc.setProperty(SERIAL_FLAG, serialFlag);
                pfc.save();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The external copy is preferred; the internal file is read only when the external one gives
     * null or an empty value.
     */
    static String readIMSISerial(Context context, boolean enableSecure) {
        String in_file = context.getFilesDir() + SERIAL_IMSI_FILE;
        String ex_file = Environment.getExternalStorageDirectory().getAbsolutePath();
        String serialFlag = null;
        if (ex_file != null && ex_file.length() != 0) {
            ex_file += SERIAL_IMSI_FILE;
            PropFileCrypt pfc = new PropFileCrypt(ex_file, enableSecure);
            pfc.load();
            serialFlag = pfc.getProperty(SERIAL_FLAG, null);
        }

        if (serialFlag == null || serialFlag.length() == 0) {
            PropFileCrypt pfc = new PropFileCrypt(in_file, enableSecure);
            pfc.load();
            serialFlag = pfc.getProperty(SERIAL_FLAG, null);
        }

        return serialFlag;
    }

    public static String getIMSI(Context conetxt, boolean enableSecure) {
        int saveFlag = 0;
        // A cached 15-digit value skips the system service and file reads entirely.
        if (mIMSI != null && mIMSI.length() == 15 && mIMSI.matches(REG_NUM_OLNY)) {
            return mIMSI;
        }
        TelephonyManager m = (TelephonyManager) conetxt.getSystemService(Context.TELEPHONY_SERVICE);
        mIMSI = m.getSubscriberId();
        // The stored serial is read even when a real subscriber id exists, so it can be compared
        // and refreshed.
        String serialFlag = readIMSISerial(conetxt, enableSecure);
        // With a valid real id, its last ten digits are the serial, saved when none is stored or
        // the stored one differs. For example, 123450123456789 gives the serial 0123456789.
        if (mIMSI != null && mIMSI.length() == 15 && mIMSI.matches(REG_NUM_OLNY)) {
            if (serialFlag == null) {
                saveFlag = 1;
            }
            if (serialFlag != null) {
                String secode = mIMSI.substring(5);
                if (!serialFlag.equals(secode)) {
                    saveFlag = 1;
                }
            }
            if (saveFlag == 1) {
                saveFlag = 0;
                serialFlag = mIMSI.substring(5); // 保存序列号.
                saveIMSISerial(conetxt, serialFlag, enableSecure);
            }
            return mIMSI;
        }
        // Without a valid real id, a stored ten-digit serial is reused. Otherwise a new one comes
        // from Math.random() formatted with ten decimals, minus the leading "0.", so 0.0421356789
        // gives 0421356789. A value that rounds up to 1.0000000000 still yields ten digits.
        if (serialFlag == null || serialFlag.length() != 10 || !serialFlag.matches(REG_NUM_OLNY)) {
            saveFlag = 1;
            serialFlag = String.format(Locale.US, "%.10f", Math.random()).substring(2);
        }
        if (saveFlag == 1) {
            saveFlag = 0;
            saveIMSISerial(conetxt, serialFlag, enableSecure); // 保存序列号.
        }
        // The prefix is the first five digits of the SIM operator code when it has at least five
        // digits, with a leading 460 changed to 560 (46002 gives 56002); otherwise it is
        // DEFUALT_OP. Five plus ten digits make the 15-digit value that later calls return from
        // the cache.
        String sOp = m.getSimOperator();
        if (sOp != null && sOp.length() >= 5 && sOp.matches(REG_NUM_OLNY)) {
            if (sOp.length() > 5) {
                sOp = sOp.substring(0, 5);
            }
            if (sOp.subSequence(0, 3).equals("460")) {
                sOp = "560" + sOp.substring(3);
            }
        }
        else {
            sOp = DEFUALT_OP;
        }
        mIMSI = sOp + serialFlag;
        return mIMSI;
    }

    /**
     * A stored id is returned without querying the device, so it is never refreshed. An empty
     * device id returns null and nothing is saved.
     */
    public static String getIMEI(Context context, boolean enableSecure) {
        String imei = readIMEI(context, enableSecure);
        if (imei == null) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
            if (imei == null || imei.length() == 0) {
                return null;
            }
            saveIMEI(context, imei, enableSecure);
        }
        return imei;
    }

    public static boolean isNetworkOn(Context mContext) {

        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

            return activeNetInfo != null && activeNetInfo.isConnected();
        } catch (Exception e) {
        }
        // 无法获取网络状态时视为网络可用
        return true;
    }

    /**
     * Only the first line of /proc/meminfo is parsed: the text between ':' and 'k' is read as
     * kilobytes and multiplied by 1024, so "MemTotal: 2048 kB" gives 2097152. An I/O failure
     * leaves the result 0.
     */
    public static long getTotalMemory() {
        long totalSize = 0;
        BufferedReader bfReader = null;
        try {
            bfReader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            String line = null;
            String strInfo = null;
            if ((line = bfReader.readLine()) != null) {
                strInfo = line;
            }
            totalSize = Long.parseLong(strInfo.substring(strInfo.indexOf(':') + 1,
                    strInfo.indexOf('k')).trim()) * 1024;
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        } finally {
            if (bfReader != null) {
                try {
                    bfReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return totalSize;
    }

    /**
     * Null inputs return true without sending anything. divideMessage splits long text into parts
     * that are sent one by one with no sent or delivery intents, so true only means no exception
     * was thrown.
     */
    public static boolean sendMessage(String phoneNumber, String message) {
        if (message == null || phoneNumber == null) {
            return true;
        }
        try {

            SmsManager smsMgr = SmsManager.getDefault();
            ArrayList<String> list = smsMgr.divideMessage(message);
            Iterator<String> iter = list.iterator();
            while (iter.hasNext()) {
                smsMgr.sendTextMessage(phoneNumber, null, iter.next(), null, null);
            }
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    // 返回结果是未知、网络、wifi
    public static String getNetWork(Context mContext) {
        // Other network types, and having no active network, both give OTHER; the connection state
        // is not checked.
        String networkType = OTHER;
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = WIFI;
            }
            else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                networkType = MOBILE;
            }
        }

        return networkType;
    }

    public static boolean SIMIsAvailable(Context context) {
        // Only SIM_STATE_READY counts; absent, locked or unknown states give false.
        boolean flag = false;
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm.getSimState() == TelephonyManager.SIM_STATE_READY) {
            flag = true;
        }
        return flag;
    }

    /**
     * Adding 0.5 before truncation rounds positive results to the nearest integer, e.g. 3 dp at
     * density 1.5 gives 4.5 + 0.5 = 5.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dip2px(Context context, int dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static long getAvailableMemory(Context context) {
        // A null context gives 0 instead of failing.
        if (context == null) {
            return 0;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(outInfo);

        return outInfo.availMem;
    }

    public static String getCollctionIMSI(Context context) {
        TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = m.getSubscriberId();
        // Unlike getIMSI, the raw subscriber id is returned with no validation, caching or
        // persistence, and fifteen zeros replace a missing one.
        if (imsi == null || imsi.length() == 0) {
            imsi = "000000000000000";
        }
        return imsi;
    }

    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕高度
        return wm.getDefaultDisplay().getHeight();
    }

    public static String getIMEI(Context context) {
        return getIMEI(context, true);

    }

    public static String getIMSI(Context context) {
        return getIMSI(context, true);
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOSVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static int getSDKCode() {
        return android.os.Build.VERSION.SDK_INT;
    }

    public static String getSubmitUid(Context context) {
        TelephonyManager m = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String imsi = m.getSubscriberId();
        if (imsi == null || imsi.length() == 0) {
            imsi = "000000000000000";
        }
        return imsi;
    }

    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // 获取屏幕宽度
        return wm.getDefaultDisplay().getWidth();
    }

    public static boolean isSDCardAvailable() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static boolean isSimUseful(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimState() == TelephonyManager.SIM_STATE_READY;

    }

    /**
     * An active WiFi network counts even when it is not connected.
     */
    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isNetworkOn, failures are not caught here, and a missing active network gives false.
     */
    public static boolean networkIsAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null ? info.isConnected() : false;

    }

    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 45 px at density 3.0 gives 15 + 0.5 = 15.5, truncated to 15.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * Reads the key that saveIMEI writes under the same preferences name; null when nothing is
     * stored.
     */
    static String readIMEI(Context context, boolean enableSecure) {
        String imei = new SharedPrefsWrapper(context, "game_elsf_imei", Context.MODE_PRIVATE,
                enableSecure).getString(IMEI_KEY, null);
        return imei;
    }

    static void saveIMEI(Context context, String imei, boolean enableSecure) {
        SharedPrefsWrapper sharedPref = new SharedPrefsWrapper(context, "game_elsf_imei",
                Context.MODE_PRIVATE, enableSecure);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(IMEI_KEY, imei);
        // commit writes synchronously; its success result is ignored.
        editor.commit();
    }
}
