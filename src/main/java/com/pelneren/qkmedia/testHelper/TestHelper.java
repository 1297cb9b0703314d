/*
 * Runs a debug screen with nine diagnostic actions and carries out whichever one is tapped. The
 * actions show the phone identifiers and the Wi-Fi MAC, fetch a device id from a gateway, probe
 * outside internet access and resolve the resource host. Others open a file browser, this app's
 * system settings page or a status web page. Network actions run on a plain background thread,
 * which stores its output in a field (deviceId, tryResponse, resIp) and then posts to the UI
 * thread to close the progress dialog and show a dialog or toast. A switch turns three logging
 * flags on or off together.
 */
package com.pelneren.qkmedia.testHelper;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.Toast;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.R;
import com.pelneren.qkmedia.protocol.RequestHelper;
import com.pelneren.qkmedia.util.UtilHelper;
import com.pelneren.util.MyLogger;
import com.pelneren.util.PhoneHelper;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class TestHelper extends Activity implements AdapterView.OnItemClickListener {
    static {
        // Both native libraries load once, when the class is first initialised; if either cannot
        // be found, an UnsatisfiedLinkError stops the class from loading, so the screen cannot
        // open.
        System.loadLibrary("encode");
        System.loadLibrary("encode2");
    }

    ListView mListView;

    /**
     * The list shows these labels in this order, and onItemClick picks its action by the same
     * index, so moving or inserting a label also means moving the matching case.
     */
    String[] items = new String[] { "查看IMSI", "查看IMEI", "查看手机mac地址", "查看设备ID",
            "浏览data文件夹", "检测设备是否能上外网", "查看资源地址内网域名解析", "进入应用管理页面", "查看设备状态", };

    Switch mSwitch;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        switch (position) {
        case 0: {// IMSI
            showDialog("IMSI", PhoneHelper.getIMSI(this));
        }
            break;

        case 1: {// IMEI
            showDialog("IMEI", PhoneHelper.getIMEI(this));
        }
            break;

        case 2: {// Mac address
            WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
            WifiInfo wi = wm.getConnectionInfo();

            // mac stays null when the Wi-Fi manager returns no connection info, and a null or
            // empty value is shown as an empty message instead of failing.
            String mac = null;
            if (wi != null) {
                mac = wi.getMacAddress();
            }

            if (!TextUtils.isEmpty(mac)) {
                // Reformats the address, so a value like "a1:b2:..." is shown as "A1-B2-...".
                mac = mac.replaceAll(":", "-").toUpperCase();
            } else {
                mac = "";
            }

            showDialog("MAC地址", mac);
        }
            break;
        case 3: {// device id
            showProgressDialog("获取设备ID中...");
            // The HTTP call can block for up to its connect and read timeouts, so it runs off the
            // UI thread; the result travels through the deviceId field, written here and read
            // inside the posted runnable.
            new Thread() {
                @Override
                public void run() {
                    deviceId = getDifiId();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // getDifiId returns null both for a non-200 reply and for any
                            // exception, so every failure ends in this toast.
                            if (deviceId == null) {
                                Toast.makeText(TestHelper.this, "获取设备ID失败",
                                        3000).show();
                            } else {
                                showDialog("设备ID", deviceId);
                            }
                        }
                    });
                }
            }.start();
        }
            break;
        case 4: {// data目录
            Intent intent = new Intent(TestHelper.this,
                    FileExploreActivity.class);
            startActivity(intent);
        }
            break;
        case 5: {// 检查是否可以上网
            showProgressDialog("正在检测外网...");
            new Thread() {
                @Override
                public void run() {
                    final boolean ret = tryIntenet();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            if (ret) {
                                // tryResponse is set only on a 200 reply, so after a failed check
                                // the dialog shows the body from an earlier check, or nothing on
                                // the first run.
                                showDialog("检测外网结果", "外网通畅可用！\n" + tryResponse);
                            } else {
                                showDialog("检测外网结果", "外网不可用！\n" + tryResponse);
                            }
                        }
                    });
                }
            }.start();
        }
            break;
        case 6: {// 获取资源地址ip
            showProgressDialog("正在获取ip...");
            new Thread() {
                @Override
                public void run() {
                    // the setting may carry a port after the host name
                    resIp = getInetAddress(Uri.parse("http://" + RequestHelper.DIFI_RES_HOST).getHost());
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            closeProgressDialog();
                            // getInetAddress returns an empty string rather than null when the
                            // host cannot be resolved, so the length test is what catches a failed
                            // lookup.
                            if (resIp != null && resIp.length() != 0) {
                                showDialog("资源地址ip", resIp);
                            } else {
                                Toast.makeText(TestHelper.this, "域名解析失败",
                                        3000).show();
                            }
                        }
                    });
                }
            }.start();
        }
            break;
        case 7: {// 应用管理
            // Opens the system details page for this app's own package.
            Intent localIntent = new Intent(
                    "android.settings.APPLICATION_DETAILS_SETTINGS",
                    Uri.parse("package:" + getPackageName()));
            startActivity(localIntent);
        }
            break;
        case 8: {// 查看设备状态页面
            Intent localIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://172.16.1.1:82/check.php"));
            startActivity(localIntent);
        }
            break;
        default:
            break;
        }
    }

    /**
     * Dismisses and drops the dialog stored by showProgressDialog; when pd is already null the
     * call does nothing, so a repeated call has no effect.
     */
    void closeProgressDialog() {
        if (pd != null) {
            pd.dismiss();
        }
        pd = null;
    }

    String deviceId;

    /**
     * Builds the URL from the meta-data host plus /getmac.php and returns the "deviceid" member of
     * the JSON reply. It allows 10 s to connect and 5 s per read. A missing meta-data bundle or
     * key, a network error, a non-200 status, unparsable JSON or a missing member is caught and
     * gives null.
     */
    public String getDifiId() {
        String result = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams()
                    .setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);

            // The gateway's address is a setting of the manifest, as ClientManager reads the hosts.
            String gateway = getPackageManager().getApplicationInfo(getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("DIFI_GATEWAY_HOST");
            HttpGet httpGet = new HttpGet("http://" + gateway + "/getmac.php");
            HttpResponse response = httpClient.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String originResult = EntityUtils.toString(response.getEntity(),
                        "UTF-8");
                JSONObject json = new JSONObject(originResult);
                result = json.getString("deviceid");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    String tryResponse = "";

    /**
     * Returns true only for a 200 reply whose body passes the year and format check below; any
     * other status or an exception gives false.
     */
    public boolean tryIntenet() {
        boolean result = false;
        try {
            HttpClient httpClient = new DefaultHttpClient();

            httpClient.getParams().setParameter(
                    CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
            httpClient.getParams()
                    .setParameter(CoreConnectionPNames.SO_TIMEOUT, 5000);
            HttpGet httpGet = new HttpGet(RequestHelper.INTENET_TRY_URL);
            HttpResponse response = httpClient.execute(httpGet);

            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                InputStream ins = response.getEntity().getContent();
                ByteArrayOutputStream outs = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                int len = -1;
                // Reads the whole body in 4096-byte chunks; outs.toString then decodes it with the
                // platform default charset.
                while ((len = ins.read(b, 0, b.length)) != -1) {
                    outs.write(b, 0, len);
                }
                String timeStr = outs.toString();

                tryResponse = timeStr;
                // reachable only if the response is a current-year timestamp
                int year = new Date(System.currentTimeMillis()).getYear();
                // Date.getYear counts years from 1900, so adding 1900 gives the four-digit current
                // year that the body must start with; the body must also give a positive value
                // from UtilHelper.timeStringToLong with the pattern yyyy-MM-dd HH:mm:ss.
                if (timeStr.startsWith((year + 1900) + "")
                        && UtilHelper.timeStringToLong(timeStr,
                                "yyyy-MM-dd HH:mm:ss") > 0) {
                    result = true;
                } else {
                    result = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    String resIp;

    // 根据域名返回ip地址
    public static String getInetAddress(final String host) {
        // Stays empty when the lookup throws UnknownHostException, so callers get "" instead of
        // null for a host that cannot be resolved.
        String ipAddr = "";
        try {
            InetAddress address = InetAddress.getByName(host);
            ipAddr = address.getHostAddress();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return ipAddr;
    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_test_helper_view);
        setTitle("测试助手");
        mSwitch = (Switch) findViewById(R.id.switch1);
        // setChecked runs before the listener is attached, so it triggers nothing: the switch
        // starts off on screen while the three static logging flags keep whatever values they
        // already had.
        mSwitch.setChecked(false);
        mSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Each toggle sets the two logger flags and the analytics agent's debug mode to
                // the same value.
                MyLogger.isVisible = isChecked;
                Logger.CFG_OUT = isChecked;
                MobclickAgent.setDebugMode(isChecked);
            }
        });

        mListView = (ListView) findViewById(R.id.database_table_list);

        mListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_1, items));

        mListView.setOnItemClickListener(this);
    }

    /**
     * The negative button has a null listener, so tapping it only dismisses the dialog.
     */
    void showDialog(final String title, final String content) {
        new AlertDialog.Builder(this).setMessage(content).setTitle(title)
                .setNegativeButton("确定", null).create().show();
    }

    ProgressDialog pd;

    void showProgressDialog(final String title) {
        // Overwrites pd, so closeProgressDialog dismisses only the most recently shown progress
        // dialog.
        pd = ProgressDialog.show(this, null, title);
    }
}
