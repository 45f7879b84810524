/*
 * Displays a name-card image whose address comes from the "nameCard" intent extra, with a close
 * button in the left action bar panel that finishes the screen. onCreate sets up the action bar
 * first, then initView binds the image view. init must follow initView because it loads the image
 * into that view.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class MyCardActivity extends ActivityBase {

    private SimpleDraweeView cardImage;

    ActionBarPanel.PanelAdapter actionBarPanel;

    /**
     * Held so the anonymous click listener can finish this screen.
     */
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_card);

        activity = this;
        showActionBar(true);
        setActionBarTitle("我的名片");
        setActionBarPanel();

        initView();
        init();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    public void setActionBarPanel() {
        actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_me_close);

        actionBarPanel.addItem(drawable, "");
        // Only item 0 is added, which is why the listener checks for position 0 on the left panel.
        actionBarPanel.setItemVisible(0, true);
        setActionBarPanel(actionBarPanel, null,
                new ActionBarPanel.PanelAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(ActionBarPanel.PanelType sender, ActionBarPanel.PanelAdapter
                            panelAdapter, View item, int position) {

                        if (sender == ActionBarPanel.PanelType.LEFT && position == 0) {
                            activity.finish();

                        }
                    }
                });
    }

    public void initView() {
        cardImage = findViewById(R.id.my_card_view);
    }

    public void init() {

        String nameCard = (String) getIntent().getSerializableExtra("nameCard");

        // A null or empty extra leaves the image view untouched; any other value is loaded as a
        // URI by the Fresco view.
        if (null == nameCard || "".equals(nameCard)) {
        } else {
            cardImage.setImageURI(nameCard);
        }
    }

    @Override
    protected void handlePageEvent(String pageCode, Bundle bundle) {
        super.handlePageEvent(pageCode, bundle);
        // Only this guide page code shows the overlay; other page codes get just the base
        // handling.
        if (pageCode.equals("PAGE_XINRENZHIYIN_12")) {
            showOverlayDrawable(bundle);
        }
    }

}
