/*
 * Shows a question with an editable answer in a custom dialog and hands the typed text back
 * through a ResultCallback. setup must run before the dialog is shown, because onCreateView reads
 * the question, answer, inputType, singleLine and resultListener that setup stores. Save passes
 * answers shorter than 1000 characters to the callback and closes the dialog. Cancel only
 * dismisses, without calling back. For any locale other than en_GB, the button labels are replaced
 * once the survey translation set loads.
 */
package app.audit.ui;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import app.api.PrefsStore;
import app.config.AppConfig;
import app.translation.TranslationCallback;
import app.translation.Translator;
import app.translation.TranslationHost;

import io.mytag.mytagio.dev.R;

import java.util.HashMap;

public class InputDialogFragment extends DialogFragment implements DialogInterface.OnDismissListener, TranslationHost {
    public static final int DEFAULT_VALUE = 0;


    public Button saveButton;
    public Button cancelButton;
    public TextView questionView;
    public String question;
    public String answer;
    public EditText answerInput;
    public ResultCallback resultListener;
    public String inputType;
    public boolean singleLine = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View customDialog = inflater.inflate(R.layout.custom_dialog_layout, container);
        // The no-title feature is requested while the view is being built, before the dialog takes
        // this view as its content.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        questionView = customDialog.findViewById(R.id.tv_question);
        answerInput = customDialog.findViewById(R.id.et_answer);
        saveButton = customDialog.findViewById(R.id.custom_dialog_save);
        cancelButton = customDialog.findViewById(R.id.custom_dialog_cancel);
        answerInput.requestFocus();
        // When the answer box gains focus, the soft keyboard is forced visible so typing can start
        // at once.
        if(answerInput.requestFocus()) {
            getDialog().getWindow()
                    .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        Typeface face = Typeface.createFromAsset(getActivity().getAssets(),
                "font/Montserrat-Medium.ttf");
        questionView.setTypeface(face);
        questionView.setText(question);

        answerInput.setText(answer);
        answerInput.setTypeface(face);
        // inputType is dereferenced here, so setup must supply a non-null keyboardType. The value
        // "number" switches to a signed decimal keypad. Any other value keeps the layout's own
        // input type.
        if (inputType.equals("number")) {
            answerInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }

        // When singleLine is true, the answer stays on one line. When it is false, multiple lines
        // are allowed and IME_FLAG_NO_ENTER_ACTION lets Enter insert a newline instead of firing
        // an editor action.
        if (singleLine) {
            if (AppConfig.offlineMode) {
                answerInput.setSingleLine(true);
            } else {
                answerInput.setSingleLine(true);
            }

        } else {
            if (AppConfig.offlineMode) {
                answerInput.setSingleLine(false);
                answerInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            } else {
                answerInput.setSingleLine(false);
                answerInput.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
            }

        }
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputDialogFragment.this.dismiss();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer = answerInput.getText().toString();
                // Example: a 999-character answer goes to resultListener with approved true and
                // the dialog closes. A 1000-character answer keeps the dialog open and shows the
                // qn_invalid error on the field.
                if(answer.length()<1000) {
                    resultListener.onResult(true, answer);
                    InputDialogFragment.this.dismiss();
                }else {
                    answerInput.setError(getContext().getResources().getString(R.string.qn_invalid));
                    answerInput.requestFocus();
                }
            }
        });

        // The stored locale is compared with equals, so it must be non-null. For en_GB the button
        // texts from the layout stay as they are.
        String current = PrefsStore.getLocale(getContext());
        if (!current.equals("en_GB")) {
            Translator.getInstance().load("survey", getContext(), new TranslationCallback() {
                @Override
                public void onLoaded(HashMap<String, String> translations) {
                    // The map passed in is not read; updateButtonLabels looks up each text through
                    // the Translator singleton.
                    updateButtonLabels();
                }
            });
        }


        return customDialog;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    /**
     * Stores the values that onCreateView reads, so it has to be called before show.
     */
    public void setup(String question, String answer, String placeholderText, String keyboardType,
                      boolean isSingleLine, boolean screenNeutral, ResultCallback listener) {
        this.question = question;
        this.answer = answer;
        inputType = keyboardType;
        singleLine = isSingleLine;
        this.resultListener = listener;

    }

    /**
     * Cancel gets the btn_no_cancel text and save gets the btn_no_permission text. Both buttons
     * must already be inflated when this runs.
     */
    public final void updateButtonLabels() {
        Translator translator = Translator.getInstance();
        cancelButton.setText(translator.translate("btn_no_cancel", getContext()));
        saveButton.setText(translator.translate("btn_no_permission", getContext()));
    }


    @Override
    public void showLoading() {

    }

    @Override
    public void onTranslationsReady(HashMap<String, String> translations) {

    }

    @Override
    public void onError(String message) {

    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
    }

    @Override
    public void show(FragmentManager manager, String tag) {

        super.show(manager, tag);
    }


}
