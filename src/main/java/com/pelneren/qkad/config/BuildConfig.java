package com.pelneren.qkad.config;

/**
 * @ClassName BuildConfig
 * @Description 配置文件
 */
public class BuildConfig {
	public static final boolean TEST = false;
	public static final boolean DEBUG = false;
}
