/*
 * Dispatches Handler messages according to the kind fixed by the constructor. For the listener
 * service (kind 0) every message is dropped without reaching the base class. For the application
 * selection screen (kind 1), message.what selects one UI step. What 1 redraws the app list, what 2
 * ends loading and turns on the search field, and what 3 clears the list and starts a new
 * InstalledAppsLoader. Each step casts target back to SelectApplications and works on that
 * screen's adapter, list view and content view.
 */
package app.ticker;

import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.meltara.notificationsticker.NLService;
import com.meltara.notificationsticker.R;
import com.meltara.notificationsticker.SelectApplications;

/**
 * Handles messages for the listener service and the application selection screen.
 */
public final class MessageHandler extends Handler
{
    /**
     * 0 when built for NLService, 1 for SelectApplications; handleMessage uses it to decide which
     * type target may be cast to.
     */
    public final int kind;
    public final ContextWrapper target;

    public MessageHandler(NLService target)
    {
        this.kind = 0;
        this.target = target;
    }

    public MessageHandler(SelectApplications target)
    {
        this.kind = 1;
        this.target = target;
    }

    @Override
    public final void handleMessage(Message message)
    {
        switch (kind)
        {
            case 0:
            {
                break;
            }
            default:
            {
                super.handleMessage(message);
                // A what value other than 1, 2 or 3 gets only the base handling above.
                switch (message.what)
                {
                    // notifyDataSetChanged tells the adapter its data changed, and invalidateViews
                    // redraws the rows already on screen.
                    case 1:
                    {
                        ((SelectApplications) target).adapter.notifyDataSetChanged();
                        ((SelectApplications) target).listView.invalidateViews();
                        break;
                    }
                    // Loading finished: the reading view is hidden, and the adapter is enabled
                    // before the search field becomes visible.
                    case 2:
                    {
                        SelectApplications target = (SelectApplications) this.target;
                        TickerUtils.setVisibilityOf(target.contentView, R.id.reading, null, View.GONE);
                        target.adapter.enabled = true;

                        // activate search field and its handler
                        final EditText search = (EditText) target.contentView.findViewById(R.id.search);
                        TickerUtils.setVisibilityOf(target.contentView, R.id.search, null, View.VISIBLE);
                        search.addTextChangedListener(new SearchTextWatcher(target));
                        break;
                    }
                    // The adapter is invalidated before the reading view is shown and the loader
                    // starts, so old rows are not offered while a reload runs.
                    case 3:
                    {
                        SelectApplications target = (SelectApplications) this.target;
                        target.adapter.notifyDataSetInvalidated();
                        TickerUtils.setVisibilityOf(target.contentView, R.id.reading, null, View.VISIBLE);
                        new InstalledAppsLoader(target).start();
                        break;
                    }
                }
                break;
            }
        }
    }
}
