/*
 * Turns seek bar progress into one overlay setting chosen by mode and stores it in TickerUtils. It
 * then broadcasts an overlay update and refreshes the running overlay.
 */
package app.ticker;

import com.meltara.notificationsticker.TickerService;
import com.meltara.notificationsticker.TickerSettings;

/**
 * Seekbar listener for ticker settings
 */
public final class SettingSeekListener implements IntCallback {
    public final TickerSettings settings;

    /**
     * 0 sets rotation, 1 sets width, 2 sets left offset, 3 sets height, and any other value sets
     * distance.
     */
    public final int mode;

    public SettingSeekListener(TickerSettings settings, int i) {
        this.mode = i;
        this.settings = settings;
    }

    /**
     * Apply new seekbar setting result
     * @param value the seek bar progress
     */
    @Override
    public void accept(int value) {
        // Offsets move the progress into each setting's range. Progress 0 gives rotation −90,
        // width 10 and height 20, and progress 90 gives rotation 0. Left offset and distance take
        // the progress unchanged.
        switch (this.mode) {
            case 0:
                TickerUtils.rotation = value - 90;
                // The value is stored before the broadcast and the refresh, so both see the new
                // setting.
                TickerUtils.sendUpdateOverlayBroadcast(this.settings.context);
                TickerService.refreshOverlay();
                return;
            case 1:
                TickerUtils.width = value + 10;
                TickerUtils.sendUpdateOverlayBroadcast(this.settings.context);
                TickerService.refreshOverlay();
                return;
            case 2:
                TickerUtils.leftOffset = value;
                TickerUtils.sendUpdateOverlayBroadcast(this.settings.context);
                TickerService.refreshOverlay();
                return;
            case 3:
                TickerUtils.height = value + 20;
                TickerUtils.sendUpdateOverlayBroadcast(this.settings.context);
                TickerService.refreshOverlay();
                return;
            default:
                TickerUtils.distance = value;
                TickerUtils.sendUpdateOverlayBroadcast(this.settings.context);
                TickerService.refreshOverlay();
                return;
        }
    }
}
