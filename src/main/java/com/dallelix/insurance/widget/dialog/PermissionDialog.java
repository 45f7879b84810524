/*
 * A centred dialog with a title, message, icon, a positive button and a close icon, put together
 * through PermissionDialogBuilder. The builder's values are copied into a new dialog by a private
 * constructor. onCreate inflates the layout, binds the views and applies those values. The two
 * click handlers dismiss before calling the matching listener, and show resizes the window to wrap
 * its content after the base show.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;

public class PermissionDialog extends Dialog {

  @BindView(R.id.title)
  TextView titleTextView;
  @BindView(R.id.message)
  TextView messageTextView;
  @BindView(R.id.imageview)
  ImageView backImageView;
  @BindView(R.id.button)
  Button button;
  @BindView(R.id.close)
  ImageView closeImageView;

  private String title;

  private String message;

  @DrawableRes
  private int iconRes;

  private DialogInterface.OnClickListener positiveListener;

  private DialogInterface.OnClickListener negativeListener;

  /**
   * Tapping outside does not close this dialog, and the transparent window background lets the
   * layout draw its own background.
   */
  public PermissionDialog(@NonNull Context context) {
    super(context, R.style.bottomDialog);
    setCanceledOnTouchOutside(false);
    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
  }

  /**
   * Calls the public constructor for window setup, then copies every builder field, so later
   * builder changes never reach this dialog.
   */
  private PermissionDialog(@NonNull PermissionDialogBuilder builder) {
    this(builder.context);
    this.title = builder.title;
    this.message = builder.message;
    this.iconRes = builder.iconRes;
    this.positiveListener = builder.positiveListener;
    this.negativeListener = builder.negativeListener;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    View contentView = View.inflate(getContext(), R.layout.dialog_permission_layout, null);
    setContentView(contentView);
    ButterKnife.bind(this, contentView);
    // The values are applied only here because the views exist only after binding. A builder
    // without setIcon passes 0 as iconRes.
    titleTextView.setText(title);
    messageTextView.setText(message);
    backImageView.setImageResource(iconRes);
  }

  @Override
  public void show() {
    // The attributes are set after super.show, once the window is showing, and replace its gravity
    // and size with a centred, content-sized layout.
    super.show();

    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.gravity = Gravity.CENTER;
    layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(layoutParams);
  }

  /**
   * Both listeners receive this dialog and 0 as the button value, so a listener shared by both
   * buttons cannot tell the clicks apart by that value.
   */
  @OnClick(R.id.close)
  public void onNegativeClick() {
    dismiss();
    if (negativeListener != null) {
      negativeListener.onClick(this, 0);
    }
  }

  @OnClick(R.id.button)
  public void onPositiveClick() {
    dismiss();
    if (positiveListener != null) {
      positiveListener.onClick(this, 0);
    }
  }

  /**
   * Chained setters. show builds and shows a new dialog on every call.
   */
  public static class PermissionDialogBuilder {

    private String title;
    private String message;
    @DrawableRes
    private int iconRes;
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;
    private Context context;

    private PermissionDialogBuilder(Context context) {
      this.context = context;
    }

    public static PermissionDialogBuilder create(Context context) {
      return new PermissionDialogBuilder(context);
    }

    public PermissionDialogBuilder setTitle(String title) {
      this.title = title;
      return this;
    }

    public PermissionDialogBuilder setMessage(String message) {
      this.message = message;
      return this;
    }

    public PermissionDialogBuilder setIcon(int iconRes) {
      this.iconRes = iconRes;
      return this;
    }

    public PermissionDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
      this.positiveListener = positiveListener;
      return this;
    }

    public PermissionDialogBuilder setNegativeListener(DialogInterface.OnClickListener negativeListener) {
      this.negativeListener = negativeListener;
      return this;
    }

    public PermissionDialog build() {
      return new PermissionDialog(this);
    }

    public void show() {
      build().show();
    }
  }
}
