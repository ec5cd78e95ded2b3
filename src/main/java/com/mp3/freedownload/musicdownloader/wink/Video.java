/*
 * Models a video entry from a source: its metadata, the candidate MediaResources parsed for it,
 * the resources handed to downloads, and the chosen preferred resource. getKey joins the source
 * name and vid, and each resource key starts from it. preferResource picks the best candidate once
 * with a comparator and caches it. cloneSelf copies metadata but not the candidate list, which
 * lets MediaResourceUrlFetcher re-parse without touching the original resources.
 */
package com.mp3.freedownload.musicdownloader.wink;

import android.content.Context;
import android.graphics.Point;

import com.mp3.freedownload.musicdownloader.util.ContextUtils;
import com.briteria.framework.util.CollectionUtils;
import com.briteria.wink.Resource;
import com.briteria.wink.model.Copyable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import com.mp3.freedownload.musicdownloader.util.Utils;

/**
 * 视频实体定义字段
 */
public class Video implements Resource, Copyable<Video> {
    private VideoSource source;// 视频来源网站
    public String vid;// 视频id
    public String title;// 视频标题
    public String announcer;// 播音员
    public String watchLink;// 网页地址（非下载地址）
    public String thumbnailUrl;// 视频缩略图下载地址
    /**
     * Once set, preferResource returns it without re-checking resources.
     */
    public MediaResource preferred;//最终被选择的最佳资源。若为null，需要使用{@link #preferResource(Context)}得到最终资源
    public List<MediaResource> resources;//可用资源列表
    /**
     * Filled through attachDownload when the loader builds a DownloadInfo, skipping resources with
     * an equal key.
     */
    public List<MediaResource> downloades;
    public int id;

    public String publishTime;
    public int durationSeconds;
    public String duration;
    public String resInfoUrl;// 视频基础信息（不包含下载地址）
    public String thumbnailSpareUrl;

    Video() {

    }


    public Video(VideoSource source) {
        setSource(source);
    }

    public VideoSource getSource() {
        return source;
    }

    void setSource(VideoSource source) {
        this.source = source;
    }

    @Override
    public String getKey() {
        // source must be non-null; a null vid yields the text "null" after the underscore.
        return this.source.name() + "_" + this.vid;// 当前视频对象的key值设置
    }

    @Override
    public String getTitle() {
        return this.title;
    }

    /**
     * 得到偏好资源的下载地址，若没有偏好资源则返回null
     */
    @Override
    public String getUrl() {
        return this.preferred != null ? this.preferred.url : null;

    }

    public Video cloneSelf() {
        Video clone = new Video();
        copyTo(clone);
        return clone;
    }

    @Override
    public void copyTo(Video clone) {
        // resources are not copied, so a clone starts with a null list. preferred is the same
        // object, not a copy. downloades gets a new list holding the same elements.
        if (this == clone) {
            return;
        }

        clone.id = this.id;
        clone.vid = this.vid;
        clone.title = this.title;
        clone.watchLink = this.watchLink;
        clone.resInfoUrl = this.resInfoUrl;
        clone.thumbnailUrl = this.thumbnailUrl;
        clone.source = this.source;
        clone.duration=this.duration;
        clone.durationSeconds=this.durationSeconds;
        clone.announcer=this.announcer;
        clone.publishTime=this.publishTime;
        clone.preferred=this.preferred;

        if (downloades!=null)clone.downloades=new ArrayList<>(this.downloades);
    }

    public void addResource(MediaResource resource) {
        // Sets this video as owner. Unlike downloades, duplicates are allowed here.
        Utils.requireNonNull(resource,"should add valid res");
        resource.setOwner(this);

        if (this.resources==null){
            this.resources=new ArrayList<>();
        }
        this.resources.add(resource);
    }

    void attachDownload(MediaResource res) {
        this.addDownload(res);
    }

    private void addDownload(MediaResource res) {
        if (downloades==null){
            downloades=new ArrayList<>();
        }
        // contains uses MediaResource.equals, which compares keys, so re-adding the same stream is
        // ignored.
        if (!downloades.contains(res))downloades.add(res);
    }

    /**
     * 获取最后的资源
     */
    public MediaResource preferResource(Context context) {
        // The choice is cached, so preferred must be set back to null to re-pick after resources
        // change. An empty list returns null without caching anything.
        if (this.preferred != null) {
            return this.preferred;
        }
        if (CollectionUtils.isEmpty(this.resources)) return null;
        // The screen size picks a target quality, and Collections.min returns the resource the
        // comparator ranks first.
        Point point= ContextUtils.getScreenSize(context);
        VideoQuality preferred= VideoQuality.preferQualityForScreen(point.x, point.y);
        Comparator<MediaResource> comparator=
            new MediaResourceComparator(this.source,preferred);
        this.preferred=Collections.min(this.resources,comparator);
        return this.preferred;
    }

    private static class MediaResourceComparator implements Comparator<MediaResource>{
        final VideoSource source;
        final VideoQuality preferredQuality;

        public MediaResourceComparator(VideoSource source, VideoQuality
                preferredQuality) {
            this.source = source;
            this.preferredQuality = preferredQuality;
        }

        @Override
        public int compare(MediaResource lhs, MediaResource rhs) {
            return compareResources(lhs, rhs);
        }

        /**
         * 1.优先使用视频
         * 2.优先使用同时包含音视频的
         * 3.优先使用mp4，最后比较质量
         */
        private int compareResources(MediaResource r1, MediaResource r2) {

            // Order of checks: video before non-video; non-video by codec, then quality. Among
            // videos, those with audio and video come first; video-only ones compare by codec,
            // then quality; combined ones prefer video/mp4, then quality. Example: a video/mp4
            // with codec "avc1, mp4a" beats a video/webm with only "vp9", because only the first
            // has an audio codec.
            final boolean r1Video = r1.isVideo();
            if (r1Video != r2.isVideo()) {
                return r1Video ? -1 : 1;
            }

            if (!r1Video) {
                return compareCodecThenQuality(r1,r2);
            }

            final boolean r1AV = r1.containAV();
            if (r1AV != r2.containAV()){
                return r1AV?-1:1;
            }

            if (!r1AV) {
                return compareCodecThenQuality(r1, r2);
            }

            // 优先权mp4
            final boolean r1mp4=r1.isMP4();
            if (r1mp4!=r2.isMP4()) {
                return r1mp4?-1:1;
            }

            VideoQuality q1=r1.getQuality();
            VideoQuality q2=r2.getQuality();
            return compareQuality(q1,q2);
        }

        private int compareCodecThenQuality(MediaResource r1, MediaResource
                r2) {
            String codec1=r1.codec;
            String codec2=r2.codec;

            // Codecs are compared case-insensitively, and quality breaks ties.
            int rs=Utils.compare(codec1,codec2,String.CASE_INSENSITIVE_ORDER);
            return rs!=0?rs:compareQuality(r1.getQuality(),r2.getQuality());
        }

        // should < 0 if q1 is more preferred
        // should >0 if q2 is more preferred
        // should == 0 if q1 is equal to q2
        private int compareQuality(VideoQuality q1, VideoQuality q2) {
            // When qualities differ, the screen-preferred quality wins outright. Otherwise
            // q2.compareTo(q1) ranks the constant declared later in VideoQuality first. Example:
            // if neither is preferred and q1 is declared after q2, the result is positive from
            // q2's side, so q1 ranks first.
            int rs = q2.compareTo(q1);
            if (rs != 0) {
                if (q1.equals(preferredQuality)) return -1;
                if (q2.equals(preferredQuality)) return 1;
            }
            return rs;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Video video = (Video) o;

        // Identity is vid, watchLink and source. id, title and resources play no part, and
        // hashCode uses the same three fields.
        if (vid != null ? !vid.equals(video.vid) : video.vid != null)
            return false;
        if (watchLink != null ? !watchLink.equals(video.watchLink) : video.watchLink != null)
            return false;
        if (source != video.source) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = vid != null ? vid.hashCode() : 0;
        result = 31 * result + (watchLink != null ? watchLink.hashCode() : 0);
        result = 31 * result + (source != null ? source.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "Video{" +
                "duration='" + duration + '\'' +
                ", durationSeconds=" + durationSeconds +
                ", resInfoUrl='" + resInfoUrl + '\'' +
                ", source=" + source +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", title='" + title + '\'' +
                ", vid='" + vid + '\'' +
                ", watchLink='" + watchLink + '\'' +
                '}';
    }
}
