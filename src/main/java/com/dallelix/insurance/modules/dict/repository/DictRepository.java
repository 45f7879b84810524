/*
 * Supplies the item list of a dictionary type for an optional company, as an Observable.
 */
package com.dallelix.insurance.modules.dict.repository;

import com.dallelix.insurance.modules.dict.DictModule;
import com.minofen.appbasemodule.datadictionary.HQDataDicItem;

import java.util.List;

import rx.Observable;

public interface DictRepository {
    Observable<List<HQDataDicItem>> getDictItems(String companyId, DictModule.DictType type);
}
