/*
 * Opens a mailto view for the stored address when tapped, adding the literal strings email_subject
 * and email_body as subject and text extras, launched from the survey adapter's context; an empty
 * address does nothing and a null one throws at equals.
 */
package app.audit.ui;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

public class EmailClickListener implements View.OnClickListener {
    public final SurveyAdapter.SurveyViewHolder owner;
    public final String email;

    public EmailClickListener(SurveyAdapter.SurveyViewHolder owner, String email) {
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
