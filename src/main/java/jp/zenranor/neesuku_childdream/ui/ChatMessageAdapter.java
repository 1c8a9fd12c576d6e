/*
 * Renders one conversation's history rows from a live Realm collection. Each row shows either the
 * user's answer bubble or the character's bubble. onCreateViewHolder inflates one shared row
 * layout and records the hosting MainActivity. onBindViewHolder takes the HelpHistory at the
 * position and hands it to the holder's bind, which switches between the two layouts and fills in
 * text, an image or sound controls. Nickname placeholders in message text are replaced by the user
 * name read from default shared preferences at construction. Image taps open the activity's zoom
 * view, and icon taps report the character id to the listener.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedRealmCollection;
import io.realm.Realm;
import io.realm.RealmRecyclerViewAdapter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.MainActivity;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpHistory;
import jp.zenranor.neesuku_childdream.model.MessageImage;
import jp.zenranor.neesuku_childdream.model.MessageSound;

public class ChatMessageAdapter extends RealmRecyclerViewAdapter {

    private MainActivity mainActivity;
    public int selectedIndex;
    /**
     * When true, the read marker on this character's latest history row is hidden even if that row
     * is already read.
     */
    public boolean showLastUnread;
    private HelpCharacter character;
    private String userNickname;

    private OnIntSelectedListener clickListener;

    public ChatMessageAdapter(Context context, HelpCharacter character, OrderedRealmCollection<HelpHistory> data, OnIntSelectedListener clickListener, int selectedIndex, boolean showLastUnread) {
        // The second argument turns on automatic updates, so Realm changes to the collection are
        // reflected in the list without manual notify calls. The nickname is read only once here,
        // so a later name change appears only in a new adapter.
        super(data, true);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userNickname = UserPrefs.getUserName(prefs);

        this.character = character;

        this.clickListener = clickListener;
        this.showLastUnread = showLastUnread;

        this.selectedIndex = selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int pos) {
        bindHistory((ChatMessageViewHolder)h, pos);
    }

    public void bindHistory(ChatMessageViewHolder h, int pos) {
        HelpHistory history = (HelpHistory) getItem(pos);
        h.bind(history);
    }

    public ChatMessageViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        // The parent must be hosted by MainActivity, or this cast throws ClassCastException. The
        // stored activity is later used for image zoom and for the cache directory in the sound
        // handler.
        mainActivity = (MainActivity) parent.getContext();

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_room, parent, false);
        return new ChatMessageViewHolder(view);
    }

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        private final View senderLayout;
        private final View selfLayout;

        private final ImageView senderIcon;
        private final TextView senderNickname;
        private final TextView senderMessage;
        private final ImageView senderImage;
        private final ImageView senderPlayButton;
        private final ImageView senderStopButton;
        private final TextView senderTime;

        private MediaPlayer mediaPlayer;

        private final TextView selfReadFlag;
        private final TextView selfMessage;
        private final TextView selfTime;

        public ChatMessageViewHolder(View v) {
            super(v);

            senderLayout = v.findViewById(R.id.layout_chat_sender);
            selfLayout = v.findViewById(R.id.layout_chat_self);

            senderIcon = (ImageView) v.findViewById(R.id.icon_chat_sender);
            senderNickname = (TextView) v.findViewById(R.id.chat_sender_nickname);
            senderMessage = (TextView) v.findViewById(R.id.chat_sender_message);
            senderImage = (ImageView) v.findViewById(R.id.chat_sender_image);
            senderPlayButton = (ImageView) v.findViewById(R.id.chat_sender_sound_play);
            senderStopButton = (ImageView) v.findViewById(R.id.chat_sender_sound_stop);
            senderTime = (TextView) v.findViewById(R.id.chat_sender_time);

            selfReadFlag = (TextView) v.findViewById(R.id.chat_self_read_frag);
            selfMessage = (TextView) v.findViewById(R.id.chat_self_message);
            selfTime = (TextView) v.findViewById(R.id.chat_self_time);
        }

        public void bind(final HelpHistory history) {

            String message = history.getContent();
            if (message != null) {
                // Every occurrence is replaced; for example, "Hi %%name%%" with nickname "Aki"
                // becomes "Hi Aki".
                message = message.replace("%%name%%", userNickname);
            }

            // The player is created on the holder's first bind and kept for later binds. The play
            // handler resets it before each use, and the stop handler acts on the same player.
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
            }

            // Answer rows are the user's own messages; every other type is drawn on the sender
            // side.
            boolean selfMessage = history.getMessageType() == Constants.MessageType.Answer.getValue();

            // Both layouts are set on every bind because a recycled holder may switch between self
            // and sender rows.
            senderLayout.setVisibility(selfMessage ? View.INVISIBLE : View.VISIBLE);
            selfLayout.setVisibility(selfMessage ? View.VISIBLE : View.INVISIBLE);

            // All sender content views start as GONE, so only the one matching the current type is
            // shown again. Without this, a recycled row could keep an earlier image or play
            // button.
            senderMessage.setVisibility(View.GONE);
            senderImage.setVisibility(View.GONE);
            senderPlayButton.setVisibility(View.GONE);
            senderStopButton.setVisibility(View.GONE);

            if (selfMessage) {
                // 自分のセルのセットアップ
                this.selfMessage.setText(message);
                selfTime.setText(AppUtils.formatTime(history.getMessageTime()));

                Log.i("isUnread", "isUnread " + history.isUnread());
                // The read marker appears only once the history is no longer unread.
                selfReadFlag.setVisibility(history.isUnread() ? View.INVISIBLE : View.VISIBLE);

                // A short-lived default Realm is opened only to look up the latest history id for
                // this character. The id is a plain int, so it stays usable after close.
                Realm realm = Realm.getDefaultInstance();
                final int lastID = HelpHistory.getLastID(realm, history.getCharID());
                realm.close();
                Log.i("isLastUnread", "isLastUnread " + showLastUnread);
                // For example, if the latest id is 42 and showLastUnread is true, row 42 hides its
                // marker whatever its unread flag is. Other rows keep the result set above.
                if (showLastUnread && lastID == history.getHistoryID()) {
                    Log.i("ChatMessageRVA", "既読未表示");
                    selfReadFlag.setVisibility(View.INVISIBLE);
                }

            } else {
                // 相手側の吹き出しの場合

                Constants.MessageType messageType = Constants.MessageType.fromInt(history.getMessageType());

                // Only Message, Image and Sound have cases here; any other enum constant leaves
                // every sender content view hidden.
                switch (messageType) {
                    case Message:
                        senderMessage.setText(message);
                        senderMessage.setVisibility(View.VISIBLE);

                        break;
                    case Image:
                        if (history.getContent() != null) {
                            // For image rows the content holds the decimal id of a MessageImage,
                            // not text. A non-numeric value makes parseInt throw
                            // NumberFormatException.
                            final int imageId = Integer.parseInt(history.getContent());
                            MessageImage image = MessageImage.getImageByID(imageId);
                            if (image != null) {
                                if (image.getImage() != null) {
                                    // The stored image is Base64 text, decoded to bytes and then
                                    // to a bitmap. If the record or its data is missing, the image
                                    // stays GONE from the reset above.
                                    byte[] decodeByte = Base64.decode(image.getImage(), Base64.DEFAULT);
                                    Bitmap bitmap = BitmapFactory.decodeByteArray(decodeByte, 0, decodeByte.length);
                                    senderImage.setImageBitmap(bitmap);
                                    senderImage.setVisibility(View.VISIBLE);
                                    senderImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Log.v(getClass().getName(), "onClick ImageImage");
                                            // imageId is captured at bind time, so the tap opens
                                            // the image this row was bound with.
                                            mainActivity.showImageZoom(imageId);
                                        }
                                    });
                                }
                            }
                        }
                        break;
                    case Sound:
                        // At bind time only the play button is shown. The sound record is looked
                        // up and decoded only when the button is tapped.
                        senderPlayButton.setVisibility(View.VISIBLE);
                        senderPlayButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (history.getContent() != null) {
                                    // The content is again a numeric id, here of a MessageSound,
                                    // and it is parsed at tap time.
                                    MessageSound soundById = MessageSound.getSoundByID(Integer.parseInt(history.getContent()));
                                    if (soundById != null) {
                                        if (soundById.getSound() != null) {
                                            try {

                                                byte[] data = Base64.decode(soundById.getSound(), Base64.DEFAULT);
                                                // The decoded sound is written to a new temp file in
                                                // the cache directory on every tap and played
                                                // through its file descriptor. The file is deleted
                                                // once the player holds the descriptor.
                                                File cache = File.createTempFile("sample", "mp3", mainActivity.getCacheDir());
                                                cache.deleteOnExit();
                                                try (FileOutputStream fos = new FileOutputStream(cache)) {
                                                    fos.write(data);
                                                }

                                                // reset returns the shared player to idle, so
                                                // setDataSource is accepted even after an earlier
                                                // clip was played or stopped.
                                                mediaPlayer.reset();
                                                try (FileInputStream fis = new FileInputStream(cache)) {
                                                    // The stream is closed by try-with-resources right
                                                    // after setDataSource.
                                                    mediaPlayer.setDataSource(fis.getFD());
                                                }
                                                cache.delete();
                                                // prepare is synchronous and runs on the calling
                                                // thread before start.
                                                mediaPlayer.prepare();
                                                // On completion the buttons swap back, so the clip
                                                // can be played again.
                                                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                                    @Override
                                                    public void onCompletion(MediaPlayer mp) {
                                                        senderStopButton.setVisibility(View.GONE);
                                                        senderPlayButton.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                                mediaPlayer.start();
                                                senderStopButton.setVisibility(View.VISIBLE);
                                                senderPlayButton.setVisibility(View.GONE);

                                            } catch (IOException e) {
                                                //異常終了
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                }
                            }
                        });

                        senderStopButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Stop acts only while playing; a tap at any other time does
                                // nothing. The next play tap resets the player again.
                                if (mediaPlayer.isPlaying()) {
                                    mediaPlayer.stop();
                                    senderStopButton.setVisibility(View.GONE);
                                    senderPlayButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                        break;
                }

                // With no character, the nickname is blanked and the female default icon is used.
                if (character == null) {
                    senderNickname.setText(null);
                    senderIcon.setImageResource(R.drawable.user_icon_female);
                } else {
                    senderNickname.setText(character.getNickName());
                    // Glide loads the icon data when present. Otherwise a target sex of 0 picks
                    // the male default icon, and any other value picks the female one.
                    if (character.dataIcon() != null) {
                        GlideHelper.with(itemView.getContext())
                                .load(character.dataIcon())
                                .fitCenter()
                                .into(senderIcon);
                    } else {
                        senderIcon.setImageResource(character.getTargetSex() == 0 ? R.drawable.user_icon_male : R.drawable.user_icon_female);
                    }
                }

                senderIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            // The tap reports the history's character id, not the row position.
                            clickListener.onIntSelected(history.getCharID());
                        }
                    }
                });

                senderTime.setText(AppUtils.formatTime(history.getMessageTime()));
            }
        }
    }

}
