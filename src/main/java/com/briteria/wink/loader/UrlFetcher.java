/*
 * Fetches a model, optionally resuming, reports its current URL and can be released.
 */
package com.briteria.wink.loader;

/**
 * Url解析器
 * 
 */
public interface UrlFetcher<T> {
	void release();

	int fetch(T model, boolean isResume) throws Exception;
	
	/**
	 * 获取当前要读取的URL资源
	 */
	String getUrl();
}
