/*
 * UrlFetcher that does no work: release is empty, fetch returns 0 and getUrl returns null.
 */
package com.briteria.wink.loader;

/**
 * 直接读取Url的Fetcher。当前不做任务处理。
 * 
 */
public class DirectUrlFetcher<T> implements UrlFetcher<T> {

	@Override
	public void release() {

	}

	@Override
	public int fetch(T url, boolean isResume) throws Exception {
		return 0;
	}

	@Override
	public String getUrl() {
		return null;
	}

}
