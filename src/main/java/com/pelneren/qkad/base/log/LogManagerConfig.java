package com.pelneren.qkad.base.log;

/** 配置文件的类，存放配置信息
 *  现改为需要对所有的成员变量都赋予默认值
 */
public class LogManagerConfig {
	
	public static final int LOG_SUBMIT_MODE_HTTP = 1;
	public static final int LOG_SUBMIT_MODE_FTP = 2;
	
	/** 日志提交方式 */
	public int mSubmitMode = LOG_SUBMIT_MODE_HTTP;
	/** 日志记录系统查询运行服务器的连接情况
	 *  ：如response time, net type, connect stuts
	 * */
	public String mNetTryerUrl;
	/** 日志提交的服务器IP地址 */
	public String mServerURL = null;
	/** 日志提交服务器的端口 */
	public int mServerPort = -1;
	/** 上传服务器用户名 */
	public String mFtpUserName;
	/** 上传服务器密码 */
	public String mFtpPassword;
	/** 上传服务器路径 */
	public String mFtpPath;
	/**
	 * One day in milliseconds: 24 * 3600 * 1000 = 86,400,000, which fits in an int before being
	 * widened to long.
	 */
	private static final long DEF_SUBMIT_TIME_INTERVAL = 1 * 24 * 3600 * 1000;
	/** 等待本地日志上传的最大时间 */
	public long mSubmitTimeInterval = DEF_SUBMIT_TIME_INTERVAL;
	private static final boolean DEF_ENABLE_KEY_INDEX = false;
	/** 是否建立关键字索引表 */
	public boolean mEableKeyIndex = DEF_ENABLE_KEY_INDEX;
	private static final boolean DEF_ENALBE_EMPTY_IMSI = false;	
	/** 不是SD 卡模板并且该值为true，IndexDB & TempLogDB 工作在非SDCARD状态
	 * 本模式适用于日志保存在内存中，并且之关闭了加密机制下所有的表数据保存都在内存中
	 */
	public boolean mEnableEmptyIMSI = DEF_ENALBE_EMPTY_IMSI;
	/** 日志存放的数据目录 */
	public String mDataDir = null;
	/** 运行过程中的单个日志 */
	public String mTempDbTable = null;
	/** 当前SIM 卡的IMSI 号 */
	public String mImsi = null;
	/**
	 * LogManager moves temp logs to a submit file when the temp row count equals this value
	 * exactly.
	 */
	private static final int DEF_LOG_MAX_SIZE = 500;	
	/**
	 * 默认的日志上传阀值 该阀值和上传间隔时间键，则该参数起作用
	 */
	public int mLogMaxSize = DEF_LOG_MAX_SIZE;
	private static final int DEF_LOG_MIN_SIZE = 0;
	/**
	 * 日志上传阀值的有效最小值
	 */
	public int mLogMinSize = DEF_LOG_MIN_SIZE;
	private static final int DEF_LOG_FILES_MAX_NUM = 20;
	/**
	 * 日志文件保存的最大数量
	 */
	public int mLogFilesMaxNum = DEF_LOG_FILES_MAX_NUM;
	/** 是否需要对数据进行加密 */
	private static final boolean DEF_ENABLE_DATA_ENCRYPT = false;
	public boolean mEnableDataEnCrypt = DEF_ENABLE_DATA_ENCRYPT;
	private static final String DEF_FILE_NAME_PREFIX = "log";
	/** 保存日志的文件名前缀 */
	public String mFileNamePrefix = DEF_FILE_NAME_PREFIX;
	/** The tracer proxy,the log manager use it to trace */
	public TraceI mTracer = null;
	/** 为上一次上传日志操作的Session ID */
	public String mSessionID = null;
	/** 日志上传者的UID */
	public String mUID = null;
	/** 日志上传渠道 */
	public String mChannelID = null;	
	/** 上次上传日志应用所属的Bundle 包名 */
	public String mBundlePkgName = null;
	/** 上次上传日志应用的版本 */
	public String mVersion = null;
	/** 上次上传日志设备的Mac 地址 */
	public String mMac = null;
	/** 日志上传失败的最大次数,默认为3次 */
	private static final int DEF_LOG_SUBMIT_TRY_MAX_TIMES = 3;
	/**
	 * Maximum number of failed submit attempts, 3 by default.
	 */
	public int mSubmutTryMaxTimes = DEF_LOG_SUBMIT_TRY_MAX_TIMES;
}
