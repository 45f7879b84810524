// Stand-in for android-pdfview (com.joanzapata.pdfview), which no registry serves: shows one page
// of a PDF file at a time, rendered with android.graphics.pdf.PdfRenderer; a horizontal swipe turns
// the page.
package com.joanzapata.pdfview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.joanzapata.pdfview.listener.OnPageChangeListener;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int[] pages;
    private int current;
    private boolean swipeEnabled = true;
    private boolean minimap;
    private OnPageChangeListener pageChangeListener;
    private Bitmap pageBitmap;
    private float downX;

    public PDFView(Context context) {
        super(context);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    public int getCurrentPage() {
        return current;
    }

    public int getPageCount() {
        return pages == null ? 0 : pages.length;
    }

    /** page is 0-based within the shown pages. */
    public void jumpTo(int page) {
        if (pages == null || pages.length == 0) {
            return;
        }
        current = Math.max(0, Math.min(pages.length - 1, page));
        renderCurrent();
        if (pageChangeListener != null) {
            pageChangeListener.onPageChanged(current + 1, pages.length);
        }
    }

    public void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        pageBitmap = null;
    }

    private void renderCurrent() {
        if (renderer == null || getWidth() == 0) {
            invalidate();
            return;
        }
        PdfRenderer.Page page = renderer.openPage(pages[current]);
        int width = getWidth();
        int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        page.close();
        pageBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        renderCurrent();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageBitmap != null) {
            float top = Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f);
            canvas.drawBitmap(pageBitmap, 0, top, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!swipeEnabled || pages == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                if (Math.abs(dx) > getWidth() / 5f) {
                    jumpTo(current + (dx < 0 ? 1 : -1));
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    public class Configurator {
        private final File file;
        private int[] pageFilter;
        private int defaultPage = 1;
        private boolean swipe = true;
        private boolean showMinimap;
        private OnPageChangeListener listener;

        private Configurator(File file) {
            this.file = file;
        }

        /** Filters and orders the pages to show (0-based indices). */
        public Configurator pages(int... pageNumbers) {
            pageFilter = pageNumbers;
            return this;
        }

        /** 1-based page shown first. */
        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        public Configurator showMinimap(boolean show) {
            showMinimap = show;
            return this;
        }

        /** The colour and alpha (0-255) that cover the page margins; the pages alone are drawn here. */
        public Configurator mask(int maskColor, int maskAlpha) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener onPageChangeListener) {
            listener = onPageChangeListener;
            return this;
        }

        public void load() {
            recycle();
            try {
                descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                renderer = new PdfRenderer(descriptor);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot open pdf " + file, e);
            }
            if (pageFilter != null && pageFilter.length > 0) {
                pages = pageFilter;
            } else {
                pages = new int[renderer.getPageCount()];
                for (int i = 0; i < pages.length; i++) {
                    pages[i] = i;
                }
            }
            swipeEnabled = swipe;
            minimap = showMinimap;
            pageChangeListener = listener;
            jumpTo(defaultPage - 1);
        }
    }
}
