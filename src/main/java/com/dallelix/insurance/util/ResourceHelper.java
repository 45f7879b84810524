/*
 * Static resource helpers that read through the application context held by HQAppManager.instance,
 * so they need no Activity. Head icons are chosen by user type code or by sex. getCachedDrawable
 * keeps user-type icons in a map of weak references, so repeated lookups share one Drawable for as
 * long as it stays reachable.
 */
package com.dallelix.insurance.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.TypedValue;

import com.facebook.common.util.UriUtil;
import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.HQAppManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ResourceHelper {

    private static TypedValue typedValue = new TypedValue();
    private static Map<String, WeakReference<Drawable>> drawableCache = new HashMap<>();

    public static int getIntFromResource(Context context, int resourceId) {
        // The TypedValue is one static instance shared by every call, so the lookup and the
        // conversion are done under its lock. complexToFloat reads the data as a complex unit
        // value and the cast truncates it, so 12.5 becomes 12.
        synchronized (typedValue) {
            context.getResources().getValue(resourceId, typedValue, true);
            return (int) TypedValue.complexToFloat(typedValue.data);
        }
    }

    public static String getStringById(int id) {
        return HQAppManager.instance.getApplicationContext().getResources().getString(id);
    }

    public static int getDimensionPixelSizeById(int id) {
        return HQAppManager.instance.getApplicationContext().getResources().getDimensionPixelSize(id);
    }

    public static int getColorById(int id) {
        return HQAppManager.instance.getApplicationContext().getResources().getColor(id);
    }

    public static int getUserHeadIconResId(String userTypeCode) {
        int resId;
        // A switch on a String throws NullPointerException for null. Both "1" and any unknown code
        // give icon_user_old.
        switch (userTypeCode) {
            case "1":
                resId = R.mipmap.icon_user_old;
                break;
            case "2":
                resId = R.mipmap.icon_user_prep;
                break;
            case "0":
                resId = R.mipmap.icon_user_right;
                break;
            default:
                resId = R.mipmap.icon_user_old;
        }
        return resId;
    }

    public static Drawable getCachedDrawable(String key) {
        WeakReference<Drawable> reference = drawableCache.get(key);
        Drawable drawable = null;
        if (reference != null) {
            drawable = reference.get();
        }
        // Reloads when the key is new or when its weak reference has been cleared by the garbage
        // collector. The new reference replaces the old map entry.
        if (drawable == null) {
            int id = getUserHeadIconResId(key);
            drawable = HQAppManager.instance.getApplicationContext().getResources().getDrawable(id);
            reference = new WeakReference<>(drawable);
            drawableCache.put(key, reference);
        }
        return drawable;
    }

    public static Drawable getDefaultHeadDrawable(String sex) {
        return HQAppManager.instance.getApplicationContext().getResources().getDrawable(getDefaultHeadResId(sex));
    }

    public static int getDrawableResIdByName(String resName) {
        Resources r = HQAppManager.instance.getApplicationContext().getResources();
        // Searches drawable first and then mipmap; 0 means neither folder has a resource with that
        // name.
        int resId = r.getIdentifier(resName, "drawable", HQAppManager.instance.getApplicationContext()
                .getPackageName());
        if (resId == 0) {
            resId = r.getIdentifier(resName, "mipmap", HQAppManager.instance.getApplicationContext()
                    .getPackageName());
        }
        return resId;
    }

    public static int getDefaultHeadResId(String sex) {
        // Only "F" or "女" selects the female head; "M", "男", null and anything else give the male
        // head.
        if ("F".equals(sex) || "女".equals(sex)) {
            return R.mipmap.icon_birthday_manager_default_head_female;
        }
        if ("M".equals(sex) || "男".equals(sex)) {
            return R.mipmap.icon_birthday_manager_default_head_male;
        }
        return R.mipmap.icon_birthday_manager_default_head_male;
    }

    public static Uri getRelationIconUri(String sex) {
        // Uses the same sex mapping as getDefaultHeadResId, returned as a resource URI built by
        // UriUtil.
        if ("F".equals(sex) || "女".equals(sex)) {
            return UriUtil.getUriForResourceId(R.mipmap.icon_relation_famale);
        }
        if ("M".equals(sex) || "男".equals(sex)) {
            return UriUtil.getUriForResourceId(R.mipmap.icon_relation_male);
        }
        return UriUtil.getUriForResourceId(R.mipmap.icon_relation_male);
    }
}
