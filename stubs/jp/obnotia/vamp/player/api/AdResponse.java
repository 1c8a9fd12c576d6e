// Stand-in for the VAMP SDK's ad response: the parsed items and media files, and what AdLoader picks and caches.
package jp.obnotia.vamp.player.api;

import java.util.List;

public final class AdResponse {
    private final String cacheKey;
    private final List<AdItem> items;
    private final List<MediaFile> mediaFiles;
    private AdItem selectedItem;
    private String autoClickUrl;
    private String mediaUrl;
    private String mediaPath;
    private String endcardPath;

    public AdResponse(final String cacheKey, final List<AdItem> items, final List<MediaFile> mediaFiles) {
        this.cacheKey = cacheKey;
        this.items = items;
        this.mediaFiles = mediaFiles;
    }

    public String getCacheKey() { return cacheKey; }
    public List<AdItem> getItems() { return items; }
    public List<MediaFile> getMediaFiles() { return mediaFiles; }
    public AdItem getSelectedItem() { return selectedItem; }
    public void setSelectedItem(final AdItem selectedItem) { this.selectedItem = selectedItem; }
    public void setAutoClickUrl(final String autoClickUrl) { this.autoClickUrl = autoClickUrl; }
    public String getMediaUrl() { return mediaUrl; }
    public void setMediaUrl(final String mediaUrl) { this.mediaUrl = mediaUrl; }
    public String getMediaPath() { return mediaPath; }
    public void setMediaPath(final String mediaPath) { this.mediaPath = mediaPath; }
    public String getEndcardPath() { return endcardPath; }
    public void setEndcardPath(final String endcardPath) { this.endcardPath = endcardPath; }
}
