/*
 * Once translations have loaded, shows the translated "error_survey" text through the adapter's
 * snackbar; the loaded map itself is not read.
 */
package app.audit.ui;

import java.util.HashMap;

import app.translation.TranslationCallback;
import app.translation.Translator;

public class SurveyErrorHandler implements TranslationCallback {
  public final AuditAdapter host;

  @Override
  public void onLoaded(HashMap<String, String> map) {
    host.showSnackbar(Translator.getInstance().translate("error_survey", host.context));
  }

  public SurveyErrorHandler(AuditAdapter host) {
    this.host = host;
  }
}
