package com.mp3.freedownload.musicdownloader.share;

import android.content.pm.ResolveInfo;

/**
 * One share target: the kind of content, the activity that receives it and the subject line.
 */
public class ShareInfo {
    public ShareType shareType;
    public ResolveInfo resolveInfo;
    public String title;
}
