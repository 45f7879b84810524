package cn.org.bjca.anysign.android.api.core.UI.Interface.mass;

/**
 * Size of one written word of a comment, and how many words fit on one line.
 */
public class MassWordSize {
    public int width;
    public int height;
    public int wordsInLine;

    public MassWordSize(int width, int height, int wordsInLine) {
        this.width = width;
        this.height = height;
        this.wordsInLine = wordsInLine;
    }
}
