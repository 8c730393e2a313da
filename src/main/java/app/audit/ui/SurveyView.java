/*
 * Screen callbacks for sync errors, progress, dialog closing and listing SyncTask items.
 */
package app.audit.ui;

import app.api.SyncQueue.SyncTask;

import java.util.List;

public interface SurveyView {

    void showError(String message);

    void dismissDialog();

    void showItems(List<SyncTask> list);

    void setProgressVisible(boolean visible);
}
