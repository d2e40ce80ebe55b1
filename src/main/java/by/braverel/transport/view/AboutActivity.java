/*
 * Fills the about screen: a version label, a privacy-policy entry handled by ActionClickListener,
 * and a schedule label built from the stored LastUpdate record.
 */
package by.braverel.transport.view;

import app.ui.click.ActionClickListener;
import app.ui.click.BaseActivity;

import android.os.Bundle;
import android.widget.TextView;

import by.braverel.transport.R;

import transit.model.LastUpdate;

import app.repository.LastUpdateRepository;

import kotlin.jvm.internal.Intrinsics;

import app.ui.transport.MinskTimeUtils;

import org.threeten.bp.Instant;

/**
* About activity containing information about app version, privacy policy and timetable schedule
*/
public final class AboutActivity extends BaseActivity
{

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_about);
        setupToolbar(R.id.about_toolbar);

        TextView versionDescriptionView = findViewById(R.id.about_version_description);
        // The version text is a fixed string, not read from the package metadata.
        versionDescriptionView.setText("1.35");

        TextView privacyPolicy = findViewById(R.id.about_privacy_policy);
        privacyPolicy.setOnClickListener(new ActionClickListener(this, DEFAULT_VALUE));

        // update time label
        String schedule;
        TextView updateSchedule = findViewById(R.id.about_schedule_description);
        LastUpdate lastUpdate = LastUpdateRepository.getLastUpdate();

        // A missing record yields two nulls, so it takes the same update_needed path as a record
        // with either date absent.
        Instant updateDate = lastUpdate != null ? lastUpdate.updateDate : null;
        Instant checkDate = lastUpdate != null ? lastUpdate.checkDate : null;

        if (updateDate != null && checkDate != null) {

            // Builds two lines: the last_update text, a space and the formatted update time, then
            // a newline and the same for the check time, both formatted by MinskTimeUtils.
            schedule = getString(R.string.last_update) + " " +
                      MinskTimeUtils.INSTANCE.formatDateTime(updateDate, this) + "\n" +
                      getString(R.string.last_check) + " " +
                      MinskTimeUtils.INSTANCE.formatDateTime(checkDate, this);
        } else {
            schedule = getString(R.string.update_needed);
        }

        // Both branches assign a non-null string, so this check does not throw here.
        Intrinsics.checkNotNullExpressionValue(schedule, "if (lastUpdateDate == nu\u2026ckDate, this)}\"\n        }");
        updateSchedule.setText(schedule);
    }

}
