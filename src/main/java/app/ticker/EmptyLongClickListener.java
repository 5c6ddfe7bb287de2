package app.ticker;

import android.view.View;

/**
 * An OnLongClickListener that does nothing about the event.
 */
public final class EmptyLongClickListener implements View.OnLongClickListener
{
    @Override
    public final boolean onLongClick(View v)
    {
        // Returning false leaves the long click unconsumed.
        return false;
    }
}
