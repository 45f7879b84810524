/*
 * Forwards every call on a proxied object to the wrapped target, first recording it when it is a
 * click or a page load. For click listeners wrapped by HookManager, onClick uploads the view's
 * path and its JSON description along with any String tag. For WebView providers wrapped by
 * WebViewProviderHandler, loadUrl uploads the url, registers a JsBridge under the name
 * AndroidFunction and loads a hash-change script, all before the original load runs.
 */
package com.valvatec;

import android.view.View;

import com.za.event.EventManager;
import com.za.log.EventUtil;
import com.za.monitor.ViewPath;
import com.za.log.Logger;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import org.json.JSONObject;

public class ViewHookHandler implements InvocationHandler {

	private Object target = null;
	private EventManager recorder = null;
	
	public ViewHookHandler(Object obj) {
		target = obj;
		recorder = EventManager.getInstance();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		
		// Without a target there is nothing to forward to, so the call returns null.
		if (null == target) {
			return null;
		}
		String value = null;
		String methodName = method.getName();
		Logger.debug("HookHandler", "method:" + methodName);
		// contains matches any method name holding onClick, not only onClick itself.
		if (methodName.contains("onClick")) {
			try {
				View view = (View) args[0];
				if (null != view) {
					if (view.getTag() instanceof String) {
						value = (String) view.getTag();
					}
				}
				StringBuilder builder = new StringBuilder();
				ViewPath viewPath = EventUtil.getViewPath(view);
				if (viewPath != null) {
					builder.append(EventUtil.filterViewPath(viewPath.toString()));
				}
				JSONObject jo = EventUtil.viewToJson(view);
				if (null != jo) {
					builder.append("$"+ jo.toString());
				}
				Logger.debug("HookHandler", "ONCLICK:"+ view.toString() + "---" 
						+ builder.toString() + "---" + value);
				recorder.uploadAutoPointEvent(99, builder.toString(), value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(methodName.equals("loadUrl")) {
			try {
				String url = (String) args[0];
				recorder.uploadAutoPointH5(0, url);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Class<?> cls = target.getClass();
				if (null != cls) {
					Method addInterfaceMethod =  cls.getDeclaredMethod("addJavascriptInterface", new Class[]{Object.class,String.class});
					if (!addInterfaceMethod.isAccessible()) {
						addInterfaceMethod.setAccessible(true);
					}
					Object[] interfaceArgs = {new JsBridge(), "AndroidFunction" };
					addInterfaceMethod.invoke(target, interfaceArgs);
					String injectJs = "javascript:" + hashScript;
					Object[] scriptArgs = { injectJs };
					// method is the intercepted loadUrl, so the script loads on the target
					// directly rather than through the proxy, and it is not recorded again.
					method.invoke(target, scriptArgs);
				} else {
					Logger.error("HookHandler", "null == cls");
				}
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error("HookHandler", "(WebView)mBase");
			}
		}

		// This runs after the recording branches, whose exceptions are caught, so the original
		// click or load still happens when recording fails.
		return method.invoke(target, args);
	}
	
	/**
	 * Where onhashchange is supported, the script keeps any existing handler in a variable and
	 * installs one that calls AndroidFunction.showToast with the current location.
	 */
	private String hashScript = "var orignalHashChangedFunc = null;\n"
            + "function hashDidChanged() {\n"
            + "AndroidFunction.showToast(document.location.toString());"
            + "};\n"
            + "if( (\"onhashchange\" in window) && ((typeof document.documentMode===\"undefined\") || document.documentMode==8)) {\n"
            + "    if (null != window.onhashchange) {\n"
            + "        orignalHashChangedFunc = window.onhashchange\n" + "    }\n"
            + "    window.onhashchange = hashDidChanged;\n" + "} else {\n"
            + "}";
	
	public class JsBridge {

	}

}
