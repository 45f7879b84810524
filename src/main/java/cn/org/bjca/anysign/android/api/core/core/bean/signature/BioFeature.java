/*
 * Holds a signature's Script together with three evidence lists. Each add method creates its list
 * on first use, so a kind with no evidence stays null rather than an empty list.
 */
package cn.org.bjca.anysign.android.api.core.core.bean.signature;

import java.util.ArrayList;

import cn.org.bjca.anysign.android.api.core.domain.BioType;

/** Pen track plus photo, sound and video evidence of a signature. */
public class BioFeature {
    public Script Script;
    public ArrayList<Evidence> PhotoArray;
    public ArrayList<Evidence> SoundArray;
    public ArrayList<Evidence> VideoArray;

    /** One evidence item: its index, Base64 data, what it shows and its mime format. */
    public static class Evidence {
        public int Index;
        public String Data;
        public String BioType;
        public String Format;

        /**
         * Package-private, so evidence can be created only from this package, as the add methods
         * below do. A null BioType is stored as a null field; otherwise its enum name is stored,
         * for example PHOTO_SIGNER_IDENTITY_CARD_FRONT.
         */
        Evidence(int index, String data, BioType type, String format) {
            this.Index = index;
            this.Data = data;
            this.BioType = type == null ? null : type.name();
            this.Format = format;
        }
    }

    /**
     * Index is stored as given, and duplicate indexes are neither checked nor merged: each call
     * appends exactly one entry.
     */
    public void addPhotoEvidence(int index, String data, BioType type, String format) {
        if (PhotoArray == null) {
            PhotoArray = new ArrayList<Evidence>();
        }
        PhotoArray.add(new Evidence(index, data, type, format));
    }

    public void addSoundEvidence(int index, String data, BioType type, String format) {
        if (SoundArray == null) {
            SoundArray = new ArrayList<Evidence>();
        }
        SoundArray.add(new Evidence(index, data, type, format));
    }

    public void addVideoEvidence(int index, String data, BioType type, String format) {
        if (VideoArray == null) {
            VideoArray = new ArrayList<Evidence>();
        }
        VideoArray.add(new Evidence(index, data, type, format));
    }
}
