/*
 * An Application base that builds one AsyncHttpClient at startup and wraps it in an ApiHttpClient.
 * A subclass configures both through onInit, then the global ImageLoader is initialised. instance
 * is set at the start of onCreate, so getInstance returns null before the application is created.
 */
package com.telsario.pzlibrary;

import android.app.Application;

import com.loopj.android.http.AsyncHttpClient;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.telsario.pzlibrary.http.ApiHttpClient;

import java.io.File;

/**
 * 库的Application基类：创建共享的AsyncHttpClient和ApiHttpClient，交给onInit配置，
 * 并以imageDiskCache()为磁盘缓存初始化图片加载。
 */
public class App extends Application {

	private static App instance;

	private ApiHttpClient apiHttpClient;

	public static App getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// JVM的http.proxyHost/http.proxyPort设置了时，所有请求经此代理
		String proxyHost = System.getProperty("http.proxyHost");
		String proxyPort = System.getProperty("http.proxyPort");
		if (proxyHost != null && proxyPort != null) {
			// A non-numeric port makes parseInt throw here, and startup fails.
			httpClient.setProxy(proxyHost, Integer.parseInt(proxyPort));
		}
		apiHttpClient = new ApiHttpClient(httpClient);
		// Runs before the image loader is set up, so a subclass configures the client before any
		// request is made.
		onInit(apiHttpClient, httpClient);
		ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(this);
		File cacheDir = imageDiskCache();
		// A null directory keeps the image loader's default disk cache; a directory from a
		// subclass gets an unbounded cache.
		if (cacheDir != null) {
			builder.diskCache(new UnlimitedDiskCache(cacheDir));
		}
		ImageLoader.getInstance().init(builder.build());
	}

	/** 配置网络请求（超时、公共请求头） **/
	public void onInit(ApiHttpClient apiHttpClient, AsyncHttpClient httpClient) {
	}

	/** 图片磁盘缓存目录，null时用默认目录 **/
	public File imageDiskCache() {
		return null;
	}

	public ApiHttpClient getApiHttpClient() {
		return apiHttpClient;
	}
}
