/*
 * Tests the colour dialogs that the Preferences screen opens: ColorPickerDialog for a single
 * stored colour, and TextColorPickerDialog for a text style made of several ';'-joined colour
 * entries and a bold flag. open() clicks a preference row through the list adapter, the way a tap
 * does, and returns the newest dialog. The colour is changed by touching the picker, by typing
 * into the hex fields, or by switching between entries, and the tests check what is saved and what
 * TickerUtils.loadSettings reads back.
 */
package com.meltara.notificationsticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.RadioGroup;

import app.ticker.ColorPickerDialog;
import app.ticker.TextColorPickerDialog;
import app.ticker.TickerUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ColoursTest
{
    /**
     * Kept so that the tests can reach the Preferences activity after open() has shown the dialog.
     */
    private Preferences screen;

    /** Opens the preferences screen and clicks the entry with this key, as a tap on its row does. */
    private <T> T open(String key, Class<T> dialogClass)
    {
        screen = Robolectric.buildActivity(Preferences.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        // The row view is built and passed in so that the click runs through the list's own
        // item-click path for the matching key.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (key.equals(((Preference) list.getAdapter().getItem(i)).getKey()))
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        shadowOf(Looper.getMainLooper()).idle();
        // The cast fails if the click opened a dialog of another type.
        return dialogClass.cast(ShadowDialog.getLatestDialog());
    }

    private static void touch(ColorPickerView picker, float fx, float fy)
    {
        long now = SystemClock.uptimeMillis();
        // Only a down event is sent, at the given fractions of the picker's size; here 0.2 of each
        // side is used.
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, picker.getWidth() * fx, picker.getHeight() * fy, 0));
    }

    @Test
    public void colourPreferenceOpensPickerWithStoredColourAndStoresTheTouchedOne()
    {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .edit().putInt("backgroundcolordark", 0x80336699).commit();
        ColorPickerDialog dialog = open("backgroundcolordark", ColorPickerDialog.class);

        // The old and new panels and both text fields start from the stored colour; hexEdit shows
        // it with '#' and rgbText without.
        assertEquals(0x80336699, dialog.colorPicker.getColor());
        assertEquals(0x80336699, dialog.oldColorPanel.getColor());
        assertEquals("#80336699", dialog.hexEdit.getText().toString());
        assertEquals("80336699", dialog.rgbText.getText().toString());

        // A touch in the saturation/value square
        touch(dialog.colorPicker, 0.2f, 0.2f);
        int touched = dialog.colorPicker.getColor();
        assertNotEquals(0x80336699, touched);
        assertEquals(touched, dialog.newColorPanel.getColor());
        // %H prints the Integer's hash code, which is the value itself, in upper-case hex, so
        // rgbText follows every touch.
        assertEquals(String.format("%H", touched), dialog.rgbText.getText().toString());

        // Earlier broadcasts are cleared so that index 0 is the one sent by the click.
        shadowOf(screen.getApplication()).clearBroadcastIntents();
        // A click on the new-colour panel saves the colour.
        dialog.newColorPanel.performClick();
        assertEquals(touched, PreferenceManager.getDefaultSharedPreferences(screen).getInt("backgroundcolordark", 0));
        // The ticker is restarted and loads it
        assertEquals("notificationsticker.restartscroll", shadowOf(screen.getApplication()).getBroadcastIntents().get(0).getAction());
        // Reloading the settings shows that the saved value is the one the ticker uses.
        TickerUtils.loadSettings(screen, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(touched, TickerUtils.backgroundColorDark);
    }

    @Test
    public void hexAndRgbEntryChangeTheNewColour()
    {
        ColorPickerDialog dialog = open("backgroundcolordark", ColorPickerDialog.class);

        // Text typed into rgbText moves both the picker and the new-colour panel.
        dialog.rgbText.setText("FF336699");
        assertEquals(0xFF336699, dialog.colorPicker.getColor());
        assertEquals(0xFF336699, dialog.newColorPanel.getColor());
        // A character that is no hex digit brings back the last valid text
        dialog.rgbText.setText("FF33669Z");
        assertEquals("FF336699", dialog.rgbText.getText().toString());

        // The hex field applies on Done, with or without '#'
        dialog.hexEdit.setText("80112233");
        dialog.hexEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0x80112233, dialog.newColorPanel.getColor());
        assertEquals("80112233", dialog.rgbText.getText().toString());
        // A value that is no colour only turns the text red
        dialog.hexEdit.setText("#12");
        dialog.hexEdit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(0xFFFF0000, dialog.hexEdit.getCurrentTextColor());
        // The invalid text leaves the picker at the last applied colour.
        assertEquals(0x80112233, dialog.colorPicker.getColor());
    }

    @Test
    public void textColourDialogChangesTheEditedEntriesAndKeepsTheStyleWhole()
    {
        TextColorPickerDialog dialog = open("timecolor", TextColorPickerDialog.class);
        // The dialog opens on the colour of the entry that is selected at first.
        assertEquals(0xFFB0BEC5, dialog.colorPicker.getColor());

        ((RadioGroup) dialog.findViewById(R.id.text_color_entries)).check(R.id.outline_dark);
        assertEquals(0xFF000000, dialog.colorPicker.getColor());
        dialog.hexEdit.setText("ff112233");
        // The typed text keeps its lower case and gets a leading '#'.
        assertEquals("#ff112233", dialog.hexEdit.getText().toString());
        // A cleared field gets its '#' back and changes no colour.
        dialog.hexEdit.setText("");
        assertEquals(0xFF112233, dialog.colorPicker.getColor());

        ((RadioGroup) dialog.findViewById(R.id.text_color_entries)).check(R.id.fill_light);
        touch(dialog.colorPicker, 0.2f, 0.2f);
        int touched = dialog.colorPicker.getColor();
        // A touch writes the picked colour back to hexEdit in colorToHex form.
        assertEquals(TickerUtils.colorToHex(touched), dialog.hexEdit.getText().toString());

        dialog.bold.setChecked(true);
        dialog.findViewById(R.id.okbutton).performClick();
        TickerUtils.loadSettings(screen, Configuration.ORIENTATION_PORTRAIT);
        // Each field keeps its place in the saved style: the second holds the fill_light pick, the
        // third the outline_dark text exactly as typed, the others are unchanged, and the last is
        // 1 because bold was checked.
        assertEquals("#FFB0BEC5;" + TickerUtils.colorToHex(touched) + ";#ff112233;#FFFFFFFF;1", TickerUtils.timeColor);
    }
}
