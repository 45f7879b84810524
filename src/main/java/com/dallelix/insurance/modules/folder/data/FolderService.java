/*
 * Declares the folder module's two data operations, each returned as an Observable: recording an
 * ad share and getting account info.
 */
package com.dallelix.insurance.modules.folder.data;

import com.dallelix.insurance.modules.mydata.jsonbean.AccountInfo;

import rx.Observable;

public interface FolderService {

    Observable<Boolean> recordAdShare(String staffNo, String shareType, String subType, String adId);

    Observable<AccountInfo> getAccountInfo();

}
