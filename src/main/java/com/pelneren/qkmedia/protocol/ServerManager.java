/*
 * Fetches and caches a ResponseServerInfo from the host named by ProtocolConsts.CDN_HOST_NAME,
 * with a separate cached slot for each result of NetworkManager.isConnectedDifi(). getServerInfo
 * picks the LAN or WAN slot and returns it if set. Otherwise it submits a GetServerCallable to
 * ThreadPool and waits up to 15 seconds. The reset methods clear the slots so the next
 * getServerInfo queries again; UdpProtocol calls resetServerInfo when a reply carries error code
 * 6. getAuthKey reads auth_key from the slot that matches the current network state.
 */
package com.pelneren.qkmedia.protocol;

import android.text.TextUtils;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.request.RequestServerInfo;
import com.pelneren.qkmedia.protocol.response.ResponseServerInfo;
import com.pelneren.qkmedia.system.NetworkManager;
import com.pelneren.qkmedia.util.IPv4Util;
import com.pelneren.qkmedia.util.ThreadPool;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class ServerManager {
	private static final String TAG = ServerManager.class.getSimpleName();
	static ServerManager instance = null;
	UdpProtocol mCdnUdpProtocol;
	ResponseServerInfo lanServerInfo;
	Future<?> lanServerTask = null;
	Future<?> wanServerTask = null;
	ResponseServerInfo wanServerInfo ;
	public static ServerManager getInstance(){
		if(instance==null){
			synchronized (ServerManager.class) {
				if(instance==null){
					instance = new ServerManager();
				}
			}
		}
		return instance;
	}
	private ServerManager(){
		
	}
	
	public ResponseServerInfo getLanServerInfo() {
		return lanServerInfo;
	}
	
	public void resetLanServerInfo()
	{
		lanServerInfo = null;
	}
	
	/**
	 * Clears both cached replies so the LAN and WAN paths both query again on their next
	 * getServerInfo.
	 */
	public void resetServerInfo()
	{
		lanServerInfo = null;
		wanServerInfo = null;
		lanServerTask = null;
		wanServerInfo = null;
	}
	
	public void resetWanServerInfo()
	{
		wanServerInfo = null;
	}
	/**
	 * 查询服务器信息
	 */
	public ResponseServerInfo getServerInfo() throws Exception {
		// Holding the manager's lock lets only one caller query at a time, and a caller waiting
		// here finds the slot already filled by the one before it.
		synchronized (this) {
			boolean connectedIkuaike = NetworkManager.getInstance().isConnectedDifi();
			Logger.d(TAG, "log_protocol", " connected ikuaike={}",connectedIkuaike);
			// The branch follows the network state at call time; both branches run the same
			// callable, so this flag alone decides which slot the reply is stored in.
			if(connectedIkuaike){
				if(lanServerInfo!=null)
				{
					return lanServerInfo;
				}
				try {
					if (lanServerTask == null) {
						lanServerTask = ThreadPool.getInstance().submitTask(new GetServerCallable());
					}
					Logger.v(TAG, "log_protocol", "lanServerTask get serverInfo={},lanServerTask={}",lanServerInfo,lanServerTask);
					// Future.get throws TimeoutException after 15 seconds, or ExecutionException
					// if the callable threw; either is logged and rethrown, and lanServerInfo
					// stays null.
					lanServerInfo = (ResponseServerInfo) lanServerTask.get(15,TimeUnit.SECONDS);
					Logger.v(TAG, "log_protocol", "return lanServerTask={}",lanServerInfo);
					return lanServerInfo;
				} catch(Exception e){
					Logger.e(TAG, "log_protocol", " exception e={}",e);
					throw e;
				}
				finally {
					// Clearing the task on success and failure alike makes the next call after a
					// failure submit a fresh query.
					lanServerTask = null;
				}
			}else{
				if(wanServerInfo!=null){
					return wanServerInfo;
				}else{
					try{
						if (wanServerTask==null){
							wanServerTask = ThreadPool.getInstance().submitTask(new GetServerCallable());
						}
						Logger.v(TAG, "log_protocol", "wanServerInfo get wanServerInfo={}",wanServerInfo);
						wanServerInfo = (ResponseServerInfo) wanServerTask.get(15,TimeUnit.SECONDS);
						Logger.v(TAG, "log_protocol", "return wanServerInfo={}",wanServerInfo);
						return wanServerInfo;
					}catch(Exception e){
						Logger.e(TAG, "log_protocol", " exception in wanServerinfo e={}",e);
						throw e;
					}finally {
						wanServerTask = null;
					}					
				}
			}
		}
		
	
	}
	/**
	 * Runs on a ThreadPool thread and uses the manager's mCdnUdpProtocol; the finally block closes
	 * and nulls it, so each query opens a new channel.
	 */
	class GetServerCallable implements Callable<ResponseServerInfo> {
		String TAG = GetServerCallable.class.getSimpleName();
		@Override
		public ResponseServerInfo call() throws Exception {
	  		try {
								
				// getInetAddress returns an empty string when resolution fails, which becomes a
				// NETWORK_ERROR here before any socket is opened.
				String cdnip = getInetAddress(ProtocolConsts.CDN_HOST_NAME);
				if(!TextUtils.isEmpty(cdnip)) {
					Logger.d(TAG, "log_protocol", "cdnip = {}",cdnip);
				}else {
					Logger.e(TAG, "log_protocol", "error cdnip = null");
					throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR);
				}
				if(mCdnUdpProtocol == null){
					// Remote port 8500 on the resolved address; local port 0 lets the system pick
					// a free port.
					mCdnUdpProtocol = new UdpProtocol(cdnip, 8500, 0);
					mCdnUdpProtocol.open();
				}

				Logger.v(TAG, "log_protocol", " GetServerCallable begin");
				RequestServerInfo request = new RequestServerInfo(IPv4Util.ipToInt(cdnip));
				byte[] send = request.getBody();
				Logger.d(TAG, "log_protocol", "send={}",request.toString());
				// Blocks until UdpProtocol matches a reply, the request times out after its retry,
				// or the channel closes.
				byte[] recv = mCdnUdpProtocol.sendDataSync(request);
				ProtocolHead.setRepeatFlag(send);
				if(recv==null){
					throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_DATA_ERROR);
				}
				
				ResponseServerInfo response = new ResponseServerInfo(recv);
				response.parse();
				Logger.i(TAG, "log_protocol", "receive={}",response.toString());
				return response;

			} catch (Exception e) {
				Logger.e(TAG, "log_protocol", "exception e={}", e==null?"Null":e.getMessage());
				throw e;
			}finally{
				if(mCdnUdpProtocol != null){
					mCdnUdpProtocol.close();
					mCdnUdpProtocol = null;
				}

			}
		}

	}

	/**
	 * Returns the textual form of the address InetAddress.getByName resolves, or "" if it throws
	 * UnknownHostException.
	 */
	public String getInetAddress(String hostName){
		String address="";
		try {
			address = InetAddress.getByName(hostName).getHostAddress();
		} catch (UnknownHostException e) {
			Logger.e(TAG, "log_protocol", "exception e={}",e);
			e.printStackTrace();
		}
		return address;
	}

	/**
	 * Chooses the slot the same way getServerInfo does; if that slot is null, the exception is
	 * caught and the freshly allocated 4-byte array is returned.
	 */
	public byte[] getAuthKey() {
		byte[] authKey = new byte[4];
		try {

			boolean connectedIkuaike = NetworkManager.getInstance().isConnectedDifi();
			if (connectedIkuaike) {
				authKey = lanServerInfo.auth_key;
			} else {
				authKey = wanServerInfo.auth_key;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return authKey;
	}
	
}
