/*
 * Declares a serializable callback for a chosen weekday and time.
 */
package app.ui.dialog;

import org.threeten.bp.LocalTime;

import java.io.Serializable;

public interface TimeSelectionListener extends Serializable {

    void onTimeSelected(Integer weekday, LocalTime time);
}
