// Stand-in for the Umeng share SDK: a plain dialog board, and sharing through Android's ACTION_SEND chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA[] displayList = SHARE_MEDIA.values();
    private ShareBoardlistener boardlistener;
    private String text;
    private UMWeb web;
    private SHARE_MEDIA platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        displayList = list;
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        boardlistener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open(ShareBoardConfig config) {
        final SnsPlatform[] platforms = new SnsPlatform[displayList.length];
        String[] words = new String[displayList.length];
        for (int i = 0; i < displayList.length; i++) {
            String name = displayList[i].name();
            platforms[i] = new SnsPlatform();
            platforms[i].mPlatform = displayList[i];
            platforms[i].mShowWord = name.charAt(0) + name.substring(1).toLowerCase();
            words[i] = platforms[i].mShowWord;
        }
        new AlertDialog.Builder(activity)
                .setTitle(config.mTitleText)
                .setItems(words, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        boardlistener.onclick(platforms[which], platforms[which].mPlatform);
                    }
                })
                .setNegativeButton(config.mCancelBtnText, null)
                .show();
    }

    public void share() {
        callback.onStart(platform);
        // The chosen platform is ignored and any app in the system chooser can take the text,
        // unlike Umeng, which sends to that platform.
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, web != null ? web.toUrl() : text);
        try {
            activity.startActivity(Intent.createChooser(intent, null));
            // Success is reported once the chooser opens, whatever the user then does, and
            // onCancel is never called, unlike Umeng, which reports after the platform answers.
            callback.onResult(platform);
        } catch (ActivityNotFoundException e) {
            callback.onError(platform, e);
        }
    }
}
