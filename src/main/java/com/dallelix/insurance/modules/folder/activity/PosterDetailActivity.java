/*
 * Displays a full-screen pager of poster images built from the intent's list of poster infos,
 * starting at the given position, over an optional background image read from a local file. The
 * background is applied on creation and again on each new intent this running screen receives. The
 * poster list and pager are set up only once, in onCreate. Tapping any poster finishes the
 * activity.
 */
package com.dallelix.insurance.modules.folder.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.webview.ZAWebView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows posters full screen: the web page's poster list ("images", opened at "position"), over the
 * page's screenshot, which the page starts this screen with again ("background" with "filePath";
 * singleTop, so that start reaches onNewIntent). A tap closes it.
 */
public class PosterDetailActivity extends ActivityBase {

    private final List<Uri> posters = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poster_detail);
        showActionBar(false);
        showBackground(getIntent());
        // Each element is cast to PosterInfo. A missing extra leaves the list, and so the pager,
        // empty.
        List<?> images = (List<?>) getIntent().getSerializableExtra("images");
        if (images != null) {
            for (Object image : images) {
                posters.add(Uri.parse(((ZAWebView.PosterInfo) image).url));
            }
        }
        ViewPager pager = findViewById(R.id.poster_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return posters.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            // Pages are made on demand: a new image view for that position's URI, added to the
            // container and returned as its own key, which isViewFromObject and destroyItem both
            // rely on.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView poster = new SimpleDraweeView(PosterDetailActivity.this);
                poster.setImageURI(posters.get(position));
                poster.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(poster);
                return poster;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Applied after the adapter is set. Without a "position" extra the first poster shows.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        showBackground(intent);
    }

    private void showBackground(Intent intent) {
        // Without the flag the background view is left as it was, so a later intent lacking it
        // does not clear an earlier image.
        if (intent.getBooleanExtra("background", false)) {
            ((SimpleDraweeView) findViewById(R.id.poster_background)).setImageURI(Uri.fromFile(new File(intent.getStringExtra("filePath"))));
        }
    }
}
