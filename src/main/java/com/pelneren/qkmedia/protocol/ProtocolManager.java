/*
 * Routes the app's server calls through one lazily created instance. Most public methods use a
 * binary request/response protocol over a shared UDP connection, while the ticket, device-id and
 * resource-list methods make HTTP GET calls and decode JSON. Each UDP method first calls
 * initServer, which gets server info from ServerManager and, through openProtocol, either reuses
 * the open UdpProtocol or replaces it. Only then is a request built, sent synchronously, its
 * header bytes marked with the repeat flag and the reply parsed into the matching response class.
 * Ticket queries all go through ticketRequset, which signs the parameter map and decodes with
 * Gson, and the start-city JSON is cached in preferences for getTicketCityWithTime.
 */
package com.pelneren.qkmedia.protocol;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.MyApplication;
import com.pelneren.qkmedia.data.Consts;
import com.pelneren.qkmedia.data.TicketCityResult;
import com.pelneren.qkmedia.data.TicketDestinationResult;
import com.pelneren.qkmedia.data.TicketResult;
import com.pelneren.qkmedia.data.TicketTrainResult;
import com.pelneren.qkmedia.protocol.request.BaseRequest;
import com.pelneren.qkmedia.protocol.request.PhoneInfo;
import com.pelneren.qkmedia.protocol.request.RequestAccount;
import com.pelneren.qkmedia.protocol.request.RequestAppStatus;
import com.pelneren.qkmedia.protocol.request.RequestBuy;
import com.pelneren.qkmedia.protocol.request.RequestCheckIn;
import com.pelneren.qkmedia.protocol.request.RequestCommitBuy;
import com.pelneren.qkmedia.protocol.request.RequestHeartbeat;
import com.pelneren.qkmedia.protocol.request.RequestLatestLottery;
import com.pelneren.qkmedia.protocol.request.RequestLine;
import com.pelneren.qkmedia.protocol.request.RequestLogin;
import com.pelneren.qkmedia.protocol.request.RequestLottery;
import com.pelneren.qkmedia.protocol.request.RequestLotteryHistory;
import com.pelneren.qkmedia.protocol.request.RequestModifyAppStatus;
import com.pelneren.qkmedia.protocol.request.RequestNetPermission;
import com.pelneren.qkmedia.protocol.request.RequestNetSignal;
import com.pelneren.qkmedia.protocol.request.RequestNetSpeedup;
import com.pelneren.qkmedia.protocol.request.RequestNetworkingTemp;
import com.pelneren.qkmedia.protocol.request.RequestOpenNet;
import com.pelneren.qkmedia.protocol.request.RequestPortalAccount;
import com.pelneren.qkmedia.protocol.request.RequestQueryMyCoupon;
import com.pelneren.qkmedia.protocol.request.RequestShare;
import com.pelneren.qkmedia.protocol.request.RequestSyncNetState;
import com.pelneren.qkmedia.protocol.request.RequestVCode;
import com.pelneren.qkmedia.protocol.request.RequestVipQuery;
import com.pelneren.qkmedia.protocol.request.RequestWatchVideo;
import com.pelneren.qkmedia.protocol.request.VCodeType;
import com.pelneren.qkmedia.protocol.response.ProtocolServer;
import com.pelneren.qkmedia.protocol.response.ResponseAppStatus;
import com.pelneren.qkmedia.protocol.response.ResponseBuy;
import com.pelneren.qkmedia.protocol.response.ResponseCheckin;
import com.pelneren.qkmedia.protocol.response.ResponseHeartbeat;
import com.pelneren.qkmedia.protocol.response.ResponseLatestLotteryList;
import com.pelneren.qkmedia.protocol.response.ResponseLine;
import com.pelneren.qkmedia.protocol.response.ResponseLogin;
import com.pelneren.qkmedia.protocol.response.ResponseLogout;
import com.pelneren.qkmedia.protocol.response.ResponseLottery;
import com.pelneren.qkmedia.protocol.response.ResponseLotteryHistory;
import com.pelneren.qkmedia.protocol.response.ResponseModifyAppStatus;
import com.pelneren.qkmedia.protocol.response.ResponseNetSignal;
import com.pelneren.qkmedia.protocol.response.ResponseNetworkingTemp;
import com.pelneren.qkmedia.protocol.response.ResponsePortalAccount;
import com.pelneren.qkmedia.protocol.response.ResponseQueryMyCoupon;
import com.pelneren.qkmedia.protocol.response.ResponseServerInfo;
import com.pelneren.qkmedia.protocol.response.ResponseShare;
import com.pelneren.qkmedia.protocol.response.ResponseSyncNetState;
import com.pelneren.qkmedia.protocol.response.ResponseVCode;
import com.pelneren.qkmedia.protocol.response.ResponseWatchVideo;
import com.pelneren.qkmedia.util.HttpUtils;
import com.pelneren.qkmedia.util.MyPreference;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the state shared by every call: the UDP channel, the HTTP client, the Gson instance and
 * the application context. Callers get the object through getInstance because the constructor is
 * private.
 */
public final class ProtocolManager {
	final String TAG = ProtocolManager.class.getSimpleName();
	/**
	 * The one long-lived UDP channel. openProtocol creates, replaces or clears it. Every UDP
	 * request method except requestPortalAccount sends through it, and cancel works on it.
	 */
	private UdpProtocol mUdpProtocol;
	private static ProtocolManager instance = null;
	/**
	 * Configured with its timeouts in the constructor and shared by getDifiId, getResourceFiles
	 * and execute.
	 */
	HttpClient httpClient;
	ServerManager serverManager = null;
	/**
	 * Replaced by a freshly built Gson in getTicketCityWithTime and ticketRequset before each
	 * ticket parse.
	 */
	Gson gson = new Gson();
	/**
	 * The application object, taken in the constructor. It is passed to MyPreference for the
	 * ticket cache and to the ProtocolServer callback set on each new socket.
	 */
	Context context = null;
	
	/**
	 * Put into the parameter map of every ticket query before the signature is computed, so it is
	 * part of what gets signed.
	 */
	public static final String MERCHANTID = "YOUR_MERCHANT_ID";
	public static final String KEY = "YOUR_TICKET_KEY";
	/**
	 * Charset used to turn HTTP response entities into strings.
	 */
	public static final String DEFAULT_CHARSET = "UTF-8";
	
	public static ProtocolManager getInstance()
	{
		// The first call builds the object; later calls return the same field. The constructor
		// needs MyApplication.getInstans() to already return the application.
		if (instance == null) {
            synchronized (ProtocolManager.class) {
            	instance = new ProtocolManager();
            }
        }
        return instance;
	}
	/************************
	 * 得到站点信息以及时间戳
	 * 没有 、过期，从网络拿
	 * @return
	 * @throws Exception
	 */
	public TicketCityResult getTicketCityWithTime() throws Exception {
		// MyPreference hands back an Intent used only as a holder for two extras: the cached JSON
		// and the time it was stored.
		Intent intent = MyPreference.getTicketJson(context);
		// A missing "time" extra reads as -2; -1 is treated the same way below, so both values
		// force a network fetch.
		Long time = intent.getLongExtra("time", -2l);
		// Uses the cache only when a real time is stored and now minus that time is below 604800.
		// For example, a time stored 1000 ms ago gives 1000 < 604800, so the cached JSON is tried.
		if (time != -1 && time != -2 && (System.currentTimeMillis() - time) < 604800L) {
			// 不过期，且有数据
			String result = intent.getStringExtra("json");
			if (!TextUtils.isEmpty(result)) {
				// The field is rebuilt with a default GsonBuilder before decoding the cached
				// string.
				gson = new GsonBuilder().create();
				try {
					// A parse failure is only logged, and control falls through to the network
					// fetch below instead of throwing.
					return gson.fromJson(result, TicketCityResult.class);
				} catch (Exception e) {
					Logger.e(TAG, "log_protocol", "gson ERROR e={}", e.getMessage());
					e.printStackTrace();
				}
			}
		}
		// Reached when the cache is missing, expired, empty or unparsable. The network path also
		// refreshes the cache on success.
		return getTicketCity();
	}
	
	/************************
	 * 得到所有站点信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public TicketCityResult getTicketCity() throws Exception {
		Logger.d(TAG, "log_protocol", "");
		TicketCityResult result = null;
		try {
			// The map starts empty, so the query carries only merchantId and the sign computed
			// from it.
			result = ticketRequset(TicketCityResult.class, new HashMap<String, String>());
		} catch (Exception e) {
			Logger.e(
					TAG,
					"log_protocol",
					"exception e={}",
					e.getMessage());
			// Exceptions are logged and rethrown. A body that Gson cannot parse does not throw,
			// because ticketRequset returns null instead.
			throw e;
		}
		// A null result is logged as null rather than dereferenced.
		Logger.d(TAG, "log_protocol", "receive ={}",
				result == null ? null : result.toString());
		return result;
	}
	
	/**
	 * Shared path for all ticket queries: picks the endpoint from the result class, adds
	 * merchantId, signs the map, sends a blocking GET and decodes the body into the requested
	 * class. It returns null when decoding throws. The caller's map is modified in place and gains
	 * the merchantId and sign entries.
	 */
	private <T extends TicketResult> T ticketRequset(Class<T> cla, Map<String, String> maps) {
		Logger.i(TAG, "log_protocol", "clazz ={}", cla.getName());
		// Stays empty when the class matches none of the three known result types, so the URL is
		// then built from an empty base.
		String action = "";
		if (cla.getName() == TicketCityResult.class.getName()) {
			action = "http://api.12308.com/partner/baseData/allStartCitys";
		} else if (cla.getName() == TicketDestinationResult.class.getName()) {
			action = "http://api.12308.com/partner/baseData/endCitysByStartCity";
		} else if (cla.getName() == TicketTrainResult.class.getName()) {
			action = "http://api.12308.com/partner/schedule/schedules";
		}
		// merchantId must be in the map before getTicketSign runs so the signature covers it. The
		// sign entry is added only afterwards, so it is not signed itself.
		maps.put("merchantId", MERCHANTID);
		String sign = HttpUtils.getTicketSign(maps);
		maps.put("sign", sign);
		// Every map entry, including sign, becomes a query parameter appended to the endpoint.
		String url = HttpUtils.getQueryString(action, maps);
		// Blocking GET. The caller's thread waits for the body.
		String ret = HttpUtils.DoGetRequest(url);
		gson = new GsonBuilder().create();
		T result = null;
		try {
			result = gson.fromJson(ret, cla);
			// Only the start-city response is written to preferences, and only after fromJson
			// returned without throwing. That raw string is what getTicketCityWithTime reads back.
			if (cla.getName() == TicketCityResult.class.getName()) {
				MyPreference.saveTicketJson(context, ret);
			}
		} catch (Exception e) {
			// A parse error is swallowed here, so callers see a null result rather than an
			// exception.
			Logger.e(TAG, "log_protocol", "gson ERROR e={}", e.getMessage());
			e.printStackTrace();
		}

		return result;
	}
	
	/**
	 * 初始化服务器信息，并开启protocol
	 * 
	 * @throws Exception
	 *             打开出错 ，抛出异常
	 */
	private boolean initServer() throws Exception {
		// Must succeed before any UDP send. It returns the result of openProtocol, so false means
		// the socket could not be opened, and a missing or failed server lookup becomes an
		// exception.
		try {
			// ServerManager supplies the address and port to use, plus an error field.
			ResponseServerInfo serverInfo = serverManager.getServerInfo();
			if (null == serverInfo) {
				// With no server info, ServerManager's resetServerInfo is called and the call
				// fails with REQUEST_ERROR_NO_SERVER.
				serverManager.resetServerInfo();
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_NO_SERVER);
			} else if (serverInfo.error != 0) {
				throw new ProtocolErrorCodeException(serverInfo.error);
			} else {
				// Callers treat a false return by logging and returning null instead of throwing.
				return openProtocol(serverInfo);
			}

		} catch (ProtocolException e) {
			// ProtocolException gets a stack trace printed before being rethrown. All other
			// exceptions pass through unchanged.
			if (e != null)
				e.printStackTrace();
			throw e;
		} catch (Exception e) {
			throw e;
		}

	}
	
	/**
	 * 初始化socket
	 * 
	 * @return true:初始化成功， false初始化失败
	 */
	private boolean openProtocol(ResponseServerInfo serverInfo) {
		// Keeps the existing channel when it already points at the requested address, and
		// otherwise closes it and opens a new one. Returns true only when a usable socket is left
		// in mUdpProtocol.
		if (null == serverInfo) {
			Logger.e(TAG, "log_udp", "openProtocol->服务器地址不存在");
			return false;
		}
		boolean isSuccess = false;
		if (null != mUdpProtocol) {

			// Same IP string and port means the open socket is reused, and nothing is reopened.
			if (mUdpProtocol.getRemoteIP().equals(serverInfo.serverIpStr)
					&& mUdpProtocol.getRemotePort() == serverInfo.serverPort) {
				Logger.d(TAG, "log_protocol",
						"serverInfo.ip={} port={}", serverInfo.serverIpStr,
						serverInfo.serverPort);
				return true;
			} else {
				Logger.e(TAG, "log_udp",
						"已经打开了,但服务器地址有变动，须关闭后重新打开");
				// The old socket is closed and the field cleared before a socket for the new
				// address is created.
				mUdpProtocol.close();
				mUdpProtocol = null;
			}
		}

		Logger.d(TAG, "log_protocol",
				"协议udp ip=" + serverInfo.serverIpStr + " prot="
						+ serverInfo.serverPort);
		// The third constructor argument is passed as 0, as it is in requestPortalAccount.
		mUdpProtocol = new UdpProtocol(
				serverInfo.serverIpStr, serverInfo.serverPort, 0);
		isSuccess = mUdpProtocol.open();
		// The server-request callback is attached right after open. On failure this socket is
		// closed and discarded just below.
		mUdpProtocol.setServerRequestCb(new ProtocolServer(context));
		if (!isSuccess) {
			Logger.e(TAG, "log_udp", "socket打开失败");
			// Clearing the field on failure means the next initServer call will try to open a
			// fresh socket instead of reusing a broken one.
			mUdpProtocol.close();
			mUdpProtocol = null;
		}
		return isSuccess;
	}
	
	/**
	 * 发送注册请求
	 * 
	 * @param ssessidData
	 * @return
	 * @throws Exception
	 */
	public ResponseLogin account(byte[] ssessidData) throws Exception {
		// Sends the RequestAccount built from the session id and parses the reply as a
		// ResponseLogin. It returns null without sending when initServer returns false.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseLogin responseLogin = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestAccount request = new RequestAccount(ssessidData);
			// The request body is kept so its header can be updated once the send returns.
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			// Blocks until a reply arrives or sendDataSync gives up; null means no usable reply.
			byte[] responseData = mUdpProtocol.sendDataSync(request);

			// The repeat flag is set in the request header bytes only after the send has returned.
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				// A missing reply becomes a ProtocolException with REQUEST_ERROR_DATA_ERROR rather
				// than a null result.
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogin = new ResponseLogin(responseData);
				// parse must run before the response's fields are read or logged.
				responseLogin.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogin.toString());
			}
		}

		return responseLogin;
	}
	
	/**
	 * 取消请求
	 * 
	 * @param request
	 * @return
	 */
	public void cancel(BaseRequest request) {
		// Does nothing when no UDP channel is open.
		if (null != mUdpProtocol) {
			byte[] ssseqData = request.getBody();
			// The command, sub-command and sequence number are read back from the request's own
			// header bytes to identify which pending send to cancel.
			mUdpProtocol.cancelRequest(ProtocolHead.getCmdFromData(ssseqData),
					ProtocolHead.getSubCmdFromData(ssseqData),
					ProtocolHead.getSceqFromData(ssseqData));
		}
	}
	
	/**
	 * 发送 签到
	 * 
	 * @param ssidData
	 * @param platForm
	 * @return
	 * @throws Exception
	 */
	public ResponseCheckin checkIn(byte[] ssidData, int platForm)
			throws Exception {

		// Check-in: same flow as account, with the session id and platform value passed to
		// RequestCheckIn, and the reply parsed as ResponseCheckin.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseCheckin responseLogin = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestCheckIn request = new RequestCheckIn(ssidData, platForm);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogin = new ResponseCheckin(responseData);
				responseLogin.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogin.toString());
			}
		}

		return responseLogin;
	}
	
	/**
	 * 发送购买请求
	 * 
	 * @param sessid
	 * @param pid
	 * @param payId
	 * @return
	 * @throws Exception
	 */
	public ResponseBuy commitPurchase(byte[] sessid, int pid, byte payId)
			throws Exception {

		// Sends RequestCommitBuy with the session id, pid and payment id. The reply is parsed as
		// ResponseBuy, the same response type used by purchase and queryVip.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseBuy responseBuy = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestCommitBuy request = new RequestCommitBuy(sessid, pid, payId);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseBuy = new ResponseBuy(responseData);
				responseBuy.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseBuy.toString());
			}
		}

		return responseBuy;
	}
	
	/**
	 * 发送查询应用状态请求
	 * 
	 * @param sessid
	 * @param appId
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public ResponseAppStatus getAppStatus(byte[] sessid, long appId, long pid)
			throws Exception {

		// Queries one app's status by session id, app id and pid. It returns null if the socket
		// could not be opened, and throws if no reply arrives.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseAppStatus responseAppStatus = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestAppStatus request = new RequestAppStatus(sessid, appId, pid);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseAppStatus = new ResponseAppStatus(responseData);
				responseAppStatus.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseAppStatus.toString());
			}
		}

		return responseAppStatus;
	}
	
	/**
	 * 获取difi_id
	 * 
	 * @return
	 * @throws Exception
	 */
	public String getDifiId(String url) throws Exception {
		// Runs over HTTP rather than UDP and does not call initServer.
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		// Any status other than 200 throws ServerRulesException before the body is read.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new ServerRulesException("请求服务器错误");
		}

		JSONObject jsonObject = new JSONObject(EntityUtils.toString(
				response.getEntity(), DEFAULT_CHARSET));
		// org.json's getString throws if the "deviceid" key is absent, so a body without it fails
		// instead of returning null.
		return jsonObject.getString("deviceid");
	}
	
	/**
	 * 没有http://或https://前缀的url补上http://
	 */
	public static String getValideUrl(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
		} else {
			url = "http://" + url;
		}
		return url;
	}
	
	/** 获取资源列表 */
	public ArrayList<String> getResourceFiles(String url)
			throws Exception {

		// Performs an HTTP GET and expects a JSON object whose "filelist" array holds strings,
		// returned in array order.
		Logger.d(TAG, "log_protocol", "getResourceFiles->begin,url={}", url);
		ArrayList<String> list = new ArrayList<String>();
		HttpGet request = new HttpGet(url);
		HttpResponse response = httpClient.execute(request);
		// A non-200 status throws before parsing, so an error page is never treated as a file
		// list.
		if (response.getStatusLine().getStatusCode() != 200) {
			throw new ServerRulesException("请求服务器错误");
		}

		String ret = EntityUtils
				.toString(response.getEntity(), DEFAULT_CHARSET);
		Logger.d(TAG, "log_protocol", "getResourceFiles->receive={},url={},", ret, url);
		JSONObject jsonObject = new JSONObject(ret);
		// getJSONArray throws when "filelist" is missing. An empty array yields an empty list.
		JSONArray jsonArray = jsonObject.getJSONArray("filelist");
		for (int i = 0; i < jsonArray.length(); i++) {
			// Each element is cast to String, so a non-string entry raises ClassCastException.
			list.add((String) jsonArray.get(i));
		}
		return list;
	}
	
	/**
	 * 得到目的城市信息
	 * 
	 * @param startCityName
	 *            起始地城市名
	 * @return
	 * @throws Exception
	 */
	public TicketDestinationResult getTicketDestination(String startCityName)
			throws Exception {
		// The start city name is the only caller-supplied parameter. ticketRequset adds merchantId
		// and sign, and the result is not cached.
		Map<String, String> maps = new HashMap<String, String>();
		maps.put("startCityName", startCityName);
		Logger.d(TAG, "log_protocol", "begin startCityname={}",
				startCityName);
		TicketDestinationResult result = null;
		try {
			// Null comes back when the body could not be decoded. Exceptions from the request are
			// logged and rethrown below.
			result = ticketRequset(TicketDestinationResult.class, maps);
		} catch (Exception e) {
			Logger.e(
					TAG,
					"log_protocol",
					"exception e={}",
					e.getMessage());
			throw e;
		}
		Logger.d(TAG, "log_protocol", "receive ={}",
				result == null ? null : result.toString());
		return result;
	}
	
	/**
	 * 查询车票
	 * 
	 * @return
	 */
	public TicketTrainResult getTicketTrain(String startCityName,
			String startStationName, String lastPlaceName, String startTimeDate) {

		// Unlike the other ticket methods, this one declares no checked exception and does not
		// catch, so any runtime failure from ticketRequset reaches the caller.
		Map<String, String> maps = new HashMap<String, String>();
		Logger.i(TAG, "log_protocol",
				"startCityname={},startStationName={},lastPlaceName={},startTimeDate={}",
				startCityName,startStationName,lastPlaceName,startTimeDate);
		// The start city and date are always sent, even when empty. The station and destination
		// names are added only when non-empty, so an empty value is left out of both the query and
		// the signature.
		maps.put("startCityName", startCityName);
		if (!TextUtils.isEmpty(startStationName)) {
			maps.put("startStationName", startStationName);
		}
		if (!TextUtils.isEmpty(lastPlaceName)) {
			maps.put("lastPlaceName", lastPlaceName);
		}
		maps.put("startTimeDate", startTimeDate);
		// The result is null when Gson could not decode the reply.
		TicketTrainResult result = ticketRequset(TicketTrainResult.class, maps);
		Logger.d(TAG, "log_protocol", "receive={}", result);
		return result;
	}
	
	/***
	 * 获取验证码
	 * 
	 * @param phone
	 * @return true 发送成功 false发送失败
	 * @throws Exception
	 */
	public ResponseVCode getVcode(String phone, VCodeType type)
			throws Exception {
		// Asks the server for a verification code for the phone number, with the VCodeType
		// choosing the kind. The reply is parsed as ResponseVCode.
		Logger.d(TAG, "log_protocol", "begin");
		ResponseVCode responseVCode = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestVCode request = new RequestVCode(phone, type);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseVCode = new ResponseVCode(responseData);
				responseVCode.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseVCode.toString());
			}
		}
		return responseVCode;
	}
	
	/**
	 * 发送心跳
	 * 
	 * @param ssidData
	 * @param mylatitude
	 * @param mylongitude
	 * @return
	 * @throws Exception
	 */
	public ResponseHeartbeat heartBeat(byte[] ssidData, float mylatitude,
			float mylongitude) throws Exception {

		// Heartbeat: the same UDP flow as the other requests, but it logs under the heartbeat tag
		// from Consts. It carries the session id and a float latitude and longitude.
		Logger.v(TAG,Consts.LOG_HEARTBEAT, "begin");

		ResponseHeartbeat responseHeartbeat = null;
		if (!initServer()) {
			Logger.e(TAG, Consts.LOG_HEARTBEAT, "error:initServer return false");
		} else {

			RequestHeartbeat request = new RequestHeartbeat(ssidData,
					mylatitude, mylongitude);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, Consts.LOG_HEARTBEAT, "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseHeartbeat = new ResponseHeartbeat(responseData);
				responseHeartbeat.parse();
				Logger.i(TAG, Consts.LOG_HEARTBEAT, "receive={}",
						responseHeartbeat.toString());
			}
		}

		return responseHeartbeat;
	}
	
	/**
	 * 匿名登陆
	 * 
	 * @param nfc
	 *            1-绑手机
	 * @param multi
	 *            0-不允许多机登陆
	 * @return
	 * @throws Exception
	 */
	public ResponseLogin loginAnonymous(int nfc, int multi, PhoneInfo phoneInfo)
			throws Exception {
		// Anonymous login: RequestLogin is built from only nfc, multi and the phone info, and the
		// reply is a ResponseLogin.
		Logger.d(TAG, "log_protocol", "begin");
		ResponseLogin responseLogin = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {
			RequestLogin request = new RequestLogin(nfc, multi, phoneInfo);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogin = new ResponseLogin(responseData);
				responseLogin.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogin.toString());
			}
		}

		return responseLogin;
	}
	
	/**
	 * 通过会话id登陆
	 * 
	 * @param type
	 *            1-匿名
	 * @param sessid
	 *            ,
	 * @param nfc
	 *            0-绑手机
	 * @param multi
	 *            0-不允许多机登陆
	 * @return
	 * @throws Exception
	 */
	public ResponseLogin loginSession(int type, byte[] sessid, int nfc,
			int multi, PhoneInfo phoneInfo) throws Exception {
		// Session login uses the RequestLogin overload that takes the type, session id, nfc, multi
		// and phone info. The reply is parsed exactly as in the anonymous login.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseLogin responseLogin = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {
			RequestLogin request = new RequestLogin(type, sessid, nfc, multi,
					phoneInfo);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogin = new ResponseLogin(responseData);
				responseLogin.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogin.toString());
			}
		}

		return responseLogin;
	}
	
	/**
	 * 登陆
	 * 
	 * @param user
	 * @param pwd
	 * @param type
	 * @param verifyType
	 * @return
	 * @throws Exception
	 */
	public ResponseLogin loginVCode(String user, String pwd, int type,
			int verifyType, PhoneInfo phoneInfo) throws Exception {
		// Credential login uses the RequestLogin overload that takes the user, pwd, type,
		// verifyType and phone info. The three login methods differ only in which constructor
		// builds the request.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseLogin responseLogin = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {
			RequestLogin request = new RequestLogin(user, pwd, type, verifyType, phoneInfo);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogin = new ResponseLogin(responseData);
				responseLogin.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogin.toString());
			}
		}

		return responseLogin;
	}
	
	/**
	 * 发送登出请求
	 * 
	 * @param ssid
	 * @return
	 * @throws Exception
	 */
	public ResponseLogout logout(byte[] ssid) throws Exception {
		// Builds the same RequestAccount type as account from the session id, but decodes the
		// reply as ResponseLogout.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseLogout responseLogout = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestAccount request = new RequestAccount(ssid);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLogout = new ResponseLogout(responseData);
				responseLogout.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLogout.toString());
			}
		}

		return responseLogout;
	}
	
	/**
	 * 抽奖
	 * 
	 * @param sessid
	 * @param pid
	 * @param lotteryInstanceId
	 * @return
	 * @throws Exception
	 */
	public ResponseLottery lottery(byte[] sessid, long pid,
			long lotteryInstanceId) throws Exception {
		// Lottery draw for a session, pid and lottery instance id. A null reply throws, and an
		// unopened socket returns null.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseLottery responseLottery = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestLottery request = new RequestLottery(sessid, pid,
					lotteryInstanceId);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLottery = new ResponseLottery(responseData);
				responseLottery.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLottery.toString());
			}
		}

		return responseLottery;
	}
	
	/**
	 * 发送查询抽奖历史请求
	 * 
	 * @param sessid
	 * @param myId
	 * @param start
	 * @param mask
	 * @return
	 * @throws Exception
	 */
	public ResponseLotteryHistory lotteryHistory(byte[] sessid, long myId,
			long start, long mask) throws Exception {
		// Lottery history: the session id, id, start and mask are passed straight to
		// RequestLotteryHistory without any conversion.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseLotteryHistory responseLotteryHistory = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {
			RequestLotteryHistory request = new RequestLotteryHistory(sessid, myId, start,
					mask);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLotteryHistory = new ResponseLotteryHistory(
						responseData);
				responseLotteryHistory.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLotteryHistory.toString());
			}
		}

		return responseLotteryHistory;
	}
	
	/**
	 * 获得最新抽奖请求
	 * 
	 * @param sessid
	 * @param pid
	 * @param start
	 * @param count
	 * @param encode
	 * @return
	 * @throws Exception
	 */
	public ResponseLatestLotteryList lotteryLatest(byte[] sessid, long pid,
			long start, long count, long encode) throws Exception {
		// Latest lottery list: the start, count and encode values are forwarded unchanged, and the
		// reply is parsed as a list response.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseLatestLotteryList responseLatestLottery = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestLatestLottery request = new RequestLatestLottery(sessid, pid, start,
					count, encode);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseLatestLottery = new ResponseLatestLotteryList(responseData);
				responseLatestLottery.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseLatestLottery.toString());
			}
		}

		return responseLatestLottery;
	}
	
	/**
	 * 发送修改应用状态请求
	 * 
	 * @param sessid
	 * @param appId
	 * @param status
	 * @param startTime
	 * @param pid
	 * @param endTime
	 *            毫秒，发送时换算为秒
	 * @return
	 * @throws Exception
	 */
	public ResponseModifyAppStatus modifyAppStatus(byte[] sessid, long appId,
			long status, long startTime, long pid, long endTime)
			throws Exception {
		// Changes an app's status. Only endTime is converted, from milliseconds to seconds;
		// startTime is passed as given.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseModifyAppStatus responseModifyAppStatus = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestModifyAppStatus request = new RequestModifyAppStatus(sessid, appId,
					status, startTime, pid, endTime / 1000);
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseModifyAppStatus = new ResponseModifyAppStatus(responseData);
				responseModifyAppStatus.parse();
				Logger.i(TAG, "log_protocol", "receive={}",responseModifyAppStatus.toString());
			}
		}

		return responseModifyAppStatus;
	}

	/**
	 * 网络权限
	 * 
	 * @param ssidData
	 * @return
	 * @throws Exception
	 */
	public ResponseSyncNetState netPermission(byte[] ssidData) throws Exception {

		// Network permission request. The reply is parsed as ResponseSyncNetState, the type shared
		// with netSpeedUp, netSync, openNet and speedup.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseSyncNetState responseState = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestNetPermission request = new RequestNetPermission(ssidData);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseState = new ResponseSyncNetState(responseData);
				responseState.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseState.toString());
			}
		}

		return responseState;
	}
	
	/**
	 * 
	 * 点击网络加速
	 * @param ssidData
	 * @return
	 * @throws Exception
	 */
	public ResponseSyncNetState netSpeedUp(byte[] ssidData) throws Exception {
		// Sends RequestNetSpeedup, the same request type and response parsing used by speedup.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseSyncNetState responseState = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestNetSpeedup request = new RequestNetSpeedup(ssidData);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseState = new ResponseSyncNetState(responseData);
				responseState.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseState.toString());
			}
		}

		return responseState;
	}
	
	/***
	 * 同步网络状态
	 * 
	 * @param ssidData
	 * @return
	 * @throws Exception
	 */
	public ResponseSyncNetState netSync(byte[] ssidData) throws Exception {
		// Network state sync: RequestSyncNetState carries only the session id, and the reply is a
		// ResponseSyncNetState.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseSyncNetState responseState = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestSyncNetState request = new RequestSyncNetState(ssidData);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseState = new ResponseSyncNetState(responseData);
				responseState.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseState.toString());
			}
		}

		return responseState;
	}
	
	/***
	 * 开启或者关闭网络
	 * 
	 * @param ssidData
	 * @return
	 * @throws Exception
	 */
	public ResponseSyncNetState openNet(byte[] ssidData) throws Exception {
		// Builds RequestOpenNet from the session id alone, so the request carries no on/off
		// argument of its own.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseSyncNetState responseState = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestOpenNet request = new RequestOpenNet(ssidData);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseState = new ResponseSyncNetState(responseData);
				responseState.parse();
				Logger.i(TAG, "log_protocol", "receive={}",responseState.toString());
			}
		}

		return responseState;
	}
	
	/***
	 * 申请临时网络（difi网络未认证时）
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponseNetworkingTemp applyNetTemp() throws Exception {
		// The temporary-network request has no parameters. It still needs initServer to succeed
		// first, so it uses the same socket as the rest.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseNetworkingTemp response = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestNetworkingTemp request = new RequestNetworkingTemp();
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				response = new ResponseNetworkingTemp(responseData);
				response.parse();
				Logger.i(TAG, "log_protocol", "receive={}",response.toString());
			}
		}

		return response;
	}
	
	/**
	 * 发送购买请求
	 * 
	 * @param sessid
	 * @param payId
	 * @return
	 * @throws Exception
	 */
	public ResponseBuy purchase(byte[] sessid, byte payId, int money)
			throws Exception {

		// Sends RequestBuy with a payment id and money amount. It differs from commitPurchase,
		// which sends a pid instead of an amount.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseBuy responseBuy = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestBuy request = new RequestBuy(sessid, payId, money);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseBuy = new ResponseBuy(responseData);
				responseBuy.parse();
				Logger.i(TAG, "log_protocol", "receive={}",responseBuy.toString());
			}
		}

		return responseBuy;
	}

	/**
	 * Share request carrying a title, destination and URL alongside the session id. The reply is
	 * parsed as ResponseShare.
	 */
	public ResponseShare share(byte[] ssidData, String title, String dest,
			String url) throws Exception {
		Logger.v(TAG, "log_protocol", "begin");

		ResponseShare responseShare = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestShare request = new RequestShare(ssidData, title, dest, url);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseShare = new ResponseShare(responseData);
				responseShare.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseShare.toString());
			}
		}

		return responseShare;
	}

	/**
	 * 网络加速
	 * 
	 * @param ssidData
	 * @return
	 */
	public ResponseSyncNetState speedup(byte[] ssidData) throws Exception {
		// Sends RequestNetSpeedup and decodes ResponseSyncNetState, as netSpeedUp does.
		Logger.v(TAG, "log_protocol", "begin");
		ResponseSyncNetState responseState = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestNetSpeedup request = new RequestNetSpeedup(ssidData);
			byte[] sseqData = request.getBody();

			Logger.d(TAG, "log_protocol", "send={}", request.toString());

			byte[] responseData = mUdpProtocol.sendDataSync(request);

			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseState = new ResponseSyncNetState(responseData);
				responseState.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseState.toString());
			}
		}

		return responseState;
	}
	
	/**
	 * 发送看片请求
	 * 
	 * @param sessid
	 * @param pid
	 * @param drama_id
	 * @param episode_id
	 * @param watchtime
	 * @return
	 */
	public ResponseWatchVideo watchVideo(byte[] sessid, long pid,
			long drama_id, long episode_id, long watchtime) throws Exception {

		// Reports viewing of one episode. watchtime arrives in milliseconds and is sent in
		// seconds.
		Logger.v(TAG, "log_protocol", "begin");

		ResponseWatchVideo responseWatchVideo = null;
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "error:initServer return false");
		} else {

			RequestWatchVideo request = new RequestWatchVideo(sessid, pid, drama_id,
					episode_id, watchtime / 1000);// 需要s
			byte[] sseqData = request.getBody();
			Logger.d(TAG, "log_protocol", "send={}", request.toString());
			byte[] responseData = mUdpProtocol.sendDataSync(request);
			ProtocolHead.setRepeatFlag(sseqData);
			if (null == responseData) {
				throw new ProtocolException(
						RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
			} else {
				responseWatchVideo = new ResponseWatchVideo(responseData);
				responseWatchVideo.parse();
				Logger.i(TAG, "log_protocol", "receive={}",
						responseWatchVideo.toString());
			}
		}

		return responseWatchVideo;
	}
	
	/**
	 * 查询会员
	 * 
	 * @param sessid
	 * @param pid
	 * @return
	 * @throws Exception
	 */
	public ResponseBuy queryVip(byte[] sessid, int pid) throws Exception {
		// The whole flow sits inside a try so that every failure, including initServer exceptions,
		// is logged before being rethrown unchanged.
		try {
			Logger.v(TAG, "log_protocol", "begin");
			ResponseBuy responseBuy = null;
			if (!initServer()) {
				Logger.e(TAG, "log_protocol", "error:initServer return false");
			} else {

				// Membership query by session id and pid. Its reply reuses ResponseBuy.
				RequestVipQuery request = new RequestVipQuery(sessid, pid);
				byte[] sseqData = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}", request.toString());

				byte[] responseData = mUdpProtocol.sendDataSync(request);

				ProtocolHead.setRepeatFlag(sseqData);
				if (null == responseData) {
					Logger.e(TAG, "log_protocol", "exception no data");
					throw new ProtocolException(
							RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				} else {
					responseBuy = new ResponseBuy(responseData);
					responseBuy.parse();
					Logger.i(TAG, "log_protocol", "receive={}",
							responseBuy.toString());
				}
			}

			return responseBuy;
		} catch (Exception e) {
			Logger.e(TAG, "log_protocol", "exception e={}", e);
			throw e;
		}
	}
	
	/**
	 * 查询我的优惠券
	 * 
	 * @param sessid
	 * @return
	 * @throws Exception
	 */
	public ResponseQueryMyCoupon queryMyCoupon(byte[] sessid, int pid,
			int type, int start, int count) throws Exception {
		// Coupon query: the pid, type, start and count are forwarded unchanged. The outer catch
		// logs and rethrows every exception.
		try {
			Logger.v(TAG, "log_protocol", "begin");
			ResponseQueryMyCoupon responseCoupon = null;
			if (!initServer()) {
				Logger.e(TAG, "log_protocol", "error:initServer return false");
			} else {

				RequestQueryMyCoupon request = new RequestQueryMyCoupon(sessid,
						pid, type, start, count);
				byte[] sseqData = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}", request.toString());

				byte[] responseData = mUdpProtocol.sendDataSync(request);

				ProtocolHead.setRepeatFlag(sseqData);
				if (null == responseData) {
					Logger.e(TAG, "log_protocol", "exception no data");
					throw new ProtocolException(
							RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				} else {
					responseCoupon = new ResponseQueryMyCoupon(responseData);
					responseCoupon.parse();
					Logger.i(TAG, "log_protocol", "receive={}",
							responseCoupon.toString());
				}
			}

			return responseCoupon;
		} catch (Exception e) {
			Logger.e(TAG, "log_protocol", "exception e={}", e);
			throw e;
		}
	}
	
	/**
	 * 获取线路信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponseLine getLineInfo() throws Exception {
		try {
			Logger.v(TAG, "log_protocol", "begin");
			ResponseLine lineInfo = null;
			if (!initServer()) {
				Logger.e(TAG, "log_protocol", "error:initServer return false");
			} else {

				// RequestLine takes no arguments. The logging wrapper is the same as in queryVip.
				RequestLine request = new RequestLine();
				byte[] sseqData = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}", request.toString());

				byte[] responseData = mUdpProtocol.sendDataSync(request);

				ProtocolHead.setRepeatFlag(sseqData);
				if (null == responseData) {
					Logger.e(TAG, "log_protocol", "exception no data");
					throw new ProtocolException(
							RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				} else {
					lineInfo = new ResponseLine(responseData);
					lineInfo.parse();
					Logger.i(TAG, "log_protocol", "receive={}",
							lineInfo.toString());
				}
			}

			return lineInfo;
		} catch (Exception e) {
			Logger.e(TAG, "log_protocol", "exception e={}", e);
			throw e;
		}
	}
	
	/**
	 * 发送信号请求
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponseNetSignal getSignal() throws Exception {
		try {
			Logger.v(TAG, "log_protocol", "begin");
			ResponseNetSignal responseNetSignal = null;
			if (!initServer()) {
				Logger.e(TAG, "log_protocol", "error:initServer return false");
			} else {

				// Signal request with no arguments, wrapped in the same log-and-rethrow try as
				// getLineInfo.
				RequestNetSignal request = new RequestNetSignal();
				byte[] sseqData = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}", request.toString());

				byte[] responseData = mUdpProtocol.sendDataSync(request);

				ProtocolHead.setRepeatFlag(sseqData);
				if (null == responseData) {
					Logger.e(TAG, "log_protocol", "exception no data");
					throw new ProtocolException(
							RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				} else {
					responseNetSignal = new ResponseNetSignal(responseData);
					responseNetSignal.parse();
					Logger.i(TAG, "log_protocol", "receive={}",
							responseNetSignal.toString());
				}
			}

			return responseNetSignal;
		} catch (Exception e) {
			Logger.e(TAG, "log_protocol", "exception e={}", e);
			throw e;
		}
	}
	
	/**
	 * 发送询问portal的账号密码请求
	 * 
	 * @return
	 * @throws Exception
	 */
	public ResponsePortalAccount requestPortalAccount() throws Exception {
		ResponsePortalAccount responsePortalAccount = null;
		// initServer must succeed first, but its socket is not used here. Failure returns null
		// instead of throwing.
		if (!initServer()) {
			Logger.e(TAG, "log_protocol", "openProtocol->服务器地址不存在");
			return null;
		} 
			
			// The portal request goes to the address from getLanServerInfo, not to the main server
			// address. Missing LAN info returns null.
			ResponseServerInfo serverInfo = serverManager.getLanServerInfo();
			if (null == serverInfo) {
				Logger.e(TAG, "log_protocol", "lanServerInfo == null");
				return null;
			} 
			// A separate short-lived UdpProtocol is opened on port 8200, so the shared
			// mUdpProtocol is left untouched.
			UdpProtocol udpProtocol = new UdpProtocol(
					serverInfo.serverIpStr, 8200, 0);
			// If the socket fails to open, it is closed and the method returns null.
			if (!udpProtocol.open()) {
				Logger.e(TAG, "log_protocol", "socket打开失败");
				udpProtocol.close();
				return null;
			}
			// The finally block closes the temporary socket on both success and exception.
			try {
				RequestPortalAccount request = new RequestPortalAccount();
				byte[] sseqData = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}", request.toString());
				byte[] responseData = udpProtocol.sendDataSync(request);
				ProtocolHead.setRepeatFlag(sseqData);
				if (null == responseData) {
					Logger.e(TAG, "log_protocol", "exception no data");
					throw new ProtocolException(
							RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				} else {
					responsePortalAccount = new ResponsePortalAccount(responseData);
					responsePortalAccount.parse();
					Logger.i(TAG, "log_protocol", "receive={}",
							responsePortalAccount.toString());
				}
			} catch (Exception e) {
				// Exceptions from the send or parse are logged and rethrown.
				Logger.e(TAG, "log_protocol", "exception={}", e==null?"Null":e.getMessage());
				throw e;
			} finally {
				udpProtocol.close();
			}

		

		// Null only on the early-exit paths above. A reply that arrives is always parsed before
		// being returned.
		return responsePortalAccount;
	}

	/**
	 * Runs once, from getInstance. It captures the application object and the ServerManager
	 * instance and builds the shared HTTP client.
	 */
	private ProtocolManager() {
		context = MyApplication.getInstans();
		serverManager = ServerManager.getInstance();
		httpClient = new DefaultHttpClient();
		// Apache HttpClient reads these timeouts in milliseconds: 10000 to connect and 23000 of
		// socket inactivity while reading.
		httpClient.getParams().setParameter(
				"http.connection.timeout", 10000);
		httpClient.getParams().setParameter("http.socket.timeout",
				23000);

	}

	/**
	 * Runs a prepared HTTP request on the shared client and returns the body decoded with
	 * DEFAULT_CHARSET.
	 */
	private String execute(HttpUriRequest request)
			throws ClientProtocolException, IOException, ServerRulesException {
		HttpResponse response = httpClient.execute(request);
		StatusLine status = response.getStatusLine();

		// Any status other than 200 is logged with its code and thrown as ServerRulesException, so
		// only a 200 body is returned.
		if (status.getStatusCode() != 200) {
			Logger.logE(TAG, "log_protocol", "execute->request return status={}",
					Integer.valueOf(status.getStatusCode()));
			throw new ServerRulesException("请求服务器错误");
		}

		return EntityUtils.toString(response.getEntity(), DEFAULT_CHARSET);
	}
}
