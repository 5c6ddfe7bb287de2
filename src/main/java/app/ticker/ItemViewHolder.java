/*
 * Caches a list row's name view and checkbox so a recycled row skips findViewById.
 */
package app.ticker;

import android.widget.CheckBox;
import android.widget.TextView;

public final class ItemViewHolder {

    public TextView nameView;
    public CheckBox checkBox;
}
