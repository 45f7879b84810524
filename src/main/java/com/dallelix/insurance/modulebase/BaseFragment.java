/*
 * Base fragment that reports page start and end to PageTracker on resume and pause. It also caches
 * view lookups by id while its view exists.
 */
package com.dallelix.insurance.modulebase;

import android.view.View;

import com.za.res.PageTracker;
import com.minofen.appbasemodule.ui.ModuleFragment;

import java.util.HashMap;

public class BaseFragment extends ModuleFragment {
    private HashMap viewCache;

    @Override
    public void onResume() {
        super.onResume();
        PageTracker.getInstance().onPageStart(this);
        PageTracker.getInstance().autoTrackFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        PageTracker.getInstance().onPageEnd(this);
    }

    /**
     * Returns null without caching while there is no root view. A lookup that finds nothing is
     * searched again on the next call, because a stored null reads back as a miss.
     */
    public View findView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View rootView = this.getView();
            if(rootView == null) return null;
            view = rootView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViews() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops views of the destroyed hierarchy, so findView looks them up again in the next
        // view.
        clearViews();
    }
}
