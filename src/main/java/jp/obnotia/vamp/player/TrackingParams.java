/*
 * Builds the adnw and type tracking parameters, which are filled in only when the response's
 * selected item is APC.
 */
package jp.obnotia.vamp.player;

import java.util.HashMap;
import java.util.Map;

import jp.obnotia.vamp.player.api.AdItem;
import jp.obnotia.vamp.player.api.AdResponse;

public final class TrackingParams {

    /**
     * 選択されたアイテムがAPCの場合のみ、adnwとtype=apcをパラメータに設定する。
     *
     * @param ar_ Ad要求レスポンス
     * @return パラメータ
     */
    public static Map<String, String> buildTrackingParams(final AdResponse ar_) {
        final Map<String, String> params = new HashMap<String, String>();
        // Both keys are always present. A null response, a missing selected item or a non-APC item
        // leaves their values as empty strings rather than removing the keys.
        params.put("adnw", "");
        params.put("type", "");
        // sometimes ar_ is null.
        if (ar_ == null) {
            return params;
        }
        final AdItem ai = ar_.getSelectedItem();
        if ((ai != null) && ai.isApc()) {
            params.put("adnw", ai.getAdNetwork());
            params.put("type", "apc");
        }
        return params;
    }


}
