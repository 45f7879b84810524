// Stand-in for android-pdfview (com.joanzapata.pdfview), which no registry serves.
package com.joanzapata.pdfview.listener;

public interface OnPageChangeListener {
    /** page is 1-based; pageCount is the number of pages shown. */
    void onPageChanged(int page, int pageCount);
}
