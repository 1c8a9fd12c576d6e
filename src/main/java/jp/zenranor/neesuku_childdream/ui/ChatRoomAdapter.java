/*
 * Lists chat rooms, one row per HelpTalkCharacter from a live RealmResults, with native ad rows
 * from the nend SDK placed at fixed positions. getItemViewType splits adapter positions into room
 * rows and ad rows. countWithAds gives the total row count, and toDataPosition maps a room row
 * back to its index in talkList. Room rows show the name, icon, last message with the nickname
 * filled in, date, unread dot and ending badge, and taps go to HelpCharacterHandler. Ad rows reuse
 * ads cached per position, load a new one on first bind, and fall back to a random cached ad when
 * loading fails.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeViewBinder;

public class ChatRoomAdapter extends RecyclerView.Adapter {

    private final HelpCharacterHandler listener;
    private final OnCharacterSelectedListener clickListener;
    private LayoutInflater inflater;
    private RealmResults<HelpTalkCharacter> talkList;

    /**
     * Alternating row background colors, resolved once at construction.
     */
    private final int normalBgColor;
    private final int secondBgColor;

    private final String userNickname;

    // ここからnend
    private final int VIEW_TYPE_ITEM  = 0;
    private final int VIEW_TYPE_AD    = 1;

    /**
     * Positions that have received an ad, in load order. The list is shuffled on a failed load to
     * pick a random fallback.
     */
    private List<Integer> adLoadedPositions = new ArrayList<>();
    /**
     * Maps an adapter position to its loaded ad, so the row shows the same ad each time it is
     * bound again.
     */
    private HashMap<Integer, NendAdNative> adViews = new HashMap<>();
    private NendAdNativeClient adClient;
    private NendAdNativeViewBinder adViewBinder;

    public ChatRoomAdapter(Context context, RealmResults<HelpTalkCharacter> items,
                           HelpCharacterHandler listener,
                           OnCharacterSelectedListener clickListener) {
        inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.clickListener = clickListener;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        userNickname = UserPrefs.getUserName(prefs);

        Resources resources = context.getResources();
        normalBgColor = resources.getColor(R.color.list_item_normal_bg);
        secondBgColor = resources.getColor(R.color.list_item_second_bg);

        talkList = items;
        // Setup change listener
        talkList.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<HelpTalkCharacter>>() {
            @Override
            public void onChange(RealmResults<HelpTalkCharacter> talkCharacters, OrderedCollectionChangeSet changeSet) {
                Log.d("ChatRoomAdapter", "onChange");
                // A full rebind is used because inserting or removing a room shifts the data index
                // behind every later row, including rows past the ads.
                notifyDataSetChanged();
            }
        });

        // The binder maps the ad's image, title, content and PR label onto view ids in the
        // native_ad layout, and it also creates the ad row holders.
        adViewBinder = new NendAdNativeViewBinder.Builder()
            .adImageId(R.id.ad_image)
            .titleId(R.id.ad_title)
            .contentId(R.id.ad_content)
            .prId(R.id.ad_pr, NendAdNative.AdvertisingExplicitly.PR)
            .build();

        adClient = new NendAdNativeClient(context, 0, "YOUR_NEND_API_KEY");
    }

    // ADじゃないインデックスは4で割った数だけずれる
    private int toDataPosition(int position) {
        // For example, position 9 has floor(9/4) = 2 ad rows before it, so it maps to room 7. The
        // mapping holds only for room rows; an ad position gets a value that is only logged.
        double dpos = Math.floor(position * 1.0f / 4.0f);

        return position - Double.valueOf(dpos).intValue();
    }

    private int countWithAds() {
        // Rooms plus one ad after the 4th room and after every 3 rooms since, as getItemViewType
        // places them. For example, 8 rooms give 8 + 2 = 10 rows, with ads at 4 and 8.
        int size = talkList.size();
        // Java integer division truncates toward zero, so an empty list gives 0 + (-1)/3 = 0 rows.
        return size + (size - 1) / 3;
    }

    @Override
    public int getItemCount() {
        return countWithAds();
    }

    @Override
    public int getItemViewType(int position) {
        // Ads fall at positions 4, 8, 12 and so on. Position 0 is excluded explicitly because 0 %
        // 4 is also 0.
        if (position != 0 && position % 4 == 0) return VIEW_TYPE_AD;

        return VIEW_TYPE_ITEM;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row;

        switch (viewType) {
            case VIEW_TYPE_AD:
                row = inflater.inflate(R.layout.native_ad, parent, false);
                // The ad holder is created by the binder so that intoView can later fill it.
                return adViewBinder.createRecyclerViewHolder(row);
            case VIEW_TYPE_ITEM:
            default:
                row = inflater.inflate(R.layout.item_chatroom_list, parent, false);
                return new ChatRoomViewHolder(row);
        }
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        // Computed for both branches, but only room rows use it to look up a record.
        int dataPosition = toDataPosition(position);

        if (holder instanceof ChatRoomViewHolder) {
            Log.d("ChatRoomAdapter", "POSITION:" + position + "[" + dataPosition + "]=>ViewHolder");
            ((ChatRoomViewHolder) holder).bind(talkList.get(dataPosition), position);
        } else {
            Log.d("ChatRoomAdapter", "POSITION:" + position + "[" + dataPosition + "]=>AD");

            // A cached ad for this position is placed again without a new request, for example
            // when the user scrolls back.
            if (adViews.containsKey(position)) {
                adViews.get(position).intoView(holder);
                return;
            }

            adClient.loadAd(new NendAdNativeClient.Callback() {
                @Override
                public void onSuccess(NendAdNative nativeAd) {
                    Log.i("ChatRoomAdapter", "広告取得成功");
                    // The ad is cached by position even if the holder has since moved, so the next
                    // bind of this position reuses it.
                    adViews.put(position, nativeAd);

                    adLoadedPositions.add(position);

                    // Once an ad is placed, the holder is kept out of recycling so it is not
                    // reused for another position. A holder rebound to another row meanwhile is
                    // left to that row's ad.
                    if (holder.getAdapterPosition() == position) {
                        holder.setIsRecyclable(false);
                        adViews.get(position).intoView(holder);
                    }

                    adViews.get(position).setOnClickListener(new NendAdNative.OnClickListener() {
                        @Override
                        public void onClick(NendAdNative nativeAd) {
                            Log.i("ChatRoomAdapter", "クリック" + position);
                        }
                    });
                }

                @Override
                public void onFailure(NendAdNativeClient.NendError nendError) {
                    Log.i("ChatRoomAdapter", "広告取得失敗 " + nendError.getMessage());
                    // On failure a random earlier ad is shown in this holder. If no ad has loaded
                    // yet, the ad row stays unfilled.
                    if (!adViews.isEmpty()) {
                        Collections.shuffle(adLoadedPositions);
                        adViews.get(adLoadedPositions.get(0)).intoView(holder);
                    }
                }
            });
        }
    }

    public class ChatRoomViewHolder extends RecyclerView.ViewHolder {

        public final ImageView icon;
        public final TextView userName;
        public final TextView comments;
        public final TextView datetime;
        public final ImageView pointIcon;
        public final ImageView badImage;
        public final ImageView happyImage;

        public ChatRoomViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.item_icon);
            userName = (TextView) view.findViewById(R.id.item_user_name);
            comments = (TextView) view.findViewById(R.id.item_comments);
            datetime = (TextView) view.findViewById(R.id.item_datetime);
            pointIcon = (ImageView) view.findViewById(R.id.item_point);
            badImage = (ImageView) view.findViewById(R.id.bad_image);
            happyImage = (ImageView) view.findViewById(R.id.happy_image);
        }

        /**
         * index is the adapter position, ad rows included, and it is used only for background
         * parity.
         */
        public void bind(final HelpTalkCharacter talkCharacter, int index) {
            final HelpCharacter chara = talkCharacter.getCharacter();
            datetime.setText(AppUtils.formatDateLabel(talkCharacter.getLastMessageTime()));
            // INVISIBLE rather than GONE keeps the dot's space, so the row layout does not shift.
            pointIcon.setVisibility(talkCharacter.getUnreadFlag() ? View.VISIBLE : View.INVISIBLE);

            if (talkCharacter.getLastMessage() != null) {
                comments.setText(talkCharacter.getLastMessage().replace("%%name%%", userNickname));
            } else {
                comments.setText(null);
            }

            if (chara != null) {
                userName.setText(chara.getNickName());
                if (chara.dataIcon() != null) {
                    GlideHelper.with(itemView.getContext())
                        .load(chara.dataIcon())
                        .fitCenter()
                        .into(icon);
                } else {
                    icon.setImageResource(chara.getTargetSex() == 0 ? R.drawable.user_icon_male : R.drawable.user_icon_female);
                }

                // The tap handler is set only when a character is present.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            // Notify the active callbacks interface (the activity, if the
                            // fragment is attached to one) that an item has been selected.
                            listener.onCharacterHandled(chara);
                        }

                    }
                });
            } else {
                // A recycled row must not keep the previous room's name, icon or tap handler.
                userName.setText(null);
                GlideHelper.with(itemView.getContext()).clear(icon);
                icon.setImageDrawable(null);
                itemView.setOnClickListener(null);
            }

            // Rows 0 and 2 get the normal color and rows 1 and 3 the second. Parity counts ad rows
            // too, so row 5, right after the ad at 4, gets the second color.
            itemView.setBackgroundColor(index % 2 == 0 ? normalBgColor : secondBgColor);

            // BadEnding表示
            if (talkCharacter.getEndingID() != null) {
                try (Realm realm = Realm.getDefaultInstance()) {
                    HelpEnding ending = HelpEnding.getEndingByID(realm, talkCharacter.getEndingID(), talkCharacter.getCharID());
                    if (ending.getHappyFlag()) {
                        comments.setText("HAPPY END");
                        pointIcon.setVisibility(View.GONE);
                        happyImage.setVisibility(View.VISIBLE);
                        badImage.setVisibility(View.GONE);
                    } else {
                        comments.setText("BAD END");
                        pointIcon.setVisibility(View.GONE);
                        happyImage.setVisibility(View.GONE);
                        badImage.setVisibility(View.VISIBLE);
                    }
                }
            } else {
                // With no ending, both badges are hidden so a recycled row does not keep one, and
                // the comment keeps the last message.
                happyImage.setVisibility(View.GONE);
                badImage.setVisibility(View.GONE);
            }

        }

    }
}
