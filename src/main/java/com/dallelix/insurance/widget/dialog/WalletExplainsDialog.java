/*
 * Shows a title and an explanation text in a dialog with a close button. Both strings must be set
 * before the first show, because onCreate copies them into the views once and later setter calls
 * don't update them.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.widget.AutoSplitTextView;

public class WalletExplainsDialog extends Dialog {

  Context context;
  private String title;
  private String explains;
  private TextView titleView;
  private AutoSplitTextView explainsView;
  private ImageView closeButton;

  public WalletExplainsDialog(Context context, int theme) {
    super(context, theme);
    this.context = context;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.dialog_wallet_explains);

    explainsView = findViewById(R.id.explains);
    closeButton = findViewById(R.id.close);
    titleView = findViewById(R.id.title);

    explainsView.setText(explains);
    titleView.setText(title);

    closeButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
  }

  /**
   * Calls that pass a String resolve to this overload rather than Dialog's setTitle(CharSequence),
   * so the text goes to the layout's title view instead of the window title.
   */
  public void setTitle(String title) {
    this.title = title;
  }

  public void setExplains(String explains) {
    this.explains = explains;
  }
}
