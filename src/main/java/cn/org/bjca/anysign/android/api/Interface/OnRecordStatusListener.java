/*
 * Callbacks of a media recorder: saved data with its media type, a denied permission, and
 * recording start and stop.
 */
package cn.org.bjca.anysign.android.api.Interface;

import cn.org.bjca.anysign.android.api.plugin.bean.MediaType;

public interface OnRecordStatusListener {
    void onDataSaved(MediaType type, byte[] data);

    void onPermissionDenied();

    void onStartRecording();

    void onStopRecording();
}
