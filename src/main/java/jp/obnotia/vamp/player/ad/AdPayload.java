/*
 * Serializable holder that bundles an ad response, its VideoOptions and a URL, read back through
 * getters.
 */
package jp.obnotia.vamp.player.ad;

import java.io.Serializable;

import jp.obnotia.vamp.player.api.AdResponse;

/**
 * 広告の情報を保持するクラス
 */
@SuppressWarnings("serial") public final class AdPayload implements Serializable {

    private AdResponse response;
    private VideoOptions videoOptions;
    private String url;

    /**
     * The no-argument constructor leaves all three fields null.
     */
    public AdPayload() {
    }

    public final AdResponse getResponse() {
        return response;
    }

    public final VideoOptions getVideoOptions() {
        return videoOptions;
    }

    public final String getUrl() {
        return url;
    }
}
