package com.mp3.freedownload.musicdownloader.xm;

public class XMConfig
{
	/**
	 * The search term, URL-encoded by XMTask, is appended after key=. The stub.server setting
	 * points the host at <stub.server>/xiami.
	 */
	public final static String searchUrl = (System.getProperty("stub.server") == null
			? "http://api.xiami.com" : System.getProperty("stub.server") + "/xiami")
			+ "/web?v=2.0&app_key=1&r=search%2Fsongs&page=1&limit=50&key=";
}
