/*
 * Public contract for one ad unit: load it, check readiness, show it under a placement id,
 * register callbacks, release it.
 */
package com.fenreria.sdk.loader;

public interface AdController {
    void show(String placementId);

    /**
     * 设置监听器
     */
    void setListener(AdListener listener);

    void destroy();

    /**
     * 广告是否准备好可以播放
     */
    boolean isReady();

    /**
     * 加载广告
     */
    void loadAd();
}
