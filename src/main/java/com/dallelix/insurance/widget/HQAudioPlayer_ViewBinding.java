/*
 * Extends the parent player's view binding with one click binding: the view with id thumb calls
 * thumbOnClick through a debouncing listener. unbind detaches that listener and then lets the
 * parent unbind its own bindings. A second unbind throws because target is already null.
 */
package com.dallelix.insurance.widget;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dallelix.insurance.R;

public class HQAudioPlayer_ViewBinding extends HQVideoView_ViewBinding {

    private HQAudioPlayer target;

    private View thumbView;

    @UiThread
    public HQAudioPlayer_ViewBinding(final HQAudioPlayer target, View source) {
        super(target, source);

        this.target = target;

        View view;
        view = Utils.findRequiredView(source, R.id.thumb, "method 'thumbOnClick'");
        thumbView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.thumbOnClick();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        target = null;

        thumbView.setOnClickListener(null);
        thumbView = null;
        super.unbind();
    }
}
