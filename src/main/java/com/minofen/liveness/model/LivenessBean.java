package com.minofen.liveness.model;

import android.graphics.Rect;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Request and result of one liveness check, passed to and back from LivenessActivity.
 */
public class LivenessBean implements Parcelable {
    /** Number of actions asked for (one to four). */
    public int detectType;
    /** Time allowed for each action, in seconds. */
    public long timeoutSeconds = 10;
    /** Reserved parameters; must stay 0. */
    public int flagOne;
    public int flagTwo;
    public int resultCode = -1;
    public String resultMessage;
    /** The best face image, Base64 JPEG. */
    public String bestImageBase64;
    /** The cropped face, Base64 JPEG, and where it was in the frame. */
    public String faceImage;
    public Rect faceRect;
    /** The whole frame, Base64 JPEG, and its area. */
    public String videoData;
    public Rect videoRect;

    public LivenessBean() {
    }

    protected LivenessBean(Parcel in) {
        detectType = in.readInt();
        timeoutSeconds = in.readLong();
        flagOne = in.readInt();
        flagTwo = in.readInt();
        resultCode = in.readInt();
        resultMessage = in.readString();
        bestImageBase64 = in.readString();
        faceImage = in.readString();
        faceRect = in.readParcelable(Rect.class.getClassLoader());
        videoData = in.readString();
        videoRect = in.readParcelable(Rect.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(detectType);
        dest.writeLong(timeoutSeconds);
        dest.writeInt(flagOne);
        dest.writeInt(flagTwo);
        dest.writeInt(resultCode);
        dest.writeString(resultMessage);
        dest.writeString(bestImageBase64);
        dest.writeString(faceImage);
        dest.writeParcelable(faceRect, flags);
        dest.writeString(videoData);
        dest.writeParcelable(videoRect, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LivenessBean> CREATOR = new Creator<LivenessBean>() {
        @Override
        public LivenessBean createFromParcel(Parcel in) {
            return new LivenessBean(in);
        }

        @Override
        public LivenessBean[] newArray(int size) {
            return new LivenessBean[size];
        }
    };
}
