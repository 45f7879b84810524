/*
 * Repair sign-off dialog that collects a comment text and photos for a date. refresh resets the
 * views to the empty state with a single upload tile, and refreshImages rebuilds the tiles from
 * the bitmaps list, each with a delete button. Photos arrive from outside: the upload tile only
 * calls OnUploadClickListener, and the caller then feeds back addBitmap and addComment, keeping
 * both lists in the same order. OK passes the edited text to OnCommentListener without closing the
 * dialog.
 */
package com.dallelix.insurance.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.util.DateTimeUtils;
import com.dallelix.insurance.util.ResourceHelper;

import java.util.ArrayList;
import java.util.List;

public class RepairDialog extends Dialog implements View.OnClickListener {

    Context context;

    private TextView cancelButton;
    private TextView okButton;
    private TextView dateText;
    private EditText commentsEdit;

    OnCommentListener commentListener;

    LinearLayout photoContainer;
    TextView photosLabel;
    /**
     * Format string from R.string.photos, filled with the current photo count.
     */
    String photosFormat;
    LinearLayout.LayoutParams itemParams;
    RelativeLayout.LayoutParams imageParams;
    /**
     * Tile edge in pixels, set by refresh; refreshImages relies on it, and it stays 0 until
     * refresh has run.
     */
    int photoSize;

    private long date;

    /**
     * Live list handed out by getBitmaps; the delete handlers and setDate change it in place.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    List<String> comments = new ArrayList<>();

    /**
     * Only tells the first tile from later ones inside refreshImages: it goes from 0 to 1 and
     * stays there.
     */
    int imageCount = 0;

    public RepairDialog(Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.repair_dialog);

        photosFormat = context.getResources().getString(R.string.photos);
        photosLabel = findViewById(R.id.photosStr);
        photoContainer = findViewById(R.id.takePhoto);
        commentsEdit = findViewById(R.id.repair_comments);

        cancelButton = findViewById(R.id.repair_sign_cancel);
        okButton = findViewById(R.id.repair_sign_ok);
        dateText = findViewById(R.id.repair_sign_date);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK does not dismiss, so the dialog stays open after the text is passed on.
                if (commentListener != null) {
                    commentListener.onCommentConfirmed(commentsEdit.getText().toString());
                }
            }
        });

        refresh();
        // Replaces the list after refresh, so bitmaps added before the dialog was created are
        // dropped; the comments list is not reset here.
        bitmaps = new ArrayList<>();
    }

    public void refresh() {
        // Resets the label to zero photos; it does not touch the bitmaps list, which setDate
        // clears before calling this.
        photosLabel.setText(String.format(photosFormat, 0));

        photoSize = ResourceHelper.getIntFromResource(context, R.dimen.photo_item);
        itemParams = new LinearLayout.LayoutParams(photoSize, photoSize);

        photoContainer.removeAllViews();
        commentsEdit.setText("");

        ImageView imageView = new ImageView(context);
        imageView.setImageResource(R.mipmap.icon_me_upload_img);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (uploadListener != null) {
                    uploadListener.onUploadClicked();
                }
            }
        });
        photoContainer.addView(imageView, itemParams);

        // Shows only the month and day of the stored millis, zero-padded as MM/dd.
        dateText.setText(DateTimeUtils.formatMillis("MM/dd", date));
    }

    /**
     * This clears the photos (bitmaps and their paths in comments). It refreshes the views only
     * once onCreate has built them. Before that, onCreate's refresh() picks up the date.
     */
    public void setDate(long date) {
        this.date = date;
        if (bitmaps != null) {
            bitmaps.clear();
        }
        comments.clear();
        if (commentsEdit != null) {
            refresh();
        }
    }

    public void setCommentListener(OnCommentListener listener) {
        commentListener = listener;
    }

    /**
     * Needs onCreate to have run, since refreshImages uses photoContainer and the photoSize set by
     * refresh. A null photo is ignored.
     */
    public void addBitmap(Bitmap photo) {
        if (photo != null) {
            bitmaps.add(photo);

            refreshImages();
        }
    }

    /**
     * Comments are stored apart from bitmaps, in the same order. A tile's delete button removes its
     * bitmap and the comment at the same position; setDate clears both lists.
     */
    public void addComment(String comment) {
        comments.add(comment);
    }

    public List<String> getComments() {

        return comments;
    }

    public List<Bitmap> getBitmaps() {

        return bitmaps;
    }

    /**
     * Rebuilds every tile from scratch on each call, so it also serves to redraw after a delete.
     */
    public void refreshImages() {

        photoContainer.removeAllViews();
        imageCount = 0;

        ImageView delete;
        for (final Bitmap bitmap : bitmaps) {

            imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout rl = new RelativeLayout(context);

            SimpleDraweeView photo = new SimpleDraweeView(context);

            BitmapDrawable bd = new BitmapDrawable(context.getResources(), bitmap);
            photo.setBackground(bd);

            rl.addView(photo, imageParams);

            delete = new ImageView(context);

            delete.setBackgroundResource(R.mipmap.icon_kq_delete);
            int dimension = (int) context.getResources().getDimension(R.dimen.dimen20);
            int margin = (int) context.getResources().getDimension(R.dimen.photo_min_interval);
            imageParams = new RelativeLayout.LayoutParams(dimension, dimension);
            imageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            imageParams.setMargins(0, margin, margin, 0);
            rl.addView(delete, imageParams);

            itemParams = new LinearLayout.LayoutParams(photoSize, photoSize);

            // Only the first tile has no left margin; later tiles get feedback_image_m, spacing
            // them evenly in the row.
            if (imageCount == 0) {
                imageCount++;
            } else {
                itemParams.setMargins((int) context.getResources().getDimension(R.dimen.feedback_image_m), 0, 0, 0);
            }

            photoContainer.addView(rl, itemParams);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The comment index is taken from bitmaps before the bitmap is removed, so
                    // this order must stay; it assumes a comment exists at that position. E.g.
                    // deleting the second of three photos removes comments[1], then the bitmap,
                    // then redraws two tiles and the upload tile.
                    comments.remove(bitmaps.indexOf(bitmap));
                    bitmaps.remove(bitmap);
                    refreshImages();
                }
            });
        }

        // With two photos the upload tile is added after them with a left margin; with three or
        // more none is added, so no further upload can be requested from the row.
        if (bitmaps.size() < 3) {
            ImageView imageView = new ImageView(context);
            imageView.setImageResource(R.mipmap.icon_me_upload_img);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (uploadListener != null) {
                        uploadListener.onUploadClicked();
                    }
                }
            });

            itemParams = new LinearLayout.LayoutParams(photoSize, photoSize);

            if (bitmaps.size() > 0) {
                itemParams.setMargins((int) context.getResources().getDimension(R.dimen.feedback_image_m), 0, 0, 0);
            }

            photoContainer.addView(imageView, itemParams);
        }

        // The label shows the count after each add or delete, e.g. two photos gives
        // String.format(photosFormat, 2).
        photosLabel.setText(String.format(photosFormat, bitmaps.size()));
    }

    OnUploadClickListener uploadListener;

    public void setUploadListener(OnUploadClickListener listener) {

        this.uploadListener = listener;
    }

    public interface OnCommentListener {
        void onCommentConfirmed(String comments);
    }

    public interface OnUploadClickListener {
        void onUploadClicked();
    }

    @Override
    public void onClick(View view) {

    }
}
