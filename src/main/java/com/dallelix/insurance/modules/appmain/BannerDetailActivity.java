/*
 * Plays the media of one banner. The "type" extra picks the audio or video player and the title,
 * and the "banner" Product supplies the media and cover URLs. onCreate reads the extras, adds a
 * back button and starts the chosen player. onResume, onPause and onDestroy then forward lifecycle
 * calls to that same player.
 */
package com.dallelix.insurance.modules.appmain;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.dallelix.insurance.R;
import com.dallelix.insurance.appbase.ActivityBase;
import com.dallelix.insurance.appbase.AppConfig;
import com.dallelix.insurance.modules.appmain.jsonbean.Product;
import com.dallelix.insurance.util.TextUtil;
import com.dallelix.insurance.widget.HQAudioPlayer;
import com.dallelix.insurance.widget.HQVideoView;
import com.minofen.appbasemodule.ui.ActionBarPanel;

public class BannerDetailActivity extends ActivityBase {
    private HQVideoView videoPlayer;
    private HQAudioPlayer audioPlayer;
    private Context context;
    private String type;
    private String audioType = "audio";
    private String videoType = "vedio";
    ActionBarPanel.PanelAdapter actionBarPanel;
    private Product product;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_banner_detail );
        context = getApplicationContext();
        type = getIntent ().getStringExtra ("type");
        product = (Product)getIntent().getSerializableExtra ("banner");
        // Replacing null with an empty string lets every later type.equals call run without a null
        // check, and it sends a missing type to the video player.
        if(type == null)
            type = "";
        if(type.equals (audioType))
            setActionBarTitle ("音频");
        else
            setActionBarTitle ("视频");
        setActionBarPanel ();
        setupPlayer ();
    }

    public void setActionBarPanel(){
        actionBarPanel = new ActionBarPanel.PanelAdapter( this, ActionBarPanel.PanelType.LEFT);
        // The back icon and its text label sit at index 0, and the click listener finishes only
        // for that left item at position 0.
        Drawable drawable =getResources().getDrawable(R.mipmap.icon_back);
        actionBarPanel.addItem( (Drawable) drawable , "返回" );
        actionBarPanel.setItemVisible( 0, true );
        setActionBarPanel( actionBarPanel, null, new ActionBarPanel.PanelAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ActionBarPanel.PanelType panelType, ActionBarPanel.PanelAdapter adapter, View view, int position) {
                if( panelType == ActionBarPanel.PanelType.LEFT&&position== 0){
                    finish();
                }
            }
        });

    }

    private void setupPlayer(){
        videoPlayer = findViewById( R.id.video_player );
        audioPlayer = findViewById( R.id.audio_player );
        // Only the chosen player is made visible; the other keeps whatever visibility the layout
        // gave it.
        if(type.equals (audioType)){
            audioPlayer.setVisibility (View.VISIBLE);
            audioplay ();
        }else {
            videoPlayer.setVisibility (View.VISIBLE);
            videoplay ();
        }
    }
    public void videoplay(){
        videoPlayer.initVideo( this );

        videoPlayer.setStandardVideoAllCallBack (new HQVideoView.EmptyVideoViewListener() {
            @Override
            public void onQuitFullscreen(String url, Object... objects) {
                //退出全屏时调用
                TextUtil.showToast( context, "退出全屏" );
            }
        } );
        // Without a Product there is no URL, so showWifiDialog is called and setUrl is skipped.
        if(product == null){
            videoPlayer.showWifiDialog ();
            return;
        }
        // Passes the resolved media URL, an empty second argument, and the Product's image URL as
        // the cover.
        videoPlayer.setUrl( resolveUrl (product.getDetailUrl ()), "", product.getImgUrl () );
    }

    public void audioplay(){
        audioPlayer.initVideo( this );
        if(product == null){
            audioPlayer.showWifiDialog ();
            return;
        }
        audioPlayer.setUrl( resolveUrl (product.getDetailUrl ()), "",product.getImgUrl () );
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only a type exactly equal to audioType sends this call to the audio player. Any other
        // value, including empty, sends it to the video player.
        if(videoPlayer != null&&!type.equals (audioType)){
            videoPlayer.onVideoResume();
        }else if(audioPlayer != null){
            audioPlayer.onVideoResume();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        if(videoPlayer != null&&!type.equals (audioType)){
            videoPlayer.onVideoPause();
        }else if(audioPlayer != null){
            audioPlayer.onVideoPause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the same player that received onVideoResume and onVideoPause.
        if(videoPlayer != null&&!type.equals (audioType)){
            videoPlayer.releaseAllVideos();
        }else {
            if(audioPlayer != null){
                audioPlayer.releaseAllVideos();
            }
        }
    }
    @Override
    public boolean onKeyDown( int keyCode, KeyEvent event )
    {
        // Any back key press finishes the activity right away. Returning false for every key, back
        // included, reports the event as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            finish();
        }
        return false;
    }

    // Relative URLs are resolved against the configured base URL
    private String resolveUrl(String url){
        StringBuilder sb = new StringBuilder();
        // For example, "media/a.mp4" becomes AppConfig.getBaseUrl() followed by "media/a.mp4". Any
        // string that starts with "http", https included, counts as absolute and is kept as it is.
        if(!url.startsWith("http")) {
            sb.append(AppConfig.getBaseUrl());
        }
        sb.append(url);
        return sb.toString();
    }

}
