/*
 * Collects a feedback text and up to five images, kept as path or URL strings in selectedImages,
 * and submits both through the presenter's selectModules. The image row is rebuilt from that set:
 * one tile per image, plus an empty add tile while fewer than five are chosen. Tapping a tile
 * opens the image picker inside this package, and the picker's result replaces the tapped tile's
 * image; closing a tile drops its entry. reset, which also runs at start, empties the text and the
 * set.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.UrlResolver;
import com.dallelix.insurance.modules.appmain.AppMainContract;
import com.dallelix.insurance.modules.appmain.presenter.FeedbackPresenterImpl;
import com.dallelix.insurance.widget.ImageItem;
import com.minofen.appbasemodule.ui.ActionBarPanel;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Action1;
import rx.functions.Func1;

/**
 * 意见反馈
 */

public class FeedbackActivity extends ActivityBase implements AppMainContract.ModuleView, ImageItem.ItemActionListener {

    /**
     * Set by setPresenter; submitFeedback assumes it has already arrived.
     */
    private AppMainContract.ModulePresenter feedbackPresenter;

    @BindView(R.id.feedback_value)
    EditText feedbackTextView;

    @BindView(R.id.feedbackStr)
    LinearLayout feedbackImageLayout;

    @BindView(R.id.imageText)
    TextView imageTextView;

    @BindView(R.id.feedback_submit)
    TextView feedbackSubmitButton;

    ActionBarPanel.PanelAdapter actionBarPanel;

    /**
     * Paths or URLs of the chosen images. A HashSet drops duplicates and keeps no order, so tiles
     * appear in hash order rather than in pick order.
     */
    Set<String> selectedImages = new HashSet<>();
    /**
     * The tile that launched the picker, so onActivityResult knows which image the result
     * replaces.
     */
    private ImageItem pendingItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        ButterKnife.bind(this);
        showActionBar(true);
        setActionBarTitle("意见反馈");
        setActionBarPanel();
        new FeedbackPresenterImpl(this);
        reset();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen. Every key returns false without calling super, so the base
        // class never sees key events here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable backNormal = getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem(backNormal, "返回");
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int i) {
                if (panelType == ActionBarPanel.PanelType.LEFT && i == 0) {
                    finish();
                }
            }
        });
    }

    @Override
    public void onItemClick(ImageItem item) {
        // The implicit action is limited to this app's package, so only its own picker can answer.
        Intent intent = new Intent("com.dallelix.insurance.imageselect.all");
        intent.setPackage(getPackageName());
        int maxCount = 5 - selectedImages.size();
        // A filled tile allows one more pick because its image gets replaced: with 3 chosen, an
        // empty tile allows 2 picks and a filled one allows 3.
        intent.putExtra("image_max_count", item.getImageUri() == null ? maxCount : maxCount + 1);
        startActivityForResult(intent, 1);
        pendingItem = item;
    }

    @Override
    public void onCloseClick(ImageItem item) {
        // The tile's Uri is matched back to its string in removeImage. The tile is then removed
        // and the count label updated without rebuilding the row.
        removeImage(item.getImageUri());
        feedbackImageLayout.removeView(item);
        updateImageCount();
    }

    /**
     * Removes every entry whose displayed Uri equals uri; a null uri matches nothing. The set is copied
     * to an array first so it is not changed while being iterated.
     */
    private void removeImage(final Uri uri) {
        int count = selectedImages.size();
        String[] strings = new String[count];
        if (count > 0) {
            selectedImages.toArray(strings);
        }
        Observable.from(strings)
                .filter(new Func1<String, Boolean>() {
                    @Override
                    public Boolean call(String item) {
                        return matchesUri(item);
                    }

                    public Boolean matchesUri(String item) {
                        File file = new File(item);
                        // Builds the Uri exactly as rebuildImageRow does, so the Uri shown on a
                        // tile equals the one built from its string.
                        Uri fileUri = file.exists() ? Uri.fromFile(file) : Uri.parse(UrlResolver.resolveUrl(item));
                        return fileUri.equals(uri);
                    }
                })
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(final String item) {
                        removeSelected(item);
                    }

                    public void removeSelected(String item) {
                        selectedImages.remove(item);
                    }
                });
    }

    @Override
    public void setPresenter(AppMainContract.ModulePresenter presenter) {
        // Stored before start is called, so callbacks made during start find it.
        this.feedbackPresenter = presenter;
        presenter.start();
    }

    @Override
    public void showDialog(boolean show) {
        showProgressDialog(show);
    }

    @Override
    public void showMessage(String msg) {
        showToastMessage(msg);
    }

    @Override
    public void reset() {
        selectedImages.clear();
        feedbackTextView.setText("");
        rebuildImageRow();
    }

    @OnClick(R.id.feedback_submit)
    public void submitFeedback() {
        // Passes the live set, not a copy.
        feedbackPresenter.selectModules(feedbackTextView.getText().toString(), selectedImages);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes, such as a cancelled pick, change nothing. requestCode is not
        // checked; this activity only ever makes request 1.
        if (resultCode == Activity.RESULT_OK) {
            ArrayList<String> files = data.getStringArrayListExtra("file");
            // The tapped tile's old image is dropped first. An empty add tile has a null Uri, so
            // tapping it removes nothing.
            removeImage(pendingItem.getImageUri());
            // Picked strings join the set, and any already chosen collapse into a single entry.
            selectedImages.addAll(files);
            rebuildImageRow();
        }
    }

    private void rebuildImageRow() {
        // Every tile is removed and re-created, so tile objects, including pendingItem, do not
        // survive a rebuild.
        feedbackImageLayout.removeAllViews();
        int count = selectedImages.size();
        String[] strings = new String[count];
        if (!selectedImages.isEmpty()) {
            selectedImages.toArray(strings);
        }
        // With no scheduler, Observable.from emits synchronously, so all image tiles are added
        // before the add tile below.
        Observable.from(strings).map(new Func1<String, Uri>() {
            @Override
            public Uri call(String uri) {
                return toUri(uri);
            }

            public Uri toUri(String uri) {
                // An empty string yields a null Uri, which addImageItem turns into an empty tile.
                if (TextUtils.isEmpty(uri)) {
                    return null;
                }
                File file = new File(uri);
                if (file.exists()) {
                    return Uri.fromFile(file);
                } else {
                    return Uri.parse(UrlResolver.resolveUrl(uri));
                }
            }
        }).subscribe(new Subscriber<Uri>() {
            @Override
            public void onCompleted() {

            }

            // Errors from the mapping are dropped here, and any tiles not yet added stay missing.
            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Uri uri) {
                onUriResolved(uri);
            }

            public void onUriResolved(Uri uri) {
                addImageItem(uri);
            }
        });
        // The add tile appears only below five images; with five, the row holds just the five
        // image tiles.
        if (count < 5) {
            addImageItem(null);
        }
        updateImageCount();
    }

    private void updateImageCount() {
        imageTextView.setText("上传图片(" + selectedImages.size() + "/5)");
    }

    /**
     * Each tile is a square of side dimen70 with right margin dimen10 and reports taps to this
     * activity. Only tiles with a Uri get the image and the visible close button.
     */
    private ImageItem addImageItem(Uri uri) {
        int itemWidth = getResources().getDimensionPixelSize(R.dimen.dimen70);
        ImageItem item = new ImageItem(this);
        item.setItemClickListener(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        layoutParams.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen10);
        feedbackImageLayout.addView(item, layoutParams);
        if (uri != null) {
            item.setImageUri(uri);
            item.setCloseVisible(true);
        }

        return item;
    }
}
