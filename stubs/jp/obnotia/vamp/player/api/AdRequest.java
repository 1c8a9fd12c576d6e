// Stand-in for the VAMP SDK's ad request: on its own thread GETs a VAST document; a Wrapper's VASTAdTagURI is a redirect, an InLine ad gives MediaFiles, Companions (end cards) and the Ad id as cache key.
package jp.obnotia.vamp.player.api;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.obnotia.vamp.player.PlayerError;

public final class AdRequest {

    public interface AdRequestListener {
        void onRedirect(URL url);

        void onLoaded(AdRequest adRequest);

        void onError(AdRequest adRequest, PlayerError error, String errorMessage);
    }

    private AdRequestListener listener;
    private AdResponse response;

    public void setListener(final AdRequestListener listener) {
        this.listener = listener;
    }

    public AdResponse getResponse() {
        return response;
    }

    private static String text(final Element parent, final String tag) {
        final NodeList nodes = parent.getElementsByTagName(tag);
        return nodes.getLength() == 0 ? null : nodes.item(0).getTextContent().trim();
    }

    public void load(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Element vast;
                final List<MediaFile> mediaFiles = new ArrayList<MediaFile>();
                final List<AdItem> items = new ArrayList<AdItem>();
                try {
                    final InputStream in = new URL(url).openStream();
                    try {
                        vast = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
                    } finally {
                        in.close();
                    }
                    final String redirect = text(vast, "VASTAdTagURI");
                    if (redirect != null) {
                        listener.onRedirect(new URL(redirect));
                        return;
                    }
                    final NodeList files = vast.getElementsByTagName("MediaFile");
                    for (int i = 0; i < files.getLength(); i++) {
                        final Element f = (Element) files.item(i);
                        mediaFiles.add(new MediaFile(f.getAttribute("type"), new URL(f.getTextContent().trim()),
                                Integer.parseInt(f.getAttribute("width")), Integer.parseInt(f.getAttribute("height"))));
                    }
                    if (mediaFiles.isEmpty()) {
                        throw new IOException("no MediaFile");
                    }
                    final NodeList companions = vast.getElementsByTagName("Companion");
                    for (int i = 0; i < companions.getLength(); i++) {
                        final Element c = (Element) companions.item(i);
                        items.add(new AdItem(Integer.parseInt(c.getAttribute("width")), Integer.parseInt(c.getAttribute("height")),
                                text(c, "StaticResource"), text(c, "CompanionClickThrough")));
                    }
                    response = new AdResponse(((Element) vast.getElementsByTagName("Ad").item(0)).getAttribute("id"), items, mediaFiles);
                } catch (final Exception e) {
                    listener.onError(AdRequest.this, PlayerError.SERVER_ERROR, e.toString());
                    return;
                }
                listener.onLoaded(AdRequest.this);
            }
        }).start();
    }
}
