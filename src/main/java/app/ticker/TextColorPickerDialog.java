package app.ticker;

import android.app.Dialog;
import android.content.Context;
import android.widget.EditText;

import com.meltara.notificationsticker.ColorPickerView;

public final class TextColorPickerDialog extends Dialog {
    public ColorPickerView colorPicker;
    public EditText hexEdit;

    public TextColorPickerDialog(Context context) {
        super(context);
    }

    public void updateColor(int color) {}
}
