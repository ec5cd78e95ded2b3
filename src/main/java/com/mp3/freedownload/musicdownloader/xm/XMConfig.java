package com.mp3.freedownload.musicdownloader.xm;

public class XMConfig
{
	/**
	 * The search term is appended verbatim after key=, with no encoding here.
	 */
	public final static String searchUrl = "http://api.xiami.com/web?v=2.0&app_key=1&r=search%2Fsongs&page=1&limit=50&key=";
}
