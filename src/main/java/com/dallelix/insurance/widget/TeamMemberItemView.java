/*
 * Shows one team member as an avatar and a name by inflating a row layout into this constraint
 * layout and filling its two views from a TeamMember. setMember keeps the member for getMember and
 * passes its image URL and agent name through the two public setters.
 */
package com.dallelix.insurance.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dallelix.insurance.R;
import com.dallelix.insurance.modules.worklog.bean.TeamMember;

public class TeamMemberItemView extends ConstraintLayout {

  private SimpleDraweeView avatarImageView;
  private TextView nameTextView;

  private TeamMember member;

  public TeamMemberItemView(Context context) {
    super(context);
    initView(context);
  }

  private void initView(Context context) {
    inflate(context, R.layout.item_work_log_group_log, this);

    avatarImageView = findViewById(R.id.imageview);
    nameTextView = findViewById(R.id.textview);
  }

  public TeamMember getMember() {
    return member;
  }

  /**
   * A null member throws here, since its fields are read at once.
   */
  public void setMember(TeamMember member) {
    this.member = member;
    setAvatarUrl(member.getImageUrl());
    setName(member.agentName);
  }

  public void setAvatarUrl(String url) {
    avatarImageView.setImageURI(url);
  }

  public void setName(String name) {
    nameTextView.setText(name);
  }
}
