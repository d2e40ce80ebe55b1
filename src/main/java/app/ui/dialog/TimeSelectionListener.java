package app.ui.dialog;

import java.io.Serializable;

/**
 * Callback implemented by the fragments that open the weekday-time picker.
 */
public interface TimeSelectionListener extends Serializable {

    void onTimeSelected(Integer hourOfDay, w6.h_2 minute);
}
