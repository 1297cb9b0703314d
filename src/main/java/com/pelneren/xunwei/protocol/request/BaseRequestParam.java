/*
 * Abstract holder of shared public request fields; ts is a boxed Long, so it can stay null.
 */
package com.pelneren.xunwei.protocol.request;

public abstract class BaseRequestParam {
	public String pro_ver;
	public String client_ver;
	public String os;
	public String os_ver;
	public String token;
	public long uid;
	public Long ts;
	public String session;
}
