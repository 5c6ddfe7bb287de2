/*
 * Orders AppEntry objects in mode 0 and TickerEntry objects in any other mode, so one class sorts
 * both kinds of list.
 */
package app.ticker;

import java.util.Comparator;

public final class SortComparator implements Comparator<Object> {
    public final int mode;

    public SortComparator(int i) {
        this.mode = i;
    }

    @Override
    public int compare(Object obj, Object obj2) {
        switch (this.mode) {
            case 0:
                // An enabled entry sorts before a disabled one, and two entries with the same flag
                // compare by label ignoring case. For example, enabled "Zoo" comes before disabled
                // "Apps".
                int byLabel = ((AppEntry) obj).label.compareToIgnoreCase(((AppEntry) obj2).label);
                AppEntry appEntry = (AppEntry) obj;
                AppEntry appEntry2 = (AppEntry) obj2;
                if (!appEntry.enabled || appEntry2.enabled) {
                    return (appEntry.enabled || !appEntry2.enabled) ? byLabel : 1;
                }
                return -1;
            default:
                TickerEntry tickerEntry = (TickerEntry) obj;
                TickerEntry tickerEntry2 = (TickerEntry) obj2;
                // Comparing also clears fresh on both entries, so sorting marks every compared
                // entry as no longer fresh. A later postTime sorts first.
                tickerEntry.fresh = false;
                tickerEntry2.fresh = false;
                long postTime = tickerEntry.postTime;
                long postTime2 = tickerEntry2.postTime;
                if (postTime > postTime2) {
                    return -1;
                }
                return postTime < postTime2 ? 1 : 0;
        }
    }
}
