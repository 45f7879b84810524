/*
 * Contract for showing a ModuleFragment inside a FragmentActivity and for creating one from a
 * name.
 */
package com.minofen.appbasemodule.ui;

import android.support.v4.app.FragmentActivity;

public interface FragmentNavigator {

	public void showFragment(FragmentActivity parent, final ModuleFragment fragment, boolean standalone);

	public ModuleFragment createFragment(String name);
}
