/*
 * Dialog that shows the stored average score as a percentage and colors it against two thresholds.
 * The thresholds come from the INIT_PERCENTAGE shared-preference string, parsed in onCreate.
 */
package io.mytag.mytagio.others;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.PrefsStore;

import io.mytag.mytagio.dev.R;

import java.util.Arrays;
import java.util.List;

public class ScoreShowingDialog extends Dialog implements
                                               android.view.View.OnClickListener {

  public TextView score_text;

  @Override
  public void onCreate(Bundle b) {
    super.onCreate(b);
    setContentView(R.layout.activity_score_showing_dialog);
    score_text = (TextView) findViewById(R.id.text_score);

    // Expected in a form like "[40, 70]". Splitting on commas gives "[40" and " 70]", so low is
    // "40" and high is "70". Fewer than two parts makes list.get(1) throw.
    final String permissions =
        getContext().getSharedPreferences("SHARED_PREFERENCE_IO_TAG", Context.MODE_PRIVATE)
            .getString("INIT_PERCENTAGE", "");

    List<String> list = Arrays.asList(permissions.split(","));

    list.toString();

    list.get(0).toString().replace("[", "");
    list.get(1).toString().replace("]", "");

    String low = list.get(0).toString().replace("[", "");
    // Only high has its spaces removed; low keeps any space that follows "[".
    String high = list.get(1).toString().replace("]", "").replace(" ", "");
    String average = PrefsStore.getAverage(getContext());

    // When both thresholds are "0", the score is shown in white with no ranking.
    if (low.equals("0") && high.equals("0")) {

      score_text.setText(PrefsStore.getAverage(getContext()) + " %");
      score_text.setTextColor(Color.parseColor("#FFFFFF"));

    } else {
      // Average at or above low is green, at or below high is red, and otherwise amber. Amber
      // needs high below low: with low 70, high 40 and average 55, the text is amber. Each value
      // must be integer text or parseInt throws.
      if (Integer.parseInt(average) >= Integer.parseInt(low)) {
        score_text.setText(PrefsStore.getAverage(getContext()) + " %");
        score_text.setTextColor(Color.parseColor("#008000"));
      } else {
        if (Integer.parseInt(average) <= Integer.parseInt(high)) {
          score_text.setText(PrefsStore.getAverage(getContext()) + " %");
          score_text.setTextColor(Color.parseColor("#FF0000"));
        } else {
          score_text.setText(PrefsStore.getAverage(getContext()) + " %");
          score_text.setTextColor(Color.parseColor("#FFBF00"));
        }
      }
    }
  }

  /**
   * Layout and view setup run in onCreate, not in this constructor.
   */
  public ScoreShowingDialog(Context context) {
    super(context);
  }

  /**
   * Empty; nothing is registered with this listener here.
   */
  @Override
  public void onClick(View view) {
  }
}
