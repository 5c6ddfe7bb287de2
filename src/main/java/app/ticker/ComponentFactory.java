/*
 * Plays several roles chosen by kind. a() builds a k.p_2 on a single-thread executor for kind 12,
 * and a per-priority q.b_2 configuration otherwise. currentTime reads the uptime clock for kind 14
 * and the wall clock otherwise. accept writes one TickerUtils setting picked by kind, then redraws
 * the overlay. The callbacks b and d do nothing.
 */
package app.ticker;

import android.os.SystemClock;

import com.meltara.notificationsticker.TickerService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

public final class ComponentFactory
        implements g.i_2, g.a, IntCallback, m.b_2 {
    public final int kind;

    public ComponentFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 12:
                // A single thread runs submitted tasks one at a time, in order.
                return new k.p_2(Executors.newSingleThreadExecutor());
            default: {
                // Kind 15 is not 14, so this clock's currentTime reads System.currentTimeMillis.
                ComponentFactory wallClock = new ComponentFactory(15);
                HashMap hashMap = new HashMap();
                h.c priority = h.c.DEFAULT;
                Set set = Collections.EMPTY_SET;
                if (set != null) {
                    hashMap.put(priority, new q.c(30000, 86400000, set));
                    h.c highestPriority = h.c.HIGHEST;
                    if (set != null) {
                        hashMap.put(highestPriority, new q.c(1000, 86400000, set));
                        h.c veryLowPriority = h.c.VERY_LOW;
                        if (set != null) {
                            // VERY_LOW alone gets the DEVICE_IDLE flag.
                            Set<q.f_2> unmodifiableSet = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(q.f_2.DEVICE_IDLE)));
                            if (unmodifiableSet != null) {
                                hashMap.put(veryLowPriority, new q.c(86400000, 86400000, unmodifiableSet));
                                // Throws unless the map has an entry for every h.c value; three
                                // are put here, so this passes only when h.c has at most three
                                // constants.
                                if (hashMap.keySet().size() < h.c.values().length) {
                                    throw new IllegalStateException("Not all priorities have been configured");
                                }
                                new HashMap<>();
                                return new q.b_2(wallClock, hashMap);
                            }
                            throw new NullPointerException("Null flags");
                        }
                        throw new NullPointerException("Null flags");
                    }
                    throw new NullPointerException("Null flags");
                }
                throw new NullPointerException("Null flags");
            }
        }
    }

    public final long currentTime() {
        switch (this.kind) {
            case 14:
                // Milliseconds since boot, including sleep, unaffected by wall-clock changes.
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    @Override
    public final void accept(int value) {
        switch (this.kind) {
            case 2:
                TickerUtils.characterSpacing = value;
                TickerService.refreshOverlay();
                return;
            case 3:
                // Adds 40 to the value: 0 gives a height of 40.
                TickerUtils.textHeight = value + 40;
                TickerService.refreshOverlay();
                return;
            case 4:
                TickerUtils.outlineSize = value;
                TickerService.refreshOverlay();
                return;
            case 5:
                // Adds 3 to the value: 2 gives a speed of 5.
                TickerUtils.speed = value + 3;
                TickerService.refreshOverlay();
                return;
            case 6:
                TickerUtils.roundBorder = value;
                TickerService.refreshOverlay();
                return;
            case 7:
                TickerUtils.border = value;
                TickerService.refreshOverlay();
                return;
            default:
                // Any kind not listed above, such as 8, sets the icon size.
                TickerUtils.iconSize = value;
                TickerService.refreshOverlay();
        }
    }

    @Override
    public void b(g.f_2 result) {

    }

    @Override
    public void d(g.f_2 result, List list) {

    }

}
