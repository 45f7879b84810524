/*
 * Installs reflection-based hooks into the running app's framework objects so that activity
 * lifecycle, clicks and WebView page loads can be recorded. hookInstrumentation swaps the
 * ActivityThread's Instrumentation for a PointInstrumentation wrapper, whose create callback later
 * calls hookActivity for each new activity. hookActivity takes the first child of the content
 * frame, and hookViewTree walks it depth-first. The walk tags each child with its index in its
 * parent and replaces the click listener of plain Button, TextView, ImageView and ImageButton
 * views with a proxy backed by ViewHookHandler. hookWebView replaces the WebView factory's cached
 * provider with a proxy backed by WebViewProviderHandler.
 */
package com.valvatec;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;

import com.za.log.Logger;
import com.za.res.ResourceIds;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class HookManager {
    private static HookManager instance = null;

    /**
     * Creates the shared instance on first call and returns that same object on every later call.
     */
    public static HookManager getInstance() {
        if (null == instance) {
            instance = new HookManager();
        }
        return instance;
    }

    // 采集页面停留时长和启动次数的代理
    public void hookInstrumentation() throws Exception {
        Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
        // sCurrentActivityThread is static, so get(null) reads it without an instance and yields
        // the process's ActivityThread.
        Field currentThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
        currentThreadField.setAccessible(true);
        Object activityThread = currentThreadField.get(null);

        Field mInstrumentation = activityThreadClass.getDeclaredField("mInstrumentation");
        mInstrumentation.setAccessible(true);
        // The current Instrumentation is kept and handed to the wrapper as its base.
        Instrumentation base = (Instrumentation) mInstrumentation.get(activityThread);
        //Instrumentation代理 采集页面停留时长和启动次数
        PointInstrumentation instrumentation = new PointInstrumentation(base);
        // From here on the framework sends activity lifecycle calls through PointInstrumentation;
        // if any reflection step above throws, the method exits before this swap and the original
        // stays installed.
        mInstrumentation.set(activityThread, instrumentation);
    }

    /**
     * hook Activity的Window的ViewTree中View的OnClick；
     */
    public void hookActivity(Activity activity) {
        Logger.verbose("HookUtil", "activity:" + activity);
        if (null == activity) {
            Logger.error("HookUtil", "attachActivity: null == activity");
            return;
        }
        try {
            // mWindow is declared on the framework Activity class, not on the app's subclass, so
            // findField walks up the class chain to reach it.
            Field mWindow = findField(activity, "mWindow");
            mWindow.setAccessible(true);
            Window window = (Window) mWindow.get(activity);
            // android.R.id.content is the frame holding the layout given to setContentView, so its
            // first child is the app's own root view.
            ViewGroup rootView = (ViewGroup) window.getDecorView()
                    .findViewById(android.R.id.content);
            int count = rootView.getChildCount();
            Logger.verbose("HookUtil", "count:" + count);
            // An activity that set no content view leaves the frame empty, and there is nothing to
            // hook.
            if (count <= 0) {
                Logger.info("HookUtil", "activity: count <= 0");
                return;
            }
            View childView = rootView.getChildAt(0);
            // view正常遍历
            hookViewTree(childView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Looks for a declared field with this name on the object's class, then on each superclass in
     * turn, and returns the first match.
     */
    private Field findField(Object instance, String name) {
        Field f = null;
        for (Class<?> clazz = instance.getClass(); clazz != Class.class; clazz = clazz
                .getSuperclass()) {
            try {
                f = clazz.getDeclaredField(name);
                if (f != null) {
                    return f;
                }
            } catch (NoSuchFieldException e) {
                // ignore
            }
        }
        return f;
    }
    //遍历viewTree中所有View并处理OnClick方法
    public void hookViewTree(View view) {
        // A ViewGroup with children is only descended into and then returns, so only leaf views
        // and empty groups reach the listener swap below.
        if (null == view) {
            Logger.debug("HookUtil", "Traversal: null == view");
            return;
        }
        try {
            if (view instanceof ViewGroup) {
                view.toString();
                ViewGroup parent = (ViewGroup) view;
                int count = parent.getChildCount();
                if (count > 0) {
                    for (int i = 0; i < count; i++) {
                        View childView = parent.getChildAt(i);
                        // Each child's position in its parent is stored as a tag before that child
                        // is visited.
                        tagViewIndex(childView, i);
                        hookViewTree(childView);
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        String type = view.toString();
        /**
         * 注意这里的"{"是用于确保这些类型的子类不会被注入，而只注入这些类型的本身
         * 例如android.widget.Button{4e60820 VFED..C.. ......ID 0,0-0,0 #7f0c005d
         * app:id/mm_title_btn_title}将会被注入
         * android.widget.Button$XXXXXX{4e60820 VFED..C.. ......ID 0,0-0,0
         * #7f0c005d app:id/mm_title_btn_title}将不会被注入
         */
        if (type.contains("android.widget.Button{")
                || type.contains("android.widget.TextView{")
                || type.contains("android.widget.ImageView{")
                || type.contains("android.widget.ImageButton{")) {
            try {
                View target = view;
                // 取出OnClick事件监听器接口
                Method getListenerInfo = Class.forName("android.view.View")
                        .getDeclaredMethod("getListenerInfo");
                getListenerInfo.setAccessible(true);
                // getListenerInfo is a hidden View method, so it is fetched by reflection and made
                // accessible; it returns the object that holds the view's listeners.
                Object listenerInfo = getListenerInfo.invoke(target);
                // 取出接口中的相关变量（也就是我们注册的事件监听器——mOnClickListener）
                Field mOnClickListener = Class.forName(
                        "android.view.View$ListenerInfo").getDeclaredField(
                        "mOnClickListener");
                mOnClickListener.setAccessible(true);
                OnClickListener mOnClickListenerObj = (OnClickListener) mOnClickListener
                        .get(listenerInfo);
                // A view with no click listener is left untagged, so a later pass over the same
                // tree checks it again.
                if (null == mOnClickListenerObj) {
                    return;
                }
                // This check stops a second pass over the same activity from wrapping an already
                // wrapped listener in another proxy.
                if (target.getTag(ResourceIds.ColorIds.first) != null) {
                    //注入时会在view上设置tag表示已经被注入状态
                    return;
                }
                // The view is marked before the proxy is built, so if a later step throws, the
                // view stays marked and is not retried.
                target.setTag(ResourceIds.ColorIds.first, true);
                // 生成处理事件监听器的InvocationHandler对象
                ViewHookHandler invocationHandler = new ViewHookHandler(
                        mOnClickListenerObj);
                // mOnClickListener替代为动态代理的事件监听器——addMyOnClickListener。
                Object addMyOnClickListener = Proxy.newProxyInstance(
                        OnClickListener.class.getClassLoader(),
                        new Class<?>[] { OnClickListener.class },
                        invocationHandler);
                // Only the field inside ListenerInfo changes. The original listener lives on
                // inside the handler, which records each click and then forwards it.
                mOnClickListener.set(listenerInfo, addMyOnClickListener);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    //为了兼容Android4.x版本，新老API使用有差异，需要做处理
    public void hookWebView() {
        int versionCode = Build.VERSION.SDK_INT;
        // Below KITKAT the method returns without hooking anything.
        if (versionCode < Build.VERSION_CODES.KITKAT) {
            return;
        }
        try {
            Class<?> factoryClass = Class.forName("android.webkit.WebViewFactory");
            Method getProviderMethod = factoryClass.getDeclaredMethod("getProvider");
            if (!getProviderMethod.isAccessible()) {
                getProviderMethod.setAccessible(true);
            }
            // getProvider is static, so it is invoked with a null receiver; it returns the current
            // WebView factory provider.
            Object provider = getProviderMethod.invoke(null);
            // sProviderInstance is the static field caching that provider; replacing it makes
            // later factory calls, including WebView creation, go through the proxy.
            Field field = factoryClass.getDeclaredField("sProviderInstance");
            field.setAccessible(true);
            Class<?> iFactoryProvide = Class.forName("android.webkit.WebViewFactoryProvider");
            if (iFactoryProvide == null) {
                Logger.error("HookUtil", "interfaces is null");
                return;
            }else{
                WebViewProviderHandler providerHandler = new WebViewProviderHandler(provider);
                // The proxy implements only WebViewFactoryProvider and passes every call to the
                // handler, which holds the real provider.
                Object webViewProvider = Proxy.newProxyInstance(factoryClass.getClassLoader(), new Class[] {iFactoryProvide}, providerHandler);
                // The field is static, so the object passed here is ignored and the static value
                // itself is replaced.
                field.set(provider, webViewProvider);
            }
        } catch (Exception e) {
            Logger.error("HookUtil", "hookWebView failed!");
            e.printStackTrace();
        }
    }
    /**
     * Stores the view's index under the second resource key. Failures are logged and not rethrown,
     * so a tagging error doesn't stop the traversal.
     */
    private void tagViewIndex(View view, int index){

        try {
            view.setTag(ResourceIds.ColorIds.second, index);
        } catch (Exception e) {
            Logger.error("HookUtil", "setViewTag:" + e.getMessage());
            e.printStackTrace();
        }

    }
}
