/*
 * Shows the policy screen and makes its Google link and contact email text tappable as links via
 * LinkMovementMethod; the email view also gets a ToolbarClickListener created with 2.
 */
package by.braverel.transport.view;

import app.ui.click.BaseActivity;
import app.ui.click.ToolbarClickListener;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import by.braverel.transport.R;

public final class PolicyActivity extends BaseActivity {

    public static final int DEFAULT_VALUE = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_policy);
        setupToolbar(R.id.policy_toolbar);

        TextView googleLink = findViewById(R.id.google_link);
        // Without a movement method, link spans in the TextView display but do not respond to
        // taps.
        googleLink.setMovementMethod(LinkMovementMethod.getInstance());

        TextView email = findViewById(R.id.contact_email);
        email.setMovementMethod(LinkMovementMethod.getInstance());
        email.setOnClickListener(new ToolbarClickListener(this, 2));
    }

}
