/*
 * Sends every request to the game server through one shared OkHttp client. Simple requests (posts,
 * ranking, any URL) are wrapped in UrlRequest, which the caller gives listeners and then sends.
 * Content downloads go through fetch, which streams the body into the matching set's importer and
 * reports through OnCompleteTransaction. The static server setting decides the host. post, fetch
 * and fetchRanking put it in front directly, while buildUrlRequest rewrites the URL through
 * resolve. All calls are asynchronous, so listeners run on OkHttp's callback threads.
 */
package jp.zenranor.neesuku_childdream.api;

import java.io.IOException;
import java.io.InputStream;

import jp.zenranor.neesuku_childdream.model.CharacterSet;
import jp.zenranor.neesuku_childdream.model.EndingSet;
import jp.zenranor.neesuku_childdream.model.HintSet;
import jp.zenranor.neesuku_childdream.model.MessageImageSet;
import jp.zenranor.neesuku_childdream.model.MessageSet;
import jp.zenranor.neesuku_childdream.model.MessageSoundSet;
import jp.zenranor.neesuku_childdream.model.OnCompleteTransaction;
import jp.zenranor.neesuku_childdream.model.TalkSpeedSet;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The game server's client. The seven fetchX download a zipped set and hand it to its importer;
 * the other requests are built, given listeners and sent.
 */
public class WebApiRequest {
    /** The server address the app names. */
    public static final String NAMED_SERVER = "https://app.example";

    /**
     * Static and shared by all instances. A request reads it when it is built, so setServer
     * affects only requests built afterwards.
     */
    private static String server = NAMED_SERVER;

    /**
     * One client for every request, so all of them share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /** Points every request of the app at another server, e.g. "http://127.0.0.1:8080". */
    public static void setServer(String url) {
        server = url;
    }

    /** The address to use for a URL the app names: unchanged unless the server setting differs. */
    public static String resolve(String url) {
        // When the server differs, the leading scheme and host (with any port) are cut off and the
        // rest is appended to the server, so a named URL with path /img/a.png becomes the server
        // plus /img/a.png. A string without an http or https prefix is appended whole.
        return NAMED_SERVER.equals(server) ? url : server + url.replaceFirst("^https?://[^/]+", "");
    }

    public interface FailureListener {
        void onFailure(Exception e);
    }

    public interface ResponseListener {
        void onResponse(Response response);
    }

    private interface Importer {
        void importJSON(String dbKey, InputStream inputStream, OnCompleteTransaction listener) throws IOException;
    }

    /** One request: failures go to the failure listener, every HTTP response to the response listener. */
    public static class UrlRequest {
        private final Request request;
        private FailureListener failureListener;
        private ResponseListener responseListener;

        UrlRequest(Request request) {
            this.request = request;
        }

        public UrlRequest setFailureListener(FailureListener listener) {
            this.failureListener = listener;
            return this;
        }

        public UrlRequest setResponseListener(ResponseListener listener) {
            this.responseListener = listener;
            return this;
        }

        /**
         * Enqueues without blocking. The built Request is kept, so each send starts a new call.
         */
        public void send() {
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    if (failureListener != null) {
                        failureListener.onFailure(e);
                    }
                }

                @Override
                public void onResponse(Call call, Response response) {
                    try {
                        if (responseListener != null) {
                            // The listener must read the body before it returns, because the
                            // response is closed right after.
                            responseListener.onResponse(response);
                        }
                    } finally {
                        response.close();
                    }
                }
            });
        }
    }

    public UrlRequest buildUrlRequest(String url) {
        // Only this builder passes the URL through resolve. A string that OkHttp cannot parse
        // makes Request.Builder.url throw IllegalArgumentException on the caller's thread.
        return new UrlRequest(new Request.Builder().url(resolve(url)).build());
    }

    public UrlRequest postMessage(String name, String message) {
        return post("post_bbs", new FormBody.Builder().add("name", name).add("message", message).build());
    }

    public UrlRequest saveRanking(String userId, String userName, long totalScore) {
        return post("save_ranking", new FormBody.Builder().add("user_id", userId).add("user_name", userName)
                .add("score", String.valueOf(totalScore)).build());
    }

    public UrlRequest fetchRanking(String userId) {
        return new UrlRequest(new Request.Builder()
                .url(HttpUrl.get(server + "/api/get_ranking").newBuilder().addQueryParameter("user_id", userId).build())
                .build());
    }

    private UrlRequest post(String path, FormBody body) {
        // Form-encoded POST to the server plus "/api/" plus path, for example "/api/save_ranking".
        return new UrlRequest(new Request.Builder().url(server + "/api/" + path).post(body).build());
    }

    public void fetchCharacters(String uuid, String from, OnCompleteTransaction listener) {
        // Each fetchX differs only in its path segment and its importer. The uuid is also the
        // dbKey handed to the importer.
        fetch("characters", uuid, from, CharacterSet::importJSONWithLocalContext, listener);
    }

    public void fetchMessages(String uuid, String from, OnCompleteTransaction listener) {
        fetch("messages", uuid, from, MessageSet::importJSONWithLocalContext, listener);
    }

    public void fetchEndings(String uuid, String from, OnCompleteTransaction listener) {
        fetch("endings", uuid, from, EndingSet::importJSONWithLocalContext, listener);
    }

    public void fetchMessageSounds(String uuid, String from, OnCompleteTransaction listener) {
        fetch("message_sounds", uuid, from, MessageSoundSet::importJSONWithLocalContext, listener);
    }

    public void fetchMessageImages(String uuid, String from, OnCompleteTransaction listener) {
        fetch("message_images", uuid, from, MessageImageSet::importJSONWithLocalContext, listener);
    }

    public void fetchTalkSpeed(String uuid, String from, OnCompleteTransaction listener) {
        fetch("talk_speed", uuid, from, TalkSpeedSet::importJSONWithLocalContext, listener);
    }

    public void fetchHints(String uuid, String from, OnCompleteTransaction listener) {
        fetch("hints", uuid, from, HintSet::importJSONWithLocalContext, listener);
    }

    /** Downloads one kind and imports it; the listener hears exactly once. */
    private void fetch(String kind, String uuid, String from, final Importer importer,
                       final OnCompleteTransaction listener) {
        // HttpUrl.get throws IllegalArgumentException here if the server setting is not a valid
        // http or https URL. This happens before anything is enqueued, and the listener is not
        // called.
        HttpUrl url = HttpUrl.get(server + "/api/" + kind).newBuilder()
                .addQueryParameter("uuid", uuid).addQueryParameter("from", from).build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure, cancellation or timeout is reported as unsuccessful with no
                // last data.
                listener.onCompleteTransaction(false, null);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // A one-element array, so the anonymous callback below can record that it has
                // reported.
                final boolean[] reported = {false};
                try {
                    if (!response.isSuccessful()) {
                        // A non-2xx code is sent into the catch below, so it is reported as a
                        // failure just like a network error.
                        throw new IOException("HTTP " + response.code());
                    }
                    // The response is closed in finally as soon as importJSON returns, so the
                    // importer must finish reading the stream before it returns.
                    importer.importJSON(uuid, response.body().byteStream(), new OnCompleteTransaction() {
                        @Override
                        public void onCompleteTransaction(boolean isSuccess, String lastData) {
                            reported[0] = true;
                            listener.onCompleteTransaction(isSuccess, lastData);
                        }
                    });
                } catch (IOException | RuntimeException e) {
                    // An importer that reported and then threw is not reported again. One that
                    // threw before reporting is reported as a failure here.
                    if (!reported[0]) {
                        listener.onCompleteTransaction(false, null);
                    }
                } finally {
                    response.close();
                }
            }
        });
    }
}
