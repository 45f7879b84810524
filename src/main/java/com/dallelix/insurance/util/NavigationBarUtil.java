/*
 * Works out whether a bottom navigation bar exists and is showing, and finds its height in pixels.
 * getVisibleNavigationBarHeight ties the checks together. A device qualifies if it lacks both
 * hardware menu and back keys, or if the system config reports a bar. The height is then returned
 * only if isNavigationBarVisible agrees; otherwise the result is 0.
 */
package com.dallelix.insurance.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import java.lang.reflect.Method;

public class NavigationBarUtil {

	/**
	 * 判断是否有底部虚拟导航（没有实体菜单键和返回键）
	 */
	public static boolean hasNoHardwareKeys(Context context) {
		boolean hasMenuKey = ViewConfiguration.get(context)
				.hasPermanentMenuKey();
		boolean hasBackKey = KeyCharacterMap
				.deviceHasKey(KeyEvent.KEYCODE_BACK);
		// Both keys must be missing; a device with only one of them counts as having hardware
		// keys.
		return hasMenuKey == false && hasBackKey == false;
	}

	/**
	 * 是否有底部导航栏
	 */
	public static boolean hasNavigationBar(Context context) {
		boolean hasNavigationBar = false;
		try {
			Resources rs = context.getResources();
			int id = rs.getIdentifier("config_showNavigationBar", "bool",
					"android");
			if (id > 0) {
				hasNavigationBar = rs.getBoolean(id);
			}
		} catch (Exception e) {
			// A failing resource lookup returns false at once and skips the property override
			// below.
			return false;
		}
		try {
			// 系统属性可覆盖资源中的配置
			Class systemPropertiesClass = Class
					.forName("android.os.SystemProperties");
			Method m = systemPropertiesClass.getMethod("get", String.class);
			String navBarOverride = (String) m.invoke(systemPropertiesClass,
					"qemu.hw.mainkeys");
			// "1" forces no bar and "0" forces a bar. Any other value, or a reflection failure,
			// keeps the value read from the resource.
			if ("1".equals(navBarOverride)) {
				hasNavigationBar = false;
			} else if ("0".equals(navBarOverride)) {
				hasNavigationBar = true;
			}
		} catch (Exception e) {
			return hasNavigationBar;
		}
		return hasNavigationBar;
	}

	/**
	 * 底部导航栏是否可见
	 */
	public static boolean isNavigationBarVisible(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			WindowManager windowManager = activity.getWindowManager();
			Display d = windowManager.getDefaultDisplay();
			Point realDisplaySize = new Point();
			Point displaySize = new Point();
			d.getSize(displaySize);
			d.getRealSize(realDisplaySize);
			// Compares the full screen height with the app's usable height. Only the y axis is
			// checked, so a bar at the side leaves the heights equal and yields false.
			return realDisplaySize.y != displaySize.y;
		} else {
			return hasNoHardwareKeys(activity);
		}
	}

	/**
	 * 获取底部导航栏高度
	 */
	public static int getNavigationBarHeight(Activity activity) {
		Resources resources = activity.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		int height = resources.getDimensionPixelSize(resourceId);
		Log.v("dbw", "Navi height:" + height);
		return height;
	}

	/**
	 * 获取可见的底部导航栏高度，不存在或不可见时返回0
	 */
	public static int getVisibleNavigationBarHeight(Activity activity) {
		if (hasNoHardwareKeys(activity) || hasNavigationBar(activity)) {
			if (isNavigationBarVisible(activity)) {
				return getNavigationBarHeight(activity);
			}
		}
		return 0;
	}
}
