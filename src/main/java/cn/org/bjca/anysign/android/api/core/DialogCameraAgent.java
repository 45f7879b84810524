/*
 * A camera agent built on a given preview that also holds the signing dialog; it adds no behavior
 * of its own.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

class DialogCameraAgent extends BaseCameraAgent {
    final SignDialogImpl dialog;

    DialogCameraAgent(SignDialogImpl signDialog, Preview p) {
        super(p);
        dialog = signDialog;
    }

}
