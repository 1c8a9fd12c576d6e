// Stand-in for the VAMP SDK's ad item: here a VAST Companion (an end card with its size and click address); never APC, no media address of its own.
package jp.obnotia.vamp.player.api;

public final class AdItem {
    private final int width;
    private final int height;
    private final String endcardUrl;
    private final String autoClickUrl;

    public AdItem(final int width, final int height, final String endcardUrl, final String autoClickUrl) {
        this.width = width;
        this.height = height;
        this.endcardUrl = endcardUrl;
        this.autoClickUrl = autoClickUrl;
    }

    public boolean isApc() { return false; }
    public String getAdNetwork() { return null; }
    public String getMediaUrl() { return null; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public String getEndcardUrl() { return endcardUrl; }
    public String getAutoClickUrl() { return autoClickUrl; }
}
