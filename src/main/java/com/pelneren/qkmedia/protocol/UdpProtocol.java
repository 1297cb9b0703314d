/*
 * Sends request datagrams to one remote address and port and matches each reply to its request by
 * a "cmd-subCmd-sceq" key read from the packet header. Pending requests are held in callBacks as
 * CacheData entries; a reply, a final timeout, cancelRequest or close removes an entry and reports
 * through its listener. open creates the socket and starts one receive loop on rSignalPool. The
 * loop drops packets by source and XOR checksum, passes type-128 packets to serverRequestCb and
 * sends the rest to removeKey. Each pending request has its own TimeoutTimer, which resends once
 * and then reports a timeout. sendDataSync and sendData refuse to send unless open has succeeded.
 */
package com.pelneren.qkmedia.protocol;

import android.util.Log;

import com.pelneren.base.trace.Logger;
import com.pelneren.qkmedia.protocol.request.BaseRequest;
import com.pelneren.qkmedia.protocol.response.BaseResponse;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;

public class UdpProtocol {
	final String TAG = UdpProtocol.class.getSimpleName();
	/**
	 * With one retry, a request that never gets a reply is reported as timed out about 30 seconds
	 * after it was sent.
	 */
	final int TIME_OUT_MAX = 15 * 1000;// 发送等待超时时间
	/**
	 * retryCount 0 is below 1, so the first timeout resends; retryCount 1 is not, so the second
	 * reports REQUEST_ERROR_TIME_OUT.
	 */
	final int SEND_RETRY_MAX_COUNT = 1;

	public enum UdpProtocolState {
		UDP_STATE_IDEL, UDP_STATE_OPENED, UDP_STATE_CLOSED
	}

	private String remoteIP;
	private int remotePort;
	private int locPort;

	// 与远程连接的UDP端口
	private DatagramSocket udpSoc;
	private DatagramPacket rPacket;
	/**
	 * Shared by every recvData call; DatagramSocket.receive truncates a datagram longer than 512
	 * bytes to fit.
	 */
	private byte[] rBuffer = new byte[512];
	private Future<?> rFutre;
	private ScheduledExecutorService rSignalPool = Executors.newScheduledThreadPool(1);
	private UdpProtocolState state = UdpProtocolState.UDP_STATE_IDEL;

	/**
	 * Pending requests keyed by cmd-subCmd-sceq from the header; both send methods refuse a key
	 * that is already present.
	 */
	private Map<String, CacheData> callBacks = new HashMap<String, CacheData>();
	private OnUdpProtocolListener serverRequestCb; // 回调(用于服务器主动收到数据)

 	/**
 	 * Returns the reply bytes, or throws ProtocolException carrying whatever error released the
 	 * wait.
 	 */
 	public byte[] sendDataSync(BaseRequest request) throws ProtocolException {
		if(request == null){
			Logger.e(TAG, "log_protocol","request is null.");
			throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_PARAMS_ERROR);
		}
		byte[] data = request.getBody();
		int len = request.getLength();
		if (state != UdpProtocolState.UDP_STATE_OPENED) {
			Logger.e(TAG, "log_udp", " udptool state is not opened");
			throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_NO_SERVER);
		}
		if (data == null || data.length < 5) {
			Logger.e(TAG, "log_udp","param error,data is null or data.length");
			throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_PARAMS_ERROR);
		}
		dataDump("send", data, len);
		Logger.d(TAG, "log_udp", "sendDataSync loc=" + udpSoc.getLocalAddress().getHostAddress() + ":" + udpSoc.getLocalPort() + " => server:" + remoteIP + ":" + remotePort);
		String key = getKey(data);
		Logger.d(TAG, "log_udp", "sendDataSync:cmd = " + key + "\n len=" + len);
		Logger.d(TAG, "log_udp", "header=" + ProtocolHead.toString(data));
		CountDownLatch countDownLatch = new CountDownLatch(1);
		SyncSendListener listener = new SyncSendListener(countDownLatch);
		CacheData cacheData = new CacheData(data, len, listener);
		// Replies are matched by key alone, so a second pending request with the same key could
		// not be told apart and is refused.
		synchronized (callBacks) {
			if (callBacks.containsKey(key)) {
				Logger.d(TAG, "log_udp", "有相同的请求zai执行，请不要这样做");
				throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_PARAMS_ERROR);
			}
			callBacks.put(key, cacheData);
		}
		try {
			DatagramPacket sPacket = new DatagramPacket(data, len, InetAddress.getByName(remoteIP), remotePort);
			udpSoc.send(sPacket);
		} catch (IOException e) {
			Logger.e(TAG, "log_udp","sendDataSync--> error:" + e.getMessage());
			synchronized (callBacks) {
				// Removing the entry before throwing frees the key for a later attempt.
				callBacks.remove(key);
			}
			throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR);
		}

		// 在一个TIME_OUT_MAX的时间内若是没有得到回应，说明超时
		// (under the lock removeKey cancels it with, so a reply that came first cannot cancel it
		// before it is scheduled)
		synchronized (callBacks) {
			cacheData.timer = new TimeoutTimer(key);
			cacheData.timer.startByDelay(TIME_OUT_MAX);
		}

		try {
			Logger.i(TAG, "log_udp", "waiting for receive data lock");
			// No limit of its own: removeKey, doTimeOut after the last retry, cancelRequest or
			// close release the latch through SyncSendListener.
			countDownLatch.await();
		} catch (InterruptedException e) {
			Logger.e(TAG, "log_udp", "error in waiting receive data lock");
			throw new ProtocolException(RequestErrorCode.REQUEST_ERROR_CANCEL);
		} finally{
			Logger.d(TAG, "log_udp", "remove key={}",key);
			// Also runs after an interrupt, so an abandoned wait does not keep the key blocked.
			synchronized (callBacks) {
				callBacks.remove(key);
			}
		}
		// listener.error starts as REQUEST_ERROR_TIME_OUT and is overwritten by the path that
		// released the latch.
		if(listener.error==RequestErrorCode.REQUEST_ERROR_NO_ERROE){
			Logger.d(TAG, "log_udp", "request back key={}",key);
			return listener.recvData;
		}else{
			throw new ProtocolException(listener.error);
		}
		
	}

	/**
	 * 发送udp数据，异步方式
	 */
	public boolean sendData(final byte[] data, final int len, final OnUdpProtocolListener cb) {
		// Returns true once the sending thread starts, before the datagram is sent; a send failure
		// reaches only cb, and a duplicate key is only logged.
		boolean bRet = false;
		if (state != UdpProtocolState.UDP_STATE_OPENED) {
			Logger.e(TAG, "log_udp", "sendData->state is not opened");
			return bRet;
		}
		if (data == null || data.length < 5) {
			Logger.e(TAG, "log_udp", "sendData->param error,data is null");
			return bRet;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				UdpProtocol.this.dataDump("send", data, len);
				Logger.d(TAG, "log_udp", "loc" + udpSoc.getLocalPort() + " => " + remoteIP + ":" + remotePort);
				String key = getKey(data);
				Logger.d(TAG, "log_udp", "send data:\n" + " cmd = " + key + "\n len=" + len);
				Logger.d(TAG, "log_udp", ProtocolHead.toString(data));
				
				CacheData cacheData = null;
				// Without a callback nothing is registered, so a reply reaches removeKey with no
				// entry and is dropped, and no timer runs.
				if (cb != null) {
					synchronized (callBacks) {
						if (callBacks.containsKey(key)) {
							Logger.e(TAG, "log_udp", "hase same key in request ing...");
							return ;
						}
						cacheData = new CacheData(data, len, cb);
						callBacks.put(key, cacheData);
					}
				}
				try {
					DatagramPacket sPacket = new DatagramPacket(data, len, InetAddress.getByName(remoteIP), remotePort);
					udpSoc.send(sPacket);
				} catch (IOException e) {
					Logger.e(TAG, "log_udp", "sendData--> error:" + e.getMessage());
					callBacks.remove(key);
					if (cb != null) {
						cb.onUdpResponseRecv(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR, null,0);
					}
					return ;
				}
				// 在一个TIME_OUT_MAX的时间内若是没有得到回应，说明超时
				if (cb != null && cacheData != null) {
					// Started only after a successful send, so a failed send never leads to a
					// retry.
					cacheData.timer = new TimeoutTimer(key);
					cacheData.timer.startByDelay(TIME_OUT_MAX);
				}
			}
		}).start();

		bRet = true;
		return bRet;
	}

	/**
	 * Resends the stored copy of the request, marked as a resend, and restarts the timeout timer
	 * for this key.
	 */
	private void reTrySend(String key, CacheData cd) {
		// Called from doTimeOut while callBacks is locked; the repeat flag is set in the stored
		// copy, not the caller's array.
		Logger.e(TAG, "log_udp", "reTrySend--> key=" + key);
		ProtocolHead.setRepeatFlag(cd.sendData);
		try {
			DatagramPacket sPacket = new DatagramPacket(cd.sendData, cd.dataLen, InetAddress.getByName(remoteIP), remotePort);
			udpSoc.send(sPacket);
		} catch (IOException e) {
			Logger.e(TAG, "log_udp", "reTrySend--> error:" + e.getMessage());
			cd.listener.onUdpResponseRecv(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR, null, 0);
			return;
		}
		// The old timer has already fired; cancelling it ends its thread before a new Timer is
		// made.
		if (cd.timer != null) {
			cd.timer.cancel();
		}

		// 在一个TIME_OUT_MAX的时间内若是没有得到回应，说明超时
		cd.timer = new TimeoutTimer(key);
		cd.timer.startByDelay(TIME_OUT_MAX);
	}

	private void doTimeOut(String key) {
		Logger.e(TAG, "log_udp", "Do UDP Time out key={}", key);
		// 重试或者通知超时
		synchronized (callBacks) {
			// If a reply, cancel or close removed the entry first, the timeout does nothing.
			CacheData cd = callBacks.get(key);
			if (cd == null || cd.listener == null) {
				return;
			}
			Logger.e(TAG, "log_udp", "retry count={}",key,cd.retryCount);
			// retryCount grows after each resend; once it reaches the limit the listener gets
			// REQUEST_ERROR_TIME_OUT, which releases a waiting sendDataSync, and the entry is
			// removed.
			if (cd.retryCount < UdpProtocol.this.SEND_RETRY_MAX_COUNT) {
				// 需要重试
				reTrySend(key, cd);
				cd.retryCount++;
			} else {
				// 无需重试
				cd.listener.onUdpResponseRecv(RequestErrorCode.REQUEST_ERROR_TIME_OUT, null, 0);
				callBacks.remove(key);
			}
		}

	}

	/**
	 * 打开通信链路
	 */
	public boolean open() {
		synchronized (this) {
			if (state == UdpProtocolState.UDP_STATE_OPENED) {
				Logger.d(TAG, "log_udp", "udp has opend");
				return true;
			}
			Logger.d(TAG, "log_udp", "open start----->");
			boolean bRet = false;
			bRet = openUdp();
			if (bRet) {
				state = UdpProtocolState.UDP_STATE_OPENED;
				// State must be OPENED before the loop starts, because recvRunnable exits when it
				// sees any other state.
				startRecvThread();
			}
			Logger.d(TAG, "log_udp", "open end------> ret=" + bRet);
			return bRet;
		}
	}

	/**
	 * 关闭通道
	 */
	public void close() {
		// 资源释放，并把未回应的应答结果通知给请求者
		synchronized (this) {
			Logger.d(TAG, "log_udp", "close----->");
			if (state == UdpProtocolState.UDP_STATE_CLOSED) {
				Logger.d(TAG, "log_udp", "udp has closed");
				return;
			}
			// Setting the state first stops the loop after its current pass; cancelling rFutre
			// interrupts its sleep, and closing the socket makes a blocked receive throw.
			state = UdpProtocolState.UDP_STATE_CLOSED;
			if (rFutre != null) {
				rFutre.cancel(true);
				rFutre = null;
			}
			closeUdp();

			synchronized (callBacks) {
				// Each pending request gets REQUEST_ERROR_CANCEL, which releases any thread
				// blocked in sendDataSync.
				for (CacheData cd : callBacks.values()) {
					if (cd.timer != null) {
						cd.timer.cancel();
						cd.timer = null;
					}
					if (cd.listener != null) {
						cd.listener.onUdpResponseRecv(RequestErrorCode.REQUEST_ERROR_CANCEL, null, 0);
					}
				}
				callBacks.clear();
			}
			serverRequestCb = null; // 抹掉回调
		}
	}

	/**
	 * 取消一个请求，并在回调函数中通知取消
	 */
	public void cancelRequest(int cmd, int subCmd, int sceq) {
		// Same format as getKey, so the three values must equal those in the request header.
		String key = cmd + "-" + subCmd + "-" + sceq;
		synchronized (callBacks) {
			CacheData cd = callBacks.get(key);
			if (cd != null) {
				if (cd.timer != null) {
					cd.timer.cancel();
					cd.timer = null;
				}
				if (cd.listener != null) {
					cd.listener.onUdpResponseRecv(RequestErrorCode.REQUEST_ERROR_CANCEL, null, 0);
				}
				callBacks.remove(key);
			}
		}
		Logger.d(TAG, "log_udp", "cancelRequest key=" + key);
	}

	public int getLocPort() {
		return locPort;
	}

	public String getRemoteIP() {
		return remoteIP;
	}

	public int getRemotePort() {
		return remotePort;
	}

	private boolean openUdp() {
		boolean bRet = false;
		try {
			// Created only when missing; locPort 0 binds the socket to a free port chosen by the
			// system.
			if (udpSoc == null) {
				udpSoc = new DatagramSocket(locPort);
			}
			if (rPacket == null) {
				rPacket = new DatagramPacket(rBuffer, rBuffer.length);
			}
			bRet = true;
		} catch (SocketException e) {
			closeUdp();
			Logger.e(TAG, "log_udp", "open udp port error:" + e.getMessage());
		}
		return bRet;
	}

	private void closeUdp() {
		if (udpSoc != null) {
			udpSoc.close();
		}
		if (rPacket != null) {
			rPacket = null;
		}
	}

 	/**
 	 * Passes only when the XOR of the first length bytes is zero, e.g. 0x12 ^ 0x34 = 0x26, then
 	 * 0x26 ^ 0x26 = 0; null or length 0 fails. Negative bytes widen with their upper bits set, but
 	 * a zero low byte needs an even number of them, so the upper bits cancel.
 	 */
 	boolean verificationData(byte[] data,int length) {
		boolean ret = true;
		if (data != null && length > 0)
		{
			int code = 0x00;
			for(int i=0;i<length;i++) {
				code = code ^ data[i];
			}
			if (code != 0) {
				ret = false;
			}
		}
		else{
			ret = false;
			Logger.e(TAG, "log_protocol", "data={}",data);
		}
		return ret;
	}

	/**
	 * 接受来自服务器的应答数据
	 */
	private void recvData() {
		int recvLen = 0;
		try {
			udpSoc.receive(rPacket);
			// Packets from any address or port other than the remote one are dropped and never
			// touch pending requests.
			if (!isFromRemote(rPacket)) {
				Logger.e(TAG, "log_udp", "recvdata from unexpected source:" + rPacket.getAddress() + ":" + rPacket.getPort());
				return;
			}
			recvLen = rPacket.getLength();
			
			RequestErrorCode error = RequestErrorCode.REQUEST_ERROR_NO_ERROE;
			
			byte resp[] = new byte[recvLen];
			dataDump("recv", rBuffer, recvLen);
			
			// The checksum is tested before the length, so a short packet reaches the length test
			// only if its bytes XOR to zero.
			if(!verificationData(rBuffer,recvLen))
			{
				Logger.e(TAG, "log_udp", "error:verfiation data failed");
				return;
			}
			
			// Under five bytes, resp keeps its received length but stays zero-filled, and error
			// becomes REQUEST_ERROR_DATA_ERROR.
			if(recvLen<5)
			{
				Logger.e(TAG, "log_udp", "recvdata data error");
				error = RequestErrorCode.REQUEST_ERROR_DATA_ERROR;
				recvLen = 0;
			}
			else
			{
				System.arraycopy(rBuffer, 0, resp, 0, recvLen);
			}	
			Log.i(TAG, "recv data:\n" + ProtocolHead.toString(resp) + "\nlen=" + recvLen);
			try 
			{
				// Parses only the header to read its error field; a parse exception is ignored and
				// the packet is handled as usual.
				BaseResponse baseResp = new BaseResponse(resp) {						
					@Override
					public void parseData() {}
				};
				baseResp.parse();
				// Error 6 clears ServerManager's cached info, so its next getServerInfo queries
				// again, and fails the matching pending request with REQUEST_ERROR_NETWORK_ERROR.
				if(baseResp.error == 6) {
					Logger.e(TAG, "log_protocol", "error key");
					ServerManager.getInstance().resetServerInfo();
					removeKey(RequestErrorCode.REQUEST_ERROR_NETWORK_ERROR,resp);
					
					return;
				}									
			}catch(Exception e){
				
										
			}
			
			if(ProtocolHead.getPackgeType(resp) == 128){
				//服务器主动发多来的消息
				Logger.d(TAG, "log_udp", "recvdata data is request");
				if(serverRequestCb != null){
					serverRequestCb.onUdpRequestRecv(resp, recvLen);
				}
			}else{
				//从服务器得到的返回消息处理，要与发送请求的消息一一对应
				removeKey(error, resp);
			}
		} catch (IOException e) {
			Logger.d(TAG, "log_udp", "recvdata error:" + e.getMessage());
		}
	}

	private boolean isFromRemote(DatagramPacket packet) throws IOException {
		InetAddress source = packet.getAddress();
		if (source == null || packet.getPort() != remotePort) {
			return false;
		}
		return source.equals(InetAddress.getByName(remoteIP));
	}

	/**
	 * The listener gets resp only when error is NO_ERROE; an exception from it is caught, so the
	 * entry is still removed and its timer cancelled.
	 */
	public void removeKey(RequestErrorCode error,byte[] resp) {
		String key = getKey(resp);
		Logger.d(TAG, "log_udp", "recvdata data success cmd= " + key);

		synchronized (callBacks) {
			CacheData cd = callBacks.get(key); // 并非所有的应答都需要回调
			if (cd == null || cd.listener == null) {
				Logger.d(TAG, "log_udp", "recvdata data no callback");
			} else {
				try {
					cd.listener.onUdpResponseRecv(error, error == RequestErrorCode.REQUEST_ERROR_NO_ERROE?resp:null, 0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				callBacks.remove(key);
				if(cd.timer!=null)
				{
					cd.timer.cancel();
				}
			}
		}
	}
	
	

	/**
	 * Two lowercase hex digits and a space per byte, e.g. bytes 0x0a and 0xff give "0a ff ".
	 */
	private void dataDump(String info, byte[] data, int len) {
		String buf = info + "-data-dump:";
		for (int i = 0; i < len; i++) {
			buf += String.format("%02x ", data[i]);
		}
		Logger.d(TAG, "log_udp", buf);
	}

	/**
	 * For example cmd 1, subCmd 2 and sequence 7 give "1-2-7".
	 */
	private String getKey(byte[] data) {
		int cmd = ProtocolHead.getCmdFromData(data);
		int subCmd = ProtocolHead.getSubCmdFromData(data);
		int sceq = ProtocolHead.getSceqFromData(data);
		String key = cmd + "-" + subCmd + "-" + sceq;

		return key;
	}

	private void startRecvThread() {
		// A second call while a loop future exists does nothing; close nulls rFutre so a later
		// open can start a new loop.
		if (rFutre != null) {
			Logger.e(TAG, "log_udp", "rFutre != null");
			return;
		}
		rFutre = rSignalPool.submit(recvRunnable);
	}

	/****************************************************************
	 * 内部类请分界线
	 ****************************************************************/
	
	class TimeoutTimer extends Timer {
		String key;

		public TimeoutTimer(String key) {
			super();
			this.key = key;
		}

		/**
		 * One-shot: doTimeOut(key) runs once after delay milliseconds on this Timer's own thread.
		 */
		public void startByDelay(int delay) {
			schedule(new TimerTask() {

				@Override
				public void run() {
					doTimeOut(key);
				}
			}, delay);
		}
	}



	/**
	 * Copies the first len bytes, so resends and the repeat flag use this copy even if the caller
	 * reuses its array.
	 */
	class CacheData {
		public byte[] sendData;
		public int dataLen;
		public OnUdpProtocolListener listener;
		public TimeoutTimer timer;
		public int retryCount = 0;

		public CacheData(byte[] data, int len, OnUdpProtocolListener cb) {
			super();
			listener = cb;
			sendData = new byte[len];
			System.arraycopy(data, 0, sendData, 0, len);
			dataLen = len;
		}
	}

	public interface OnUdpProtocolListener {
		void onUdpRequestRecv(byte[] recv, int len); // 收到服务器主动发来的数据
		void onUdpResponseRecv(RequestErrorCode error, byte[] recvData, int len); // 收到响应
	}

	/**
	 * Connects the callback path to sendDataSync: a completion stores the data and error, then
	 * counts the latch down.
	 */
	class SyncSendListener implements OnUdpProtocolListener {
		public byte[] recvData;
		public RequestErrorCode error = RequestErrorCode.REQUEST_ERROR_TIME_OUT;

		CountDownLatch countDownLatch;

		public SyncSendListener(CountDownLatch countDownLatch) {
			this.countDownLatch = countDownLatch;
		}

		@Override
		public void onUdpRequestRecv(byte[] recv, int len) {

		}

		@Override
		public void onUdpResponseRecv(RequestErrorCode error, byte[] recvData, int len) {
			this.recvData = recvData;
			this.error = error;
			countDownLatch.countDown();
		}

	}

	public UdpProtocol(String remoteIP, int remotePort, int locPort) {
		this.remoteIP = remoteIP;
		this.remotePort = remotePort;
		this.locPort = locPort;
	}
	
	public void setServerRequestCb(OnUdpProtocolListener l) {
		serverRequestCb = l;
	}

	Runnable recvRunnable = new Runnable() {
		@Override
		public void run() {
			// Each pass handles one datagram, then sleeps a second unless the future was
			// cancelled, so successive packets are handled at least a second apart.
			while (state == UdpProtocolState.UDP_STATE_OPENED) {
				try {
					Logger.d(TAG, "log_udp", "recv thread run");
					recvData();
					if (!rFutre.isCancelled()) {
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			Logger.d(TAG, "log_udp", "in recv thread cancel");
		}
	};
	
}
