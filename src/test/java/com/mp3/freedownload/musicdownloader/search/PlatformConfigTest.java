package com.mp3.freedownload.musicdownloader.search;

import com.briteria.framework.notification.NotificationCenter;
import com.briteria.framework.notification.TopicSubscriber;
import com.mp3.freedownload.musicdownloader.platform.SearchPlatformManager;
import com.mp3.freedownload.musicdownloader.yt.BothSearch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class PlatformConfigTest {
    private final List<String> topics = new ArrayList<>();
    private final TopicSubscriber<Object> subscriber = (topic, data) -> topics.add(topic);

    @After
    public void defaults() {
        NotificationCenter.getInstance().unsubscribe("event_platforms_refresh", subscriber);
        SearchPlatformManager.getInstance().applyConfig(null);
    }

    private String[] apply(String json) throws Exception {
        int before = topics.size();
        SearchPlatformManager.getInstance().applyConfig(json);
        Await.until(() -> topics.size() > before);
        return SearchPlatformManager.getInstance().getPlatforms();
    }

    @Test
    public void remoteConfigSetsThePlatformTabsAndTellsSubscribers() throws Exception {
        NotificationCenter.getInstance().subscribe("event_platforms_refresh", subscriber);
        assertArrayEquals(new String[]{"3", "5", "1"}, SearchPlatformManager.getInstance().getPlatforms());

        assertArrayEquals(new String[]{"1", "5", "0"}, apply("{\"platform\":\"1;5\",\"enable\":1}"));
        assertArrayEquals(new String[]{"5", "0", "0"}, apply("{\"platform\":\"5\",\"enable\":1}"));
        String[] off = apply("{\"platform\":\"1;5;3\",\"enable\":0}");
        assertArrayEquals(new String[]{"0", "0", "0"}, off);
        // a switched-off tab answers unsupported without asking any platform
        assertEquals("[unsupported]", PlatformSearchTest.search(new BothSearch(), "lena", off[0]).events.toString());
        assertArrayEquals(new String[]{"3", "5", "1"}, apply("{\"enable\":1}"));
        assertEquals(4, topics.size());
    }
}
