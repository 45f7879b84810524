/*
 * Registers the customer center as a Module named "customercenter". init creates and initialises
 * one CustomerRepository, and getExtension hands that same object out. The module answers no
 * routes.
 */
package com.dallelix.insurance.modules.customercenter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.customercenter.data.CustomerRepository;

public class CustomerCenterModule implements Module {

    CustomerRepository controller;

    @Override
    public void init(Context context) {
        // The null check makes repeated init calls keep the first repository instead of building
        // and initialising a new one.
        if (controller == null) {
            controller = new CustomerRepository();
            controller.initialize(context, this);
        }
    }

    @Override
    public String getModuleName() {
        return "customercenter";
    }

    @Override
    public boolean handleRoute(Activity context, String uri, Bundle bundle, RouteContext callback) {
        // Returning false reports every uri as not handled here.
        return false;
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // The unchecked cast returns the repository as whatever T the caller asks for. A
        // mismatched T fails with ClassCastException where the value is used, and before init it
        // returns null.
        return (T) controller;
    }
}
