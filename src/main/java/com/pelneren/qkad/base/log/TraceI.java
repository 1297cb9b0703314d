/*
 * Tracing callbacks for info and error messages; the two-argument forms take a second string.
 */
package com.pelneren.qkad.base.log;

/** 外部用于trace的一个接口函数 */
public interface TraceI {
	/** 输出一条普通信息 */
	public void fmtI (String logMessage, String formatString);
	public void fmtI (String logMessage);
	/**用于调试错误 */
	public void fmtE (String logMessage, String formatString);
	public void fmtE (String logMessage);
}
