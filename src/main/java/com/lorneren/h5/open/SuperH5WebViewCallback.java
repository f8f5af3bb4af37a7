package com.lorneren.h5.open;

/**
 * 游戏界面为H5 sdk提供的操作
 */
public interface SuperH5WebViewCallback {

    /** 在游戏页面中加载url，如 javascript:AND2Web(...) 的应答 */
    void onLoadUrl(String url);

    void onShowExitDialog();

    void onReloadGame();

    void beforeLogin();
}
