/*
 * Caches one list row's icon, name, package and checkbox views, so AppListAdapter looks them up
 * only once per inflated row.
 */
package app.ticker;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

public final class ViewHolder {
    public ImageView icon;
    public TextView name;
    public TextView packageName;
    public CheckBox selected;
}
