/*
 * A bottom-sheet dialog offering to pick an image from the album or delete the current one, where
 * delete needs a second, confirming tap. onCreate sets up the window and content before binding
 * the views. It then routes throttled clicks from all four text views to onViewClicked, which
 * reports the choice to the ChooseImageListener.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dallelix.insurance.R;
import com.minofen.appbasemodule.utils.ViewClicks;

import rx.functions.Action1;

public class ChooseImageDialog extends Dialog {

  @BindView(R.id.album)
  TextView albumTextView;
  @BindView(R.id.delete)
  TextView deleteTextView;
  @BindView(R.id.cancel)
  TextView cacenTextView;
  @BindView(R.id.confirm)
  TextView confirmTextView;

  private View contentView;
  private ChooseImageListener actionListener;

  public ChooseImageDialog(@NonNull Context context) {
    super(context, R.style.bottomDialog);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setupWindow inflates contentView, so it must run before ButterKnife.bind reads it.
    setupWindow(getContext());
    ButterKnife.bind(this, contentView);

    ViewClicks.throttledClicks(albumTextView, deleteTextView, cacenTextView, confirmTextView)
        .subscribe(new Action1<View>() {
          @Override
          public void call(View view) {
            onViewClicked(view);
          }
        });
  }

  /**
   * Delete only switches the dialog into confirm mode and needs no listener. The other buttons
   * dismiss first and then notify. With no listener set they return before dismissing, so the
   * dialog stays open.
   */
  private void onViewClicked(View view) {
    if (view.getId() == R.id.delete) {
      showConfirmMode();
      return;
    }
    if (actionListener == null) {
      return;
    }
    switch (view.getId()) {
      case R.id.album:
        dismiss();
        actionListener.onChoose();
        break;
      case R.id.cancel:
        dismiss();
        actionListener.onCancel();
        break;
      case R.id.confirm:
        dismiss();
        actionListener.onDelete();
        break;
    }
  }

  /**
   * Hides the album and delete choices and shows confirm, leaving cancel's visibility as it was.
   */
  private void showConfirmMode() {
    albumTextView.setVisibility(View.GONE);
    deleteTextView.setVisibility(View.GONE);
    confirmTextView.setVisibility(View.VISIBLE);
  }

  private void setupWindow(Context context) {
    Window window = getWindow();
    WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
    layoutParams.gravity = Gravity.BOTTOM;
    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
    getWindow().getDecorView().setPadding(0, 0, 0, 0);
    getWindow().setAttributes(layoutParams);
    window.setGravity(Gravity.BOTTOM);
    window.setWindowAnimations(R.style.ActionSheetDialogAnimation);
    setCanceledOnTouchOutside(true);
    window.setBackgroundDrawableResource(android.R.color.transparent);
    contentView = View.inflate(context, R.layout.dialog_choose_layout, null);
    setContentView(contentView);
  }

  public void setActionListener(ChooseImageListener actionListener) {
    this.actionListener = actionListener;
  }

  public interface ChooseImageListener {
    void onChoose();

    void onDelete();

    void onCancel();
  }
}
