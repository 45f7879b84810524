/*
 * Plain data holder for a draft with a title, content and creation time.
 */
package com.dallelix.insurance.modules.proposal.entry;

import android.support.annotation.NonNull;

import java.util.Date;

public class ProposalDraft {
    @NonNull
    public String title;
    @NonNull
    public String content;
    public Date createTime;
}
