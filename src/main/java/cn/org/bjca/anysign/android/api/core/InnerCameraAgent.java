/*
 * A camera agent built on the given preview by its base class; it also keeps the owning dialog in
 * a package-visible field.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.plugin.pcore.camera.BaseCameraAgent;
import cn.org.bjca.anysign.android.api.plugin.pcore.camera.Preview;

class InnerCameraAgent extends BaseCameraAgent {

	InnerCameraAgent(final SingleSignDialog core, final Preview preview) {
		super(preview);
		this.core = core;
	}

	final SingleSignDialog core;
}
