/*
 * Forwards every content change in the comment editor to the reader's refreshTip, so the tip
 * follows what has been written.
 */
package cn.org.bjca.anysign.android.api.core;

import cn.org.bjca.anysign.android.api.core.UI.CommentEditor;

class InputChangeListener implements CommentEditor.SignCallback {
    final ClassIdReader classIdReader;

    InputChangeListener(ClassIdReader reader) {
        this.classIdReader = reader;
    }

    @Override
    public void onContentChanged() {
        this.classIdReader.refreshTip();
    }
}
