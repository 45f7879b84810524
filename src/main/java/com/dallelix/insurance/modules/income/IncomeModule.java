/*
 * Plugs the income feature into the module system. init creates the repository and gives it the
 * context and this module. getExtension then hands out that same repository instance. openMyIncome
 * starts the income activity directly, because handleRoute claims no route and always returns
 * false.
 */
package com.dallelix.insurance.modules.income;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.income.data.IncomeRepository;
import com.dallelix.insurance.modules.income.data.IncomeRepositoryImpl;
import com.dallelix.insurance.modules.income.activity.MyIncomeActivity;

public class IncomeModule implements Module {

    /**
     * Stays null until init runs.
     */
    private IncomeRepository repository;

    @Override
    public void init(Context context) {
        repository = new IncomeRepositoryImpl();
        // The module passes itself in, so the repository can refer back to the module that owns
        // it.
        repository.initialize(context, this);
    }

    @Override
    public String getModuleName() {
        return "income";
    }

    @Override
    public boolean handleRoute(Activity activity, String path, Bundle arguments, RouteContext routeContext) {
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // The cast is unchecked. A caller that assigns the result to a type the repository does
        // not implement gets a ClassCastException at that assignment, not here.
        return (T) repository;
    }

    /**
     * 打开我的收入页面.<br>
     */
    public void openMyIncome(Context context) {
        Intent intent = new Intent(context, MyIncomeActivity.class);
        // The activity starts with no extras, so it must load everything it needs on its own.
        context.startActivity(intent);
    }
}
