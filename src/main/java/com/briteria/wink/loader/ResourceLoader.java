/*
 * Maps a model to its resource info, a URL fetcher and a file.
 */
package com.briteria.wink.loader;

import java.io.File;

public interface ResourceLoader<T, Y> {

  public Y getModel(T model);

  public UrlFetcher<T> getFetcher(T model);

  public File getFile(T model, Y resourcinfo);

}
