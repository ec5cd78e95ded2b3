package com.briteria.wink;

/**
 * Anything the engine can download: identified by its key, shown by its title, fetched from its url.
 */
public interface Resource {

    String getKey();

    String getTitle();

    String getUrl();
}
