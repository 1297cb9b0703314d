/*
 * Builds the app's server calls as RequestTask objects, one builder method per endpoint, all
 * sharing the singleton's liteHttp client. Each builder creates a JsonAbsRequest subclass, usually
 * with a URL formatted from a ProtocolConstant template and the ids passed in. It then calls
 * addHeaderAndParams for the common headers and params, adds any page or flag query params, sets
 * the HTTP method and, for writes, a body. Most write bodies are data objects serialized with
 * Json.get().toJson. Pairs such as bind/unbind, favorite/cancelFavorite and
 * attention/cancelAttention build the same request and differ only in using POST or DELETE. The
 * caller's tag is handed unchanged into every RequestTask.
 */
package com.pelneren.xunwei.protocol;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.litesuits.http.HttpConfig;
import com.litesuits.http.LiteHttp;
import com.litesuits.http.data.Json;
import com.litesuits.http.request.JsonAbsRequest;
import com.litesuits.http.request.content.InputStreamBody;
import com.litesuits.http.request.content.StringBody;
import com.litesuits.http.request.param.HttpMethods;
import com.pelneren.base.utils.BitmapFormatTools;
import com.pelneren.base.utils.PhoneInfo;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.xunwei.MyApplication;
import com.pelneren.xunwei.manager.ClientManager;
import com.pelneren.xunwei.protocol.request.ApproveRequest;
import com.pelneren.xunwei.protocol.request.AttentionListRequest;
import com.pelneren.xunwei.protocol.request.AttentionRequest;
import com.pelneren.xunwei.protocol.request.BindPhoneRequest;
import com.pelneren.xunwei.protocol.request.BindSinaRequest;
import com.pelneren.xunwei.protocol.request.BindWeiXinRequest;
import com.pelneren.xunwei.protocol.request.CommentRequest;
import com.pelneren.xunwei.protocol.request.FansListRequest;
import com.pelneren.xunwei.protocol.request.FavoriteListRequest;
import com.pelneren.xunwei.protocol.request.FavoriteRequest;
import com.pelneren.xunwei.protocol.request.FlavorInfoRequest;
import com.pelneren.xunwei.protocol.request.FlavorListRequest;
import com.pelneren.xunwei.protocol.request.GetCommentRequest;
import com.pelneren.xunwei.protocol.request.GradingListRequest;
import com.pelneren.xunwei.protocol.request.GradingRequest;
import com.pelneren.xunwei.protocol.request.HomePageRequest;
import com.pelneren.xunwei.protocol.request.LoginRequest;
import com.pelneren.xunwei.protocol.request.NormalRequest;
import com.pelneren.xunwei.protocol.request.OrderInfoRequest;
import com.pelneren.xunwei.protocol.request.OrderInfoRequestV2;
import com.pelneren.xunwei.protocol.request.PhoneLoginRequest;
import com.pelneren.xunwei.protocol.request.RenewalRequest;
import com.pelneren.xunwei.protocol.request.RequestTask;
import com.pelneren.xunwei.protocol.request.RequestTopic;
import com.pelneren.xunwei.protocol.request.RequestTopicList;
import com.pelneren.xunwei.protocol.request.UpdateRequest;
import com.pelneren.xunwei.protocol.request.UserInfoRequest;
import com.pelneren.xunwei.protocol.request.VCodeRequest;
import com.pelneren.xunwei.protocol.request.data.BindPhone;
import com.pelneren.xunwei.protocol.request.data.BindQQ;
import com.pelneren.xunwei.protocol.request.data.BindSina;
import com.pelneren.xunwei.protocol.request.data.BindWeixin;
import com.pelneren.xunwei.protocol.request.data.CommentContent;
import com.pelneren.xunwei.protocol.request.data.Grading;
import com.pelneren.xunwei.protocol.request.data.PhoneLogin;
import com.pelneren.xunwei.protocol.request.data.QQLogin;
import com.pelneren.xunwei.protocol.request.data.SinaLogin;
import com.pelneren.xunwei.protocol.request.data.VCode;
import com.pelneren.xunwei.protocol.request.data.WeiXinLogin;
import com.pelneren.xunwei.protocol.response.AttentionList;
import com.pelneren.xunwei.protocol.response.BaseResponse;
import com.pelneren.xunwei.protocol.response.CommentList;
import com.pelneren.xunwei.protocol.response.FansList;
import com.pelneren.xunwei.protocol.response.FlavorList;
import com.pelneren.xunwei.protocol.response.GradingList;
import com.pelneren.xunwei.protocol.response.ResponseFlavorInfo;
import com.pelneren.xunwei.protocol.response.ResponseHomePage;
import com.pelneren.xunwei.protocol.response.ResponseLogin;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfo;
import com.pelneren.xunwei.protocol.response.ResponseOrderInfoV2;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfo;
import com.pelneren.xunwei.protocol.response.ResponseTopicInfoList;
import com.pelneren.xunwei.protocol.response.ResponseUserInfo;
import com.pelneren.xunwei.protocol.response.ResponseVCode;
import com.pelneren.xunwei.protocol.response.Update;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProtocolManager {
	
	private static final String TAG=ProtocolManager.class.getSimpleName();

    /**
     * Stays null until the first getInstance call, which stores the object that later calls
     * return.
     */
    static ProtocolManager instance;

	/**
	 * Passed into every RequestTask built here, so all endpoints go through this one client
	 * object.
	 */
	LiteHttp liteHttp;
	/**
	 * Private, so the only way to get an instance is getInstance.
	 */
	private ProtocolManager() {
		 HttpConfig config = new HttpConfig(MyApplication.getInstance());
         config.setContext(MyApplication.getInstance());
         config.setTimeOut(1000, 1000);
         config.setDefaultMaxRetryTimes(1);
         // The client is created once per ProtocolManager, and therefore once for the shared
         // instance.
         liteHttp= LiteHttp.newApacheHttpClient(null);
		
	}
	
	/**
	 * Creates the instance only when the field is still null, then returns the stored object.
	 * After the first call, every caller gets the same ProtocolManager and the same liteHttp.
	 */
	public static ProtocolManager getInstance() {
		if (instance == null) {
			synchronized (ProtocolManager.class) {
				instance = new ProtocolManager();
			}
		}
		return instance;
	}

    /**
     * 获取验证码
     *
     * @param phone 手机号码
     * @param vcodeType  验证码类型 see {@link com.pelneren.xunwei.protocol.VCodeType}
     * @param tag
     * @return
     */
	public RequestTask<ResponseVCode> getVCoceTask(String phone, VCodeType vcodeType,String tag) {
		// The enum's ordinal is sent, not its name, so the server sees a position number: the
		// third VCodeType constant goes out as 2. Reordering or inserting constants changes the
		// numbers sent for existing types.
		VCode data = new VCode(phone,vcodeType.ordinal());
		VCodeRequest request = new VCodeRequest(ProtocolConstant.URL_GET_VCODE);
		addHeaderAndParams(request);
		request.setMethod(HttpMethods.Post);
		// The VCode object becomes the JSON text of the POST body. The phone number is not added
		// as a query param.
		StringBody entity = new StringBody(Json.get().toJson(data));
		request.setHttpBody(entity);
		return new RequestTask<ResponseVCode>(liteHttp, request,tag);
	}

    public RequestTask<ResponseLogin> loginByPhone(String phone,String vcode,String tag){
        // Device model and mac come from PhoneInfo and go into the login body. The Sina, WeChat
        // and QQ logins read them the same way.
        PhoneInfo phoneInfo = PhoneInfo.build(MyApplication.getInstance());
        PhoneLogin data = new PhoneLogin(phone,vcode,phoneInfo.modle,phoneInfo.mac);
        // Phone login uses PhoneLoginRequest, while the three third-party logins share
        // LoginRequest. All four are typed to ResponseLogin.
        PhoneLoginRequest request = new PhoneLoginRequest(ProtocolConstant.URL_LOGIN_BY_PHONE);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<ResponseLogin>(liteHttp,request,tag);
    }

    public RequestTask<ResponseLogin> loginBySina(long uid,String access_token,String tag){
        PhoneInfo phoneInfo = PhoneInfo.build(MyApplication.getInstance());

        // The Sina app key is stored as a string but sent as a number. Long.valueOf throws
        // NumberFormatException if it is not a decimal integer, before any request is built.
        long appkey = Long.valueOf(ClientManager.getInstance().getSinaAppKey());
        SinaLogin data = new SinaLogin(uid, access_token, appkey,phoneInfo.modle,phoneInfo.mac);
        LoginRequest request = new LoginRequest(ProtocolConstant.URL_LOGIN_BY_SINA);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<ResponseLogin>(liteHttp,request,tag);
    }

    public RequestTask<ResponseLogin> loginByWX(String openid,String access_token,String tag){
        PhoneInfo phoneInfo = PhoneInfo.build(MyApplication.getInstance());

        // Unlike the Sina key, the WeChat app id is passed on as a string without conversion.
        String appid = ClientManager.getInstance().getWXAppId();
        WeiXinLogin data = new WeiXinLogin(openid,access_token,appid,phoneInfo.modle,phoneInfo.mac);
        LoginRequest request = new LoginRequest(ProtocolConstant.URL_LOGIN_BY_WX);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<ResponseLogin>(liteHttp,request,tag);
    }

    public RequestTask<ResponseLogin> loginByQQ(String openid,String access_token,String tag){
        PhoneInfo phoneInfo = PhoneInfo.build(MyApplication.getInstance());
        // The QQ app id is read the same way as the WeChat one and sent as a string alongside
        // openid and token.
        String appid = ClientManager.getInstance().getQQAppId();

        QQLogin data = new QQLogin(openid,access_token,appid,phoneInfo.modle,phoneInfo.mac);
        LoginRequest request = new LoginRequest(ProtocolConstant.URL_LOGIN_BY_QQ);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<ResponseLogin>(liteHttp,request,tag);

    }

    /**
     * 绑定电话
     *
     * @param uid
     * @param phone
     * @param vcode
     * @param tag
     * @return
     */
     public RequestTask<BaseResponse> bindPhone(long uid, String phone,String vcode, String tag) {
        // The uid fills the URL template, and the phone and code go in the JSON body. unbindPhone
        // sends the identical URL and body, so only the POST method marks this as a bind.
        String url = String.format(ProtocolConstant.URL_BIND_PHONE,uid);
        BindPhone data = new BindPhone(phone, vcode);
        BindPhoneRequest request = new BindPhoneRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    public RequestTask<BaseResponse> unbindPhone(long uid, String phone,String vcode, String tag) {
        String url = String.format(ProtocolConstant.URL_BIND_PHONE,uid);
        BindPhone data = new BindPhone(phone, vcode);
        BindPhoneRequest request = new BindPhoneRequest(url);
        addHeaderAndParams(request);
        // DELETE on the same URL with the same phone and code body is what makes this an unbind.
        request.setMethod(HttpMethods.Delete);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    public RequestTask<BaseResponse> bindSina(long uid,String sinaUid,String access_token,String tag){
        String url = String.format(ProtocolConstant.URL_BIND_SINA, uid);
        // The Sina user id and token travel in the body, while the local uid goes only into the
        // URL.
        BindSina data = new BindSina(sinaUid,access_token);
        BindSinaRequest request= new BindSinaRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * No body is set, so the uid in the URL and the DELETE method are the whole request.
     */
    public RequestTask<BaseResponse> unbindSina(long uid,String tag){
        String url = String.format(ProtocolConstant.URL_BIND_SINA, uid);
        BindSinaRequest request= new BindSinaRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    public RequestTask<BaseResponse> bindQQ(long uid,String tid,String skey,String tag){
        // Besides the caller's tid and skey, the body carries the QQ app id from ClientManager as
        // its third field.
        String key = ClientManager.getInstance().getQQAppId();
        BindQQ data = new BindQQ(tid,skey,key);
        String url= String.format(ProtocolConstant.URL_BIND_QQ,uid);
        // The QQ URL is sent through a BindPhoneRequest instance, and unbindQQ uses the same
        // class.
        BindPhoneRequest request= new BindPhoneRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    public RequestTask<BaseResponse> unbindQQ(long uid,String tag){
        String url= String.format(ProtocolConstant.URL_BIND_QQ,uid);
        BindPhoneRequest request = new BindPhoneRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    public RequestTask<BaseResponse> bindWeiXin(long uid,String tid,String skey,String tag){
        // Mirrors bindQQ, taking the WeChat app id from ClientManager for the third body field.
        String key = ClientManager.getInstance().getWXAppId();
        BindWeixin data = new BindWeixin(tid,skey,key);
        String url= String.format(ProtocolConstant.URL_BIND_WX,uid);
        BindWeiXinRequest request= new BindWeiXinRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        StringBody entity = new StringBody(Json.get().toJson(data));
        request.setHttpBody(entity);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * Like unbindSina and unbindQQ, this sends no body; uid in the URL plus DELETE is the whole
     * request.
     */
    public RequestTask<BaseResponse> unbindWeiXin(long uid,String tag){
        String url= String.format(ProtocolConstant.URL_BIND_WX,uid);
        BindWeiXinRequest request = new BindWeiXinRequest(url);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

	/**
	 * 更新Token
	 * 
	 * @param token
	 * @param tag
	 * @return
	 */
	public RequestTask<ResponseLogin> renewalToken(long uid,String token, String tag) {
		// Both uid and token are formatted into the URL, in that order, and the POST carries no
		// body. For uid 42 and token "abc", the template's first placeholder gets 42 and its
		// second gets "abc".
		RenewalRequest request = new RenewalRequest(String.format(ProtocolConstant.URL_RENEWAL_TOKEN, uid,token));

		addHeaderAndParams(request);
		request.setMethod(HttpMethods.Post);
		return new RequestTask<ResponseLogin>(liteHttp, request,tag);
	}

    /**
     *  上传个人头像  ，只需要设置头像。。
     * @param uid
     * @param imgUrl
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse>  uploadPhoto(long uid,String imgUrl,String tag){
        // imgUrl is treated as a local file path. The file is opened with FileInputStream and its
        // bytes are streamed as the POST body to the uid's photo URL.
        NormalRequest request = new NormalRequest(String.format(ProtocolConstant.URL_UPLOAD_PHOTO, uid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        InputStream inputStream = null;
        try {

            inputStream = new FileInputStream(new File(imgUrl));
        } catch (Exception e) {
            e.printStackTrace();
        }

        request.setHttpBody(new InputStreamBody(inputStream));
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     *  上传个人头像
     * @param uid
     * @param bmp
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> uploadPhoto(long uid, Bitmap bmp, String tag){
        NormalRequest request = new NormalRequest(String.format(ProtocolConstant.URL_UPLOAD_PHOTO, uid));
        addHeaderAndParams(request);
        InputStream inputStream = null;
        try {
            // The bitmap is turned into an InputStream by BitmapFormatTools and streamed as the
            // body, the same way the file overload streams its file.
            inputStream = BitmapFormatTools.Bitmap2InputStream(bmp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setHttpBody(new InputStreamBody(inputStream));
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * 修改个人信息
     * @param uid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> modifyUser(long uid,Integer sex,String nick,String des,String province,String city,String tag){
        new ArrayList<>();
        // Each field the caller supplies becomes one {"key": name, "value": v} object in this
        // array. They are always added in the order sex, nick, des, province, city.
        JSONArray jsonArray=new JSONArray();
        // Sex is included only when it is non-null and above zero, so null, 0 and negative values
        // are left out.
        if (sex!=null && sex.intValue()>0){
            JSONObject object=new JSONObject();
            try {
                object.put("key","sex");
                object.put("value",sex);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // TextUtils.isEmpty is true for both null and "", so nick, des, province and city are
        // skipped in either case.
        if (!TextUtils.isEmpty(nick)){
            JSONObject object=new JSONObject();
            try {
                object.put("key","nick");
                object.put("value",nick);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(des)){
            JSONObject object=new JSONObject();
            try {
                object.put("key","des");
                object.put("value",des);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(province)){
            JSONObject object=new JSONObject();
            try {
                object.put("key","province");
                object.put("value",province);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (!TextUtils.isEmpty(city)){
            JSONObject object=new JSONObject();
            try {
                object.put("key","city");
                object.put("value",city);
                jsonArray.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // The array is wrapped under "infos". With sex null, nick "Tom" and the rest empty, the
        // body is {"infos":[{"key":"nick","value":"Tom"}]}. With nothing supplied, it is
        // {"infos":[]}.
        JSONObject jsonObject=new JSONObject();
        try {
			jsonObject.put("infos",jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}

        // The JSON text is posted to the user-info URL for this uid, parsed as a plain
        // BaseResponse.
        NormalRequest request = new NormalRequest(String.format(ProtocolConstant.URL_USERINFO, uid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        request.setHttpBody(new StringBody(jsonObject.toString()));
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * 获取首级
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<ResponseHomePage> getHomePage(int page,String device_id,String tag){
        HomePageRequest request = new HomePageRequest(ProtocolConstant.URL_HOMEPAGE);
        addHeaderAndParams(request);
        // The page is sent as its decimal string, e.g. page 3 becomes page=3.
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseHomePage>(liteHttp,request,tag);
    }

    /**
     * 我的信息
     * @param tag
     * @return
     */
    public RequestTask<ResponseUserInfo> getMyInfo(boolean isFourceUpdate,String tag){
        UserInfoRequest request = new UserInfoRequest(ProtocolConstant.URL_GET_MYINFO);
        addHeaderAndParams(request);
        // The boolean is sent as "1" or "0", and the flag is present on every request, whichever
        // value it has.
        if(isFourceUpdate){
        	request.addUrlParam("isFourceUpdate","1");
        }else{
        	request.addUrlParam("isFourceUpdate","0");
        }
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseUserInfo>(liteHttp,request,tag);
    }


    /**
     * 他人信息
     * @param tag
     * @return
     */
    public RequestTask<ResponseUserInfo> getUserInfo(long uid,boolean isFourceUpdate,String tag){
        // Same flag handling as getMyInfo, but the target uid is formatted into the URL instead of
        // using the fixed my-info endpoint.
        UserInfoRequest request = new UserInfoRequest(String.format(ProtocolConstant.URL_GET_USERINFO_BY_ID, uid));
        addHeaderAndParams(request);
        if(isFourceUpdate){
        	request.addUrlParam("isFourceUpdate","1");
        }else{
        	request.addUrlParam("isFourceUpdate","0");
        }
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseUserInfo>(liteHttp,request,tag);
    }

    /**
     * 得到一个美味的摘要接口
     * @param flavorId
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getFlavorById(long flavorId,String tag){
        // Uses the same URL_FLAVOR_INFO template as getFlavorInfoById. Only the request class and
        // the FlavorList result type differ.
        FlavorListRequest request=new FlavorListRequest(String.format(ProtocolConstant.URL_FLAVOR_INFO,flavorId));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }

    /**
     * 获取一个美味的详情
     * @param flavorId
     * @param tag
     * @return
     */
    public RequestTask<ResponseFlavorInfo> getFlavorInfoById(long flavorId,String tag){
        FlavorInfoRequest request=new FlavorInfoRequest(String.format(ProtocolConstant.URL_FLAVOR_INFO,flavorId));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseFlavorInfo>(liteHttp,request,tag);
    }

    /**
     * The caller supplies a ready request with its URL and any extra params. This method only adds
     * the common headers and params and sets GET.
     */
    public RequestTask<ResponseFlavorInfo> getFlavorInfoById(FlavorInfoRequest request,String tag){
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseFlavorInfo>(liteHttp,request,tag);
    }


    /**
     *  得到话题，返回话题基本信息
     * @param tid
     * @param tag
     * @return
     */
    public RequestTask<ResponseTopicInfo> getTopicById(long tid,String tag){
        RequestTopic requestTopic=new RequestTopic(String.format(ProtocolConstant.URL_GET_TOPIC,tid));
        addHeaderAndParams(requestTopic);
        requestTopic.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseTopicInfo>(liteHttp,requestTopic,tag);
    }

    /**
     * Unlike the id overload, this one adds isPush=true to whatever request the caller built.
     */
    public RequestTask<ResponseTopicInfo> getTopicById(RequestTopic requestTopic,String tag){
        addHeaderAndParams(requestTopic);
        requestTopic.setMethod(HttpMethods.Get);
        requestTopic.addUrlParam("isPush", "true");
        return new RequestTask<ResponseTopicInfo>(liteHttp,requestTopic,tag);
    }


    /**
     *  得到话题列表
     * @param type  话题类型
     * @param tag
     * @return
     */
    public RequestTask<ResponseTopicInfoList> getTopicList(int type,String tag){
        // The template is formatted with no arguments, so it must contain no placeholder that
        // needs one. Otherwise String.format throws MissingFormatArgumentException.
        RequestTopicList requestTopic=new RequestTopicList(String.format(ProtocolConstant.URL_GET_TOPIC_LIST));
        addHeaderAndParams(requestTopic);
        // The topic type is the only query param besides the common ones, sent as a decimal
        // string.
        requestTopic.addUrlParam("type",String.valueOf(type));
        requestTopic.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseTopicInfoList>(liteHttp,requestTopic,tag);
    }


    /**
     * 得到一个分类下的美味列表
     * @param cid
     * @param city
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getFlavorByCat(long cid,String city ,int page,String tag){
        // city is accepted but not sent. Only the category id and page reach the server.
        FlavorListRequest request=new FlavorListRequest(String.format(ProtocolConstant.URL_FLAVOR_BY_CAT_ID,cid));
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }

    /**
     * 通过一个话题，得到一个美味聚合列表
     * @param topicId
     * @param city
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getFlavorByTopicId(long topicId,String city ,int page,String tag){
        // The topic id fills the URL, and the page goes in the query string.
        FlavorListRequest request=new FlavorListRequest(String.format(ProtocolConstant.URL_FLAVOR_BY_TOPIC_ID,topicId));
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }



    /**
     * 得到某个人美味
     * @param uid
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getFlavorByUser(long uid,int page,String tag){
        // The uid selects whose flavors are listed, and page picks the slice.
        FlavorListRequest request=new FlavorListRequest(String.format(ProtocolConstant.URL_GET_FLAVOR_LIST_BY_UID,uid));
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }

    /**
     * 获取我的浏览觉得美味
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getFlavorByBrowse(long uid,int page,String tag){
        // Calling setMethod before addUrlParam here, instead of after, still gives the same GET
        // with page in the query.
        FlavorListRequest request=new FlavorListRequest(String.format(ProtocolConstant.URL_GET_FLAVOR_BROWSE,uid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Get);
        request.addUrlParam("page",""+page);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }



    /**
     *  美味评论
     * @param fid
     * @param content
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> comment(long fid,String content,String tag){
        // The comment text goes into a CommentContent body and is posted to the same URL that
        // getComment reads with GET.
        CommentContent commentContent = new CommentContent(content);
        CommentRequest request=new CommentRequest(String.format(ProtocolConstant.URL_FLAVOR_COMMNET,fid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        request.setHttpBody(new StringBody(Json.get().toJson(commentContent)));
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     *  得到美味评价
     * @param fid
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<CommentList> getComment(long fid,String page,String tag){
    	GetCommentRequest request=new GetCommentRequest(String.format(ProtocolConstant.URL_FLAVOR_COMMNET,fid));
        addHeaderAndParams(request);
        // The page is already a string here and is added as given, with no numeric conversion.
        request.addUrlParam("page", page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<CommentList>(liteHttp,request,tag);
    }



    /**
     * 美味分享
     * @param uid
     * @param order_num
     * @param score
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> grading(long uid,String order_num,float score,String tag){

        // Only the score goes in the body. uid and order_num fill the URL template, and order_num
        // is also handed to the GradingRequest constructor.
        Grading data = new Grading(score);
        GradingRequest request=new GradingRequest(String.format(ProtocolConstant.URL_FLAVOR_GRADING, uid,order_num),order_num);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        request.setHttpBody(new StringBody(Json.get().toJson(data)));
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * 得到大众分享的内容
     * @param fid
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<GradingList> getGradingList(long fid,int page,String tag){

        GradingListRequest request=new GradingListRequest(String.format(ProtocolConstant.URL_FLAVOR_GRADINGLIST,fid));
        addHeaderAndParams(request);
        // The flavor id selects the flavor in the URL, and the page number pages through its
        // gradings.
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<GradingList>(liteHttp,request,tag);
    }

    /**
     * 收藏
     * @param uid
     * @param fid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> favorite(long uid,long fid,String tag){
        // FavoriteRequest is built from both ids directly rather than from a formatted URL. POST
        // adds the favorite, and cancelFavorite sends the same request with DELETE.
        FavoriteRequest request = new FavoriteRequest(uid,fid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }
    /**
     * 取消收藏
     * @param uid
     * @param fid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> cancelFavorite(long uid,long fid,String tag){
        // Identical to favorite except for DELETE, which removes the favorite instead of adding
        // it.
        FavoriteRequest request = new FavoriteRequest(uid,fid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * 得到用户的所有收藏
     * @param uid
     * @param tag
     * @return
     */
    public RequestTask<FlavorList> getUserFavorite(long uid,int page,String tag){
        // Lists favorites for the uid one page at a time, returned as a FlavorList like the other
        // flavor lists.
        String url=String.format(ProtocolConstant.URL_GET_FLAVOR_FAVORITE,uid);
        FavoriteListRequest request=new FavoriteListRequest(url);
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FlavorList>(liteHttp,request,tag);
    }
    /**
     * 点赞
     * @param uid
     * @param fid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> approve(long uid,long fid,String tag){
        // Same pattern as favorite: ids go to the constructor, POST likes and cancelApprove's
        // DELETE unlikes.
        ApproveRequest request=new ApproveRequest(uid,fid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }
    /**
     * 取消点赞
     * @param uid
     * @param fid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> cancelApprove(long uid,long fid,String tag){
        ApproveRequest request=new ApproveRequest(uid,fid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     * 记录浏览
     * @param uid
     * @param fid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> browser(long uid,long fid,String tag){
        // Records a view with both ids in the URL and no body. The getFlavorByBrowse list reads
        // from a separate URL template.
        NormalRequest request=new NormalRequest(String.format(ProtocolConstant.URL_FLAVOR_BROWSE,uid,fid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    @Deprecated
    public RequestTask<BaseResponse> order(long uid,long fid,String tag){
        NormalRequest request=new NormalRequest(String.format(ProtocolConstant.URL_FLAVOR_ORDER,uid,fid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }
    
    /**
     * 下单v2流程用
     *
     */
    public RequestTask<BaseResponse> orderV2(long uid, long fid, long gid, String tag){
        // The three ids fill the V2 order template in the order uid, fid, gid, and no body is
        // sent.
        NormalRequest request=new NormalRequest(String.format(ProtocolConstant.URL_FLAVOR_ORDER_V2, uid, fid, gid));
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }
    
    /**
     * 获取订单
     * @param uid
     * @param tag
     * @return
     */
    @Deprecated
    public RequestTask<ResponseOrderInfo>  getOrderList(long uid,int page,String tag){
        // page is given both to the constructor and as a query param. ts is the current time in
        // milliseconds, so calls made in different milliseconds produce different query strings.
        OrderInfoRequest  request=new OrderInfoRequest(uid,page);
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.addUrlParam("ts",""+System.currentTimeMillis());
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseOrderInfo>(liteHttp,request,tag);
    }
    /**
     * 获取订单
     * @param uid
     * @param tag
     * @return
     */
    @Deprecated
    public RequestTask<ResponseOrderInfoV2>  getOrderListV2(long uid,int page,String tag){
        // Same shape as getOrderList, with the V2 request and response types.
        OrderInfoRequestV2  request=new OrderInfoRequestV2(uid,page);
        addHeaderAndParams(request);
        request.addUrlParam("page",""+page);
        request.addUrlParam("ts",""+System.currentTimeMillis());
        request.setMethod(HttpMethods.Get);
        return new RequestTask<ResponseOrderInfoV2>(liteHttp,request,tag);
    }
    
    
    
    
    
    /**
     *  关注
     * @param uid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> attention(long uid,String tag){
        // The uid here is the user to follow. POST follows, and cancelAttention sends the same
        // request with DELETE to unfollow.
        AttentionRequest request=new AttentionRequest(uid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Post);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }


    /**
     * 取消关注
     * @param uid
     * @param tag
     * @return
     */
    public RequestTask<BaseResponse> cancelAttention(long uid,String tag){
        AttentionRequest request=new AttentionRequest(uid);
        addHeaderAndParams(request);
        request.setMethod(HttpMethods.Delete);
        return new RequestTask<BaseResponse>(liteHttp,request,tag);
    }

    /**
     *  得到关注列表
     * @param uid
     * @param page
     * @param tag
     * @return
     */
     public RequestTask<AttentionList> getAttentionList(long uid,int page, String tag) {
        // The uid fills the attention-list URL, and the page number selects the slice.
        AttentionListRequest request = new AttentionListRequest(String.format(ProtocolConstant.URL_GET_USER_ATTENTION, uid));
        addHeaderAndParams(request);
        request.addUrlParam("page", "" + page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<AttentionList>(liteHttp, request, tag);
    }

    /**
     * 得到粉丝列表
     * @param uid
     * @param page
     * @param tag
     * @return
     */
    public RequestTask<FansList> getFansList(long uid,int page, String tag) {
        // Same shape as getAttentionList, against the fans URL and typed to FansList.
        FansListRequest request = new FansListRequest(String.format(ProtocolConstant.URL_GET_MY_FANS, uid));
        addHeaderAndParams(request);
        request.addUrlParam("page", "" + page);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<FansList>(liteHttp, request, tag);
    }

    /**
     * 检查更新版本
     * @param client_id
     * @param tag
     * @return
     */
    public RequestTask<Update>  getUpdate(long client_id,long last_time, String tag){
        // The client_id goes into the URL, and last_time is sent as a decimal query param.
        UpdateRequest request = new UpdateRequest(String.format(ProtocolConstant.URL_GET_UPDATE, client_id));
        addHeaderAndParams(request);
        request.addUrlParam("last_time", "" + last_time);
        request.setMethod(HttpMethods.Get);
        return new RequestTask<Update>(liteHttp, request, tag);
    }







	/**
	 * Json Request Header and Params
	 *
	 * @param request
	 */
	private void addHeaderAndParams(JsonAbsRequest request) {
		// Every builder calls this method first, so each request starts with the headers from
		// ProtocolHelper.getHeader(null) and the common params from ProtocolHelper.getParam().
		LinkedHashMap<String, String> header = ProtocolHelper.getHeader(null);
		request.setHeaders(header);

		LinkedHashMap<String, String> params = ProtocolHelper.getParam();

        // difiId stays null unless NetworkManager reports a Difi network. On any other network,
        // the check below skips device_id.
        String difiId = null;
        if(NetworkManager.getInstance().isDifiNetwork()) difiId = NetworkManager.getInstance().getDifiId();

        // Difi 网络下附加 device_id 参数
		if(!TextUtils.isEmpty(difiId)&&!difiId.equals("unknown")){
		    params.put("device_id", difiId);
        }

        // The finished map is installed as the request's params. In the code shown, builders add
        // their own query params such as page only after this call.
        request.setParamMap(params);
	}

	
}
