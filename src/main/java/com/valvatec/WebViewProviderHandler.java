/*
 * Proxies the WebView factory provider so that each WebView provider it creates is itself wrapped
 * in a ViewHookHandler proxy; every other factory call goes straight to the original.
 */
package com.valvatec;

import com.za.event.EventManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class WebViewProviderHandler implements InvocationHandler {

	private Object base;

	Class<?> providerClass;
	
	private EventManager recorder = null;

	public WebViewProviderHandler(Object obj) {
		this.base = obj;
		try {
			providerClass = Class.forName("android.webkit.WebViewProvider");
			recorder = EventManager.getInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {

		String name = method.getName();
		// The wrapped provider is returned in place of the real one. If creating or wrapping
		// fails, the exception is printed and null is returned.
		if(name.equals("createWebView")) {
			Object webViewProvider = null;
			try {
				Object realProvider = method.invoke(base, args);
				webViewProvider = Proxy.newProxyInstance(providerClass
								.getClassLoader(), new Class[] { providerClass },
						new ViewHookHandler(realProvider));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return webViewProvider;
		}

		else {
			return method.invoke(base, args);
		}
	}

}
