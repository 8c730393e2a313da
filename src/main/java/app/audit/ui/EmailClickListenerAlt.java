/*
 * On a tap, it builds a mailto ACTION_VIEW intent for the held address, with the fixed extras
 * email_subject and email_body, and starts it through the survey adapter's context. An empty
 * address is skipped, and a null address throws at equals.
 */
package app.audit.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class EmailClickListenerAlt implements View.OnClickListener {
    public final SurveyAdapter.SurveyViewHolder owner;
    public final String email;

    public EmailClickListenerAlt(SurveyAdapter.SurveyViewHolder owner, String email) {
        this.owner = owner;
        this.email = email;
    }

    @Override
    public void onClick(View v) {
        if (!email.equals("")) {
            Intent emailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:" + email));
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "email_subject");
            emailIntent.putExtra(Intent.EXTRA_TEXT, "email_body");
            owner.adapter.context.startActivity(emailIntent);
        }
    }
}
