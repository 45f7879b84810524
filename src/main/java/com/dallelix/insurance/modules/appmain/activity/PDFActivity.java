/*
 * Displays a local PDF file named by the "path" extra, with an optional titled action bar and an
 * optional bottom button that returns the "url" extra to the caller with RESULT_OK. onPageChanged
 * tracks the current page, onSaveInstanceState stores it, and onCreate restores it before loadPdf,
 * so a recreated activity reopens on the same page. A missing or unopenable file shows an alert
 * whose button closes the screen.
 */
package com.dallelix.insurance.modules.appmain.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.joanzapata.pdfview.PDFView;
import com.joanzapata.pdfview.listener.OnPageChangeListener;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelAdapter;
import com.minofen.appbasemodule.ui.ActionBarPanel.PanelType;
import com.minofen.appbasemodule.utils.StringUtils;
import com.minofen.appbasemodule.utils.ZALog;

import java.io.File;

public class PDFActivity extends ActivityBase implements OnPageChangeListener {
    PanelAdapter leftPanel;
    PDFView pdfView;
    /**
     * Zero-based page index, passed as defaultPage when loading.
     */
    int pageNum = 0;
    String path;
    String title = "";
    String buttonTitle = "";
    String url;//点击按钮时返回该url

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf);

        title = getIntent().getStringExtra("title");
        buttonTitle = getIntent().getStringExtra("buttontitle");
        url = getIntent().getStringExtra("url");

        pdfView = findViewById(R.id.pdfview);

        // Must run before loadPdf, which reads pageNum as the starting page.
        if (savedInstanceState != null)
            pageNum = savedInstanceState.getInt("key_page_num", 0);

        path = getIntent().getStringExtra("path");

        loadPdf();

        setupTitleAndButton();
    }

    public void setActionBarPanel() {
        leftPanel = new PanelAdapter(this, PanelType.LEFT);
        Drawable drawable;
        drawable = getResources().getDrawable(R.mipmap.icon_back);
        leftPanel.addItem(drawable, "返回");
        leftPanel.setItemVisible(0, true);

        setActionBarPanel(leftPanel, null, new PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(PanelType type, PanelAdapter panel, View view, int position) {
                if (type == PanelType.LEFT) {
                    if (position == 0) {
                        finish();
                    }
                }
            }
        });
    }

    private void setupTitleAndButton() {
        ZALog.d("webview", "title = " + title
                + " button title = " + buttonTitle);
        // Without a title the action bar is hidden entirely, so the back item is installed only
        // when a title is given.
        if (!StringUtils.isEmpty(title)) {
            setActionBarTitle(title);
            setActionBarPanel();
        } else {
            showActionBar(false);
        }

        // The button stays hidden unless a button title was passed; tapping it ends the activity
        // with the url in the result.
        if (!StringUtils.isEmpty(buttonTitle)) {
            Button button = findViewById(R.id.pdf_button);
            button.setVisibility(View.VISIBLE);
            button.setText(buttonTitle);

            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("url", url);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }

    /**
     * The dialog's single button closes the activity, since there is no document to show.
     */
    void showAlert(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示")
                .setMessage(msg)
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        builder.show();
    }

    void loadPdf() {
        File file = new File(path);
        // A missing file is reported without opening. Exceptions while opening (a failed load)
        // release the view and show the failure message.
        if (file.exists()) {
            try {
                pdfView.fromFile(new File(path))
                        .defaultPage(pageNum)
                        .showMinimap(false)
                        .onPageChange(this).load();
            } catch (Exception e) {
                e.printStackTrace();
                pdfView.recycle();

                showAlert("PDF文件打开失败！");
            }
        } else {
            showAlert("PDF文件不存在！");
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // Kept current so that onSaveInstanceState can store the page.
        pageNum = page;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putInt("key_page_num", pageNum);
    }
}
