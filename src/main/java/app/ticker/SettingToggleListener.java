/*
 * Copies a switch's checked state into one TickerUtils overlay flag picked by mode: 0 sets moving
 * background, 1 sets expand effect, and any other value sets transparent edges. It then refreshes
 * the overlay, without sending the update broadcast that SettingSeekListener sends.
 */
package app.ticker;

import android.widget.CompoundButton;

import com.meltara.notificationsticker.TickerService;

public final class SettingToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;

    public SettingToggleListener(int i) {
        this.mode = i;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (this.mode) {
            case 0:
                TickerUtils.movingBackground = isChecked;
                TickerService.refreshOverlay();
                return;
            case 1:
                TickerUtils.expandEffect = isChecked;
                TickerService.refreshOverlay();
                return;
            default:
                TickerUtils.transparentEdges = isChecked;
                TickerService.refreshOverlay();
                return;
        }
    }
}
