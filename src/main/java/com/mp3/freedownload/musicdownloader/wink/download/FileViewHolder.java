/*
 * Base row holder whose helpers look up a view by id in the item view and skip it when the layout
 * lacks that id, so one set of helpers serves several row layouts. Subclasses implement bindData
 * and may override setEditMode and bindClicks, which do nothing here. Selection is a static map
 * keyed by item key and shared by every holder and by the fragment. It therefore survives
 * rebinding and has to be cleared when edit mode ends.
 */
package com.mp3.freedownload.musicdownloader.wink.download;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.mp3.freedownload.musicdownloader.R;
import com.briteria.wink.request.DownloadInfo;

import java.util.HashMap;
import java.util.Map;

public abstract class FileViewHolder extends RecyclerView.ViewHolder {

    /**
     * Only membership is tested, and the helpers here only store true. Being static, it holds one
     * selection for the whole process and is not tied to any adapter.
     */
    public static Map<String, Boolean> selectedItems = new HashMap<>();
    private final Context context;

    public FileViewHolder(Context context, View itemView) {
        super(itemView);
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void setTextRes(int viewId, int resId) {
        setText2(viewId, getContext().getResources().getString(resId));
    }

    public void setTextFormatted(int viewId, int resId, Object... formatArgs) {
        setText2(viewId, getContext().getResources().getString(resId, formatArgs));
    }

    public void setText2(int viewId, CharSequence text) {
        TextView textView = (TextView) itemView.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
            // Hides the duration view for empty text and shows it again for non-empty text.
            if (viewId == R.id.item_duration) {
                textView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Sets text and a colour resource. For the duration view, empty text hides it, while non-empty
     * text leaves its visibility as it was.
     */
    public void setTextWithColor(int viewId, CharSequence text, int colorRes) {
        TextView textView = (TextView) itemView.findViewById(viewId);
        if (textView != null) {
            textView.setText(text);
            textView.setTextColor(getContext().getResources().getColor(colorRes));
            if (viewId == R.id.item_duration && TextUtils.isEmpty(text)) {
                textView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drives up to three bars from one percentage. item_progress shows progress + 5 and
     * item_progress_1 shows progress + 9, both capped at 100, and values of 1 or less are shown
     * unchanged; item_progress_2 gets the raw value. For 50 the bars show 55, 59 and 50; for 93
     * they show 98, 100 and 93; for 1 all three show 1.
     */
    public void setProgress(int progress) {
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);
        if (progressBar != null) {
            int addProgress = progress + 5;
            if (addProgress >= 100) {
                progressBar.setProgress(100);
            } else if (progress <= 1) {
                progressBar.setProgress(progress);
            } else {
                progressBar.setProgress(addProgress);
            }
        }

        ProgressBar progressBar1 = (ProgressBar) itemView.findViewById(R.id.item_progress_1);
        if (progressBar1 != null) {
            int addProgress = progress + 9;
            if (addProgress >= 100) {
                progressBar1.setProgress(100);
            } else if (progress <= 1) {
                progressBar1.setProgress(progress);
            } else {
                progressBar1.setProgress(addProgress);
            }
        }

        ProgressBar progressBar2 = (ProgressBar) itemView.findViewById(R.id.item_progress_2);
        if (progressBar2 != null) {
            progressBar2.setProgress(progress);
        }
    }

    /**
     * Applies the same drawable resource to whichever of the three bars the layout contains.
     */
    public void setProgressDrawable(int progressDrawableRes) {
        ProgressBar progressBar = (ProgressBar) itemView.findViewById(R.id.item_progress);
        if (progressBar != null) {
            progressBar.setProgressDrawable(getContext().getResources().getDrawable(progressDrawableRes));
        }
        ProgressBar progressBar1 = (ProgressBar) itemView.findViewById(R.id.item_progress_1);
        if (progressBar1 != null) {
            progressBar1.setProgressDrawable(getContext().getResources().getDrawable(progressDrawableRes));
        }
        ProgressBar progressBar2 = (ProgressBar) itemView.findViewById(R.id.item_progress_2);
        if (progressBar2 != null) {
            progressBar2.setProgressDrawable(getContext().getResources().getDrawable(progressDrawableRes));
        }
    }

    public void setImageRes(int viewId, int imageRes) {
        ImageView imageView = (ImageView) itemView.findViewById(viewId);
        if (imageView != null) {
            imageView.setImageResource(imageRes);
        }
    }

    /**
     * Glide shows the default album image as a placeholder while the URL loads into the view.
     */
    public void loadImage(int viewId, String url) {
        ImageView imageView = (ImageView) itemView.findViewById(viewId);
        if (imageView != null) {
            ((RequestBuilder) Glide.with(context).load(url).placeholder(R.drawable.album_default)).into(imageView);
        }
    }

    /**
     * Works like loadImage, but always targets the item_icon view.
     */
    public void loadThumbnail(String url) {
        ImageView viewThumbnail = (ImageView) itemView.findViewById(R.id.item_icon);
        if (viewThumbnail != null) {
            ((RequestBuilder) Glide.with(context).load(url).placeholder(R.drawable.album_default)).into(viewThumbnail);
        }
    }

    public void setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setOnLongClickListener(int viewId, View.OnLongClickListener listener) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setOnLongClickListener(listener);
        }
    }

    public void setTag(int viewId, Object tag) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setTag(tag);
        }
    }

    public void setVisibility(int viewId, int visibility) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Checks the box when the id is in the shared selection map.
     */
    public void setChecked(int viewId, String id) {
        CheckBox checkbox = (CheckBox) itemView.findViewById(viewId);
        if (checkbox != null) {
            checkbox.setChecked(selectedItems.containsKey(id));
        }
    }

    public void setSelected(int viewId, boolean selected) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setSelected(selected);
        }
    }

    // a true flag enables the view
    public void setEnabled(int viewId, boolean enabled) {
        View view = itemView.findViewById(viewId);
        if (view != null) {
            view.setEnabled(enabled);
        }
    }

    /**
     * Selecting stores the id with true. Deselecting removes it, and removing an id that is not
     * present changes nothing.
     */
    public static void setItemSelected(String id, boolean checked) {
        if (checked) {
            selectedItems.put(id, true);
        } else {
            selectedItems.remove(id);
        }
    }

    /**
     * Flips membership: a selected id is removed, any other id is added.
     */
    public static void toggleItem(String id) {
        if (selectedItems.containsKey(id)) {
            selectedItems.remove(id);
        } else {
            selectedItems.put(id, true);
        }
    }

    /**
     * Empties the shared selection for every holder at once.
     */
    public static void clearSelection() {
        selectedItems.clear();
    }

    /**
     * Does nothing by default; the downloading holders override it to attach the adapter as the
     * click listener.
     */
    protected void bindClicks(ManagerAdapter adapter, int layoutPos) {
    }

    /**
     * Ignores edit mode by default; holders that draw edit-mode state override it.
     */
    protected void setEditMode(boolean enabled) {
    }

    /**
     * Called on each bind with the row's item.
     */
    public abstract void bindData(DownloadInfo item);
}
