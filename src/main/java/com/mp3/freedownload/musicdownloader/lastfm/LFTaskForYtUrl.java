/*
 * Fetches a Last.fm track page on a background thread, finds the play link in its header, and
 * turns that link into a video id, which is handed to a listener on the main thread.
 * doInBackground passes its parameters to getVideoIdFromUrl, parseVideoId downloads and parses the
 * page, and onPostExecute hands the result to notifyResult. Every failure along the way yields
 * null, so setListener should be called before execute and the listener must accept a null id.
 */
package com.mp3.freedownload.musicdownloader.lastfm;

import android.os.AsyncTask;

import com.briteria.framework.log.NLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class LFTaskForYtUrl extends AsyncTask {
  private static final Pattern youtubeWatchPattern = Pattern.compile("(http|https)://(www\\.|m.|)youtube\\.com/watch\\?v=(.+?)( |\\z|&)"); // 第3组为id
  private static final Pattern youtubeShortPattern = Pattern.compile("(http|https)://(www\\.|)youtu.be/(.+?)( |\\z|&)");


  @Override protected Object doInBackground(Object[] params) {
    return getVideoIdFromUrl((String[]) params);
  }

  @Override protected void onPostExecute(Object o) {
    notifyResult((String)o);
  }

  /**
   * Jsoup's get blocks on the network, so this runs only from doInBackground; a connection or
   * parse exception is logged and gives null.
   */
  private String parseVideoId(String lfUrl) {
    Document document = null;
    try {
      document = Jsoup.connect(lfUrl).get();//创建连接 获取文档
    } catch (Exception e) {
      NLog.printStackTrace(e);
      return null;
    }
    if (document == null) {
      return null;
    }
    Elements infoElements = document.select("div.header-new-actions");// 使用css选择器
    if (infoElements == null || infoElements.size() == 0) {
      return null;
    }
    Element infoElement = infoElements.first();
    if (infoElement == null) {
      return null;
    }
    // Only the first header block and the first play link inside it are examined.
    Elements ytElements = infoElement.select("a.header-new-playlink");
    Element ytElement = ytElements.first();
    String ytUrl = ytElement == null ? null : ytElement.attributes().get("href");
    if (ytUrl == null) {
      return null;
    }
    String id = null;
    Matcher watchPatternMatcher = youtubeWatchPattern.matcher(ytUrl);
    // The watch form is tried first, then the short form; if neither matches but the whole href is
    // one run of visible non-space characters, the href itself is returned as the id, and an href
    // containing a space gives null.
    if (watchPatternMatcher.find()) {
      id = watchPatternMatcher.group(3);
    } else {
      Matcher shortPatternMatcher = youtubeShortPattern.matcher(ytUrl);
      if (shortPatternMatcher.find()) {
        id = shortPatternMatcher.group(3);
      } else if (ytUrl.matches("\\p{Graph}+?")) {
        id = ytUrl;
      }
    }
    return id;
  }

  /**
   * Only data[0] is used; further strings are ignored and an empty array throws.
   */
  protected String getVideoIdFromUrl(String... data) {
    String lfUrl = data[0];
    return parseVideoId(lfUrl);
  }

  void setListener(IOnSearchResultListener listener) {
    this.listener = listener;
  }

  private IOnSearchResultListener listener;

  public interface IOnSearchResultListener {
    void onResult(String ytUrl);
  }

  /**
   * Called on the main thread from onPostExecute; with no listener set the id is dropped.
   */
  protected void notifyResult(String id) {
    if (listener != null) {
      listener.onResult(id);
    }
  }

}
