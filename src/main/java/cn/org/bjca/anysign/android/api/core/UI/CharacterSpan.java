package cn.org.bjca.anysign.android.api.core.UI;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.style.ImageSpan;

/**
 * One handwritten character of a comment, shown in the comment editor as an image.
 */
public class CharacterSpan extends ImageSpan {
    /** Position of the character in the comment. */
    public int index;

    public CharacterSpan(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
