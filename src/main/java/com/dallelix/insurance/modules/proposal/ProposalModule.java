/*
 * Registers the proposal module. init creates a ProposalDataRepository only on its first call and
 * initializes it with the context on every call. getExtension returns that same object cast to
 * whatever lifecycle type the caller asks for. No routes are handled.
 */
package com.dallelix.insurance.modules.proposal;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dallelix.insurance.modulebase.BaseNetworkModule;
import com.dallelix.insurance.modulebase.Module;
import com.dallelix.insurance.modulebase.ModuleLifecycle;
import com.dallelix.insurance.modulebase.RouteContext;
import com.dallelix.insurance.modules.proposal.data.ProposalDataRepository;

public class ProposalModule implements Module {

    private BaseNetworkModule component;

    @Override
    public void init(Context context) {
        if (component == null) {
            component = new ProposalDataRepository();
        }
        // Runs even when the component already exists, so each call to init initializes the same
        // repository again.
        component.initialize(context, this);
    }

    @Override
    public <T extends ModuleLifecycle> T getExtension() {
        // Returns null until init has run.
        return (T) component;
    }

    @Override
    public String getModuleName() {
        return "proposal_module";
    }

    @Override
    public boolean handleRoute(Activity activity, String route, Bundle bundle, RouteContext routeContext) {
        return false;
    }
}
