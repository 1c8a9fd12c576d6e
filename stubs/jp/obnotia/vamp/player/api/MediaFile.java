// Stand-in for the VAMP SDK's VAST MediaFile: type, address and size.
package jp.obnotia.vamp.player.api;

import java.net.URL;

public final class MediaFile {
    private final String mimeType;
    private final URL url;
    private final int width;
    private final int height;

    public MediaFile(final String mimeType, final URL url, final int width, final int height) {
        this.mimeType = mimeType;
        this.url = url;
        this.width = width;
        this.height = height;
    }

    public String getMimeType() { return mimeType; }
    public URL getUrl() { return url; }
    public int getWidth() { return width; }
    public int getHeight() { return height; }
}
