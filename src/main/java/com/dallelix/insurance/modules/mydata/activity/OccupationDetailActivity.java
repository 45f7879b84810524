/*
 * Shows one occupation's details, passed in through the starting intent, with a left action-bar
 * back item that closes the screen. onCreate sets the layout and the action bar, then reads the
 * OccupationInfo extra, then calls initView to bind the views and fill them. The extra must be
 * read before initView, because initView dereferences it. Whether the paraphrase is non-empty
 * decides which of two layout groups is shown.
 */
package com.dallelix.insurance.modules.mydata.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.minofen.appbasemodule.datadictionary.datamodel.OccupationInfo;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class OccupationDetailActivity extends ActivityBase {
  ActionBarPanel.PanelAdapter actionBarPanel;
  Activity activity;
  TextView nameView, codeView, lifeLevelView, medicalLevelView, remarkView, descView;

  RelativeLayout paraphraseLayout;
  RelativeLayout nullLayout ;
  RelativeLayout  levelLayout;

  OccupationInfo occupation;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_occ_detail);

    activity = this;
    showActionBar(true);
    setActionBarTitle("职业详情");
    setActionBarPanel();

    // The key is "OCCITEM" and the value must be a Serializable OccupationInfo; initView needs it
    // to be non-null.
    occupation = (OccupationInfo) getIntent().getSerializableExtra("OCCITEM");

    initView();
  }

  public void initView() {
    levelLayout = findViewById(R.id.rl_level1);
    paraphraseLayout = findViewById(R.id.occ_paraphrase);
    nullLayout = findViewById(R.id.occ_null);

    nameView = findViewById(R.id.tv_name);
    codeView = findViewById(R.id.tv_code);
    lifeLevelView = findViewById(R.id.tv_life_level);
    medicalLevelView = findViewById(R.id.tv_medical_level);
    remarkView = findViewById(R.id.tv_remark_content);
    descView = findViewById(R.id.tv_desc);

    // The name is set as it is, while the other fields turn null into an empty string so their
    // views show blank text.
    nameView.setText(occupation.getName());
    codeView.setText(occupation.getCode() != null ? occupation.getCode() : "");
    lifeLevelView.setText(occupation.getLifeRating() != null ? occupation.getLifeRating()  :  "" );
    medicalLevelView.setText(occupation.getMedicalRating() != null ? occupation.getMedicalRating():  "");
    remarkView.setText(occupation.getRemark() != null ? occupation.getRemark() : "");
    descView.setText(occupation.getParaphrase() != null ? occupation.getParaphrase() : "");
    // Lets a long paraphrase scroll inside the text view itself.
    descView.setMovementMethod(ScrollingMovementMethod.getInstance());

    // Null and "" both count as no paraphrase: the paraphrase and level sections are then hidden
    // together and the empty-state layout is shown, so the ratings are hidden in that case even
    // when they are set.
    if (occupation.getParaphrase() != null && !occupation.getParaphrase().equals("")) {
      paraphraseLayout.setVisibility(View.VISIBLE);
      levelLayout.setVisibility(View.VISIBLE);
      nullLayout.setVisibility(View.GONE);
    } else {
      paraphraseLayout.setVisibility(View.GONE);
      levelLayout.setVisibility(View.GONE);
      nullLayout.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Builds a left panel with a single back item at position 0, made visible explicitly; the
   * listener below finishes this activity only for that panel and that position, using the stored
   * activity field.
   */
  public void setActionBarPanel() {
    actionBarPanel = new ActionBarPanel.PanelAdapter(this, ActionBarPanel.PanelType.LEFT);
    Drawable drawable = getResources().getDrawable(R.mipmap.icon_back);
    actionBarPanel.addItem(drawable, "返回");
    actionBarPanel.setItemVisible(0, true);
    setActionBarPanel(actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {

      @Override
      public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter panelAdapter, View view, int position) {
        if (panelType == ActionBarPanel.PanelType.LEFT && position == 0) {
          activity.finish();
        }
      }
    });
  }
}
