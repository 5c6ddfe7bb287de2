/*
 * Loads one app's icon off the main thread and puts it into a list row's ImageView, unless the row
 * has been reused since. The tag captured at construction is the package name that AppListAdapter
 * set just before starting the task. onPostExecute compares that tag with the view's current tag.
 * The weak reference lets the view be collected while the load runs.
 */
package app.ticker;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.meltara.notificationsticker.R;

import java.lang.ref.WeakReference;

public final class IconLoadTask extends AsyncTask<AppEntry, Void, Drawable> {
    public final AppListAdapter adapter;
    public final WeakReference<ImageView> viewRef;
    public final String viewTag;

    public IconLoadTask(AppListAdapter appListAdapter, ImageView imageView) {
        this.adapter = appListAdapter;
        this.viewRef = new WeakReference<>(imageView);
        // The view must already carry a tag; a null tag throws NullPointerException here.
        this.viewTag = imageView.getTag().toString();
    }

    @Override
    public Drawable doInBackground(AppEntry... entries) {
        return TickerUtils.getAppIcon(this.adapter.activity, entries[0].packageName);
    }

    @Override
    public void onPostExecute(Drawable drawable) {
        ImageView imageView;
        WeakReference<ImageView> weakReference = this.viewRef;
        // Skips the result if the view has been collected or now shows another package. A null
        // icon falls back to the launcher drawable. The view is made visible again because the
        // adapter may have hidden it.
        if (weakReference != null && (imageView = weakReference.get()) != null && imageView.getTag().toString().equals(this.viewTag)) {
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
            } else {
                imageView.setImageResource(R.drawable.ic_launcher);
            }
            imageView.setVisibility(View.VISIBLE);
        }
    }
}
