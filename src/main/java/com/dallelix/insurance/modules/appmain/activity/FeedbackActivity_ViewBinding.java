/*
 * Connects a FeedbackActivity to its layout views and undoes that again. The constructor looks up
 * four required views under source, stores them in the activity's fields, and makes the submit
 * view's click call submitFeedback. unbind clears those fields and the click listener. Create one
 * binding per activity and call unbind once, because a second call throws once target is null.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class FeedbackActivity_ViewBinding implements Unbinder {
  private FeedbackActivity target;

  /**
   * Kept here so unbind can detach the click listener after the activity's own field has been
   * cleared.
   */
  private View viewFeedbackSubmit;

  @UiThread
  public FeedbackActivity_ViewBinding(final FeedbackActivity target, View source) {
    this.target = target;

    View view;
    // The view with id feedbackStr goes into a LinearLayout field, and the lookup fails at bind
    // time if that view is missing or has another type.
    target.feedbackImageLayout = Utils.findRequiredViewAsType(source, R.id.feedbackStr, "field 'feedbackImageLayout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.feedback_submit, "field 'feedbackSubmitButton' and method 'submitFeedback'");
    target.feedbackSubmitButton = Utils.castView(view, R.id.feedback_submit, "field 'feedbackSubmitButton'", TextView.class);
    viewFeedbackSubmit = view;
    // DebouncingOnClickListener drops clicks that come too close together, so a quick double tap
    // submits once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.submitFeedback();
      }
    });
    target.imageTextView = Utils.findRequiredViewAsType(source, R.id.imageText, "field 'imageTextView'", TextView.class);
    target.feedbackTextView = Utils.findRequiredViewAsType(source, R.id.feedback_value, "field 'feedbackTextView'", EditText.class);
  }

  @Override
  public void unbind() {
    FeedbackActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackImageLayout = null;
    target.feedbackSubmitButton = null;
    target.imageTextView = null;
    target.feedbackTextView = null;

    viewFeedbackSubmit.setOnClickListener(null);
    viewFeedbackSubmit = null;
  }
}
