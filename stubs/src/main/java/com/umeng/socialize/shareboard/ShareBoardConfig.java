// Stand-in for the Umeng share SDK: the share board's title and cancel text.
package com.umeng.socialize.shareboard;

public class ShareBoardConfig {
    public String mTitleText;
    public String mCancelBtnText;

    public ShareBoardConfig setTitleText(String titleText) {
        mTitleText = titleText;
        return this;
    }

    public ShareBoardConfig setCancelButtonText(String cancelButtonText) {
        mCancelBtnText = cancelButtonText;
        return this;
    }
}
