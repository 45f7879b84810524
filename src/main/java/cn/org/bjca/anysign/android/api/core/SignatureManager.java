/*
 * Process-wide singleton that opens the signing dialog for the signature whose Cid equals the
 * static currentSignId, and attaches a SignatureCallback to receive the outcome. Callers set the
 * id with setCurrentSignId before calling showSignatureDialog. A finished round ends in reset,
 * which drops the instance, so the next getInstance builds a fresh one from the current memcache
 * and configuration.
 */
package cn.org.bjca.anysign.android.api.core;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import cn.org.bjca.anysign.android.api.Interface.OnConfirmListener;
import cn.org.bjca.anysign.android.api.Interface.OnSignatureResultListener;
import cn.org.bjca.anysign.android.api.config.ConfigManager;
import cn.org.bjca.anysign.android.api.core.UI.Interface.ISingleInputApi;
import cn.org.bjca.anysign.android.api.core.domain.SignResult;
import cn.org.bjca.anysign.android.api.core.domain.SignatureType;
import cn.org.bjca.anysign.android.api.exceptions.AnySignLogger;

public class SignatureManager {
	private  Context context;
	private static volatile SignatureManager instance;
	private AnySignMemcache memcache;

	OnSignatureResultListener resultListener;
	SignatureObj currentSignature;
	private View signView;
	SignResult signResult;
	/**
	 * Static, so it outlives any single instance; -1 means no signature is selected.
	 */
	static int currentSignId = -1;
	ISingleInputApi signatureDialog;
	ConfigManager configManager;
	/**
	 * Construction clears the configuration's bitmap buffer and copies the result listener held by
	 * the shared memcache at that moment.
	 */
	private SignatureManager(Context context) throws NullPointerException {
		this.context = context;
		memcache = AnySignMemcache.getInstance();
		configManager = ConfigManager.getInstance(this.context);
		configManager.clearBuffer();
		resultListener = memcache.getResultListener();
	}

	public static SignatureManager getInstance(Context context) {
		// Double-checked locking on the volatile field creates the instance once; the context
		// passed to later calls is ignored, and setContext replaces it instead.
		if (SignatureManager.instance == null) {
			synchronized (SignatureManager.class) {
				if (SignatureManager.instance == null) {
					SignatureManager.instance = new SignatureManager(context);
				}
			}
		}
		return SignatureManager.instance;
	}


	public int showSignatureDialog() {
		// The first signature with a matching Cid is used; if none matches, currentSignature keeps
		// its previous value.
		for (Signature signature : memcache.getSignatureObjs()) {
			if (signature.Cid == currentSignId) {
				currentSignature = (SignatureObj) signature;
				break;
			}
		}
		// A custom signature view supplied on the object takes precedence over the built-in
		// dialog.
		signatureDialog = currentSignature.customSignature != null ? currentSignature.customSignature : new SignDialogImpl(context, currentSignature);
		// A fresh SignResult is created per dialog, so eviPic and pointStack from an earlier round
		// are not carried over.
		signResult = new SignResult();
		try {
			signatureDialog.showSignatureDialog();
			signView = signatureDialog.getMySingleView();
		} catch (Throwable e) {
			String log = e.getMessage();
            if (log != null) {
                AnySignLogger.w_full(log);
            }
			// NoClassDefFoundError gets a centred toast, while OutOfMemoryError is reported to the
			// listener as ERROR_OUT_OF_MEMORY.
			if (e instanceof NoClassDefFoundError) {
				Toast toast = Toast.makeText(context, "没有检测到拍照签名所用的插件包", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
            if (e instanceof OutOfMemoryError && resultListener != null) {
                SignResult sr = signResult;
                sr.signIndex = currentSignId - 200;
                sr.signType = SignatureType.SIGN_TYPE_SIGN;
                sr.resultCode = SignatureAPI.ERROR_OUT_OF_MEMORY;
                resultListener.onSignResult(sr);
            }
		}
		// The callback is attached even when showing failed, and the method returns 0 in every
		// case.
		OnConfirmListener confirmListener = new SignatureCallback(this);
		signatureDialog.setOnConfirmListener(confirmListener);
		return 0;
	}

	public void setCurrentSignId(int id) {
		currentSignId = id;
	}

	public View getSignView() {
		return signView;
	}
	
	public void setContext(Context context){
		this.context = context;
	}

	public void reset() {
        // Clears the static instance and currentSignId as well as this object's fields, so the
        // next getInstance constructs anew; signatureDialog and signResult are left as they are.
        instance = null;
        signView = null;
        memcache = null;
		currentSignature = null;
		currentSignId = -1;
		configManager = null;
	}

}
