/*
 * Shows the friends stored in Realm as a RecyclerView list with ads woven in: after the first four
 * friends, a nend native ad row follows every three friends, and the last row always holds one
 * shared ADG ad view. getItemCount and getItemViewType work out the layout from the friend count
 * alone, and toCharacterIndex maps a row back to its friend. onCreateViewHolder and
 * onBindViewHolder then pick and fill holders by that view type. Loaded nend ads are cached by row
 * position, so rebinding a row reuses its ad. The host starts and stops the ADG ad through
 * resumeAd and pauseAd, and friend rows report taps through the two listeners passed in.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import io.realm.OrderedCollectionChangeSet;
import io.realm.OrderedRealmCollectionChangeListener;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

import net.nend.android.NendAdNative;
import net.nend.android.NendAdNativeClient;
import net.nend.android.NendAdNativeViewBinder;

public class FriendListAdapter extends RecyclerView.Adapter {

    /**
     * Receives the character of a tapped friend row; it may be null, and then taps do nothing.
     */
    private final OnCharacterSelectedListener clickListener;
    /**
     * Receives the character whose retry image was tapped; a null listener is allowed and ignored.
     */
    private final OnClickRetryListener retryListener;
    private LayoutInflater inflater;
    /**
     * View types returned by getItemViewType: a friend row, a nend native ad row and the final ADG
     * row.
     */
    private final int VIEW_TYPE_NORMAL = 0;
    private final int VIEW_TYPE_AD = 1;
    private final int VIEW_TYPE_LAST_AD = 2;
    /**
     * Live results read on every count and bind; any change to them redraws the list through the
     * listener set in the constructor.
     */
    private RealmResults<HelpTalkCharacter> characters;
    private final int normalBgColor;
    private final int secondBgColor;
    private NendAdNativeViewBinder nendBinder;
    private NendAdNativeClient nendClient;
    private ADG shareAd;
    /**
     * Positions whose nend ad has loaded, in load order; each entry also has a key in nendAds,
     * which the failure path relies on when it picks one at random.
     */
    private List<Integer> adPositions = new ArrayList<>();
    /**
     * Loaded nend ads keyed by adapter position, so a rebound ad row shows the same ad instead of
     * loading a new one.
     */
    private HashMap<Integer, NendAdNative> nendAds = new HashMap<>();

    public FriendListAdapter(Context cxt, RealmResults<HelpTalkCharacter> characters, OnCharacterSelectedListener clickListener, OnClickRetryListener retryListener) {
        inflater = LayoutInflater.from(cxt);
        this.clickListener = clickListener;
        this.retryListener = retryListener;
        Resources res = cxt.getResources();
        normalBgColor = res.getColor(R.color.list_item_normal_bg);
        secondBgColor = res.getColor(R.color.list_item_second_bg);
        this.characters = characters;
        // The change set is not used and the whole list is redrawn, because one friend added or
        // removed shifts every later friend across the fixed ad rows and moves the last ad row.
        this.characters.addChangeListener(new OrderedRealmCollectionChangeListener<RealmResults<HelpTalkCharacter>>() {
            @Override
            public void onChange(RealmResults<HelpTalkCharacter> helpTalkCharacters, OrderedCollectionChangeSet changeSet) {
                Log.d("FriendListAdapter", "onChange");
                notifyDataSetChanged();
            }
        });

        // Maps the ids in the native_ad layout to the parts of a nend ad; onCreateViewHolder uses
        // it to build the holders for ad rows.
        nendBinder = new NendAdNativeViewBinder.Builder()
                .adImageId(R.id.ad_image)
                .titleId(R.id.ad_title)
                .contentId(R.id.ad_content)
                .prId(R.id.ad_pr, NendAdNative.AdvertisingExplicitly.PR)
                .build();
        // nend のスポットIDとAPIキー
        nendClient = new NendAdNativeClient(cxt, 0, "YOUR_NEND_API_KEY");
        // The ADG view is built once here and shared by the final row for the adapter's whole
        // life.
        initAd(cxt);
    }

    /**
     * Builds the single ADG ad view shown in the last row, with a rectangle frame; loading is
     * started by resumeAd and restarted by the listener below.
     */
    private void initAd(Context cxt) {
        shareAd = new ADG(cxt);
        shareAd.setLocationId("YOUR_ADG_LOCATION_ID");
        shareAd.setAdFrameSize(ADG.AdFrameSize.RECT);
        shareAd.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                Log.d("FriendListAdapter", "Received an ad.");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode adgErrorCode) {
                Log.d("FriendListAdapter", "Failed to receive an ad.");
                // After a failure other than no ad, no connection or the limit being exceeded,
                // loading starts again at once; those three cases wait for the next resumeAd.
                switch (adgErrorCode){
                    case NO_AD:
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        if (null != shareAd) {
                            shareAd.start();
                        }
                }
            }

            @Override
            public void onClickAd() {
                Log.d("FriendListAdapter", "Did click ad.");
            }
        });
    }

    // 4件ごとに広告が入るため、表示位置から友だちのインデックスを求める
    private int toCharacterIndex(int idx) {
        // Counts the ad rows before this position, one per full block of four rows: position 9
        // gives floor(9 / 4) = 2, so it shows friend 7. For ad rows the result is only logged.
        int count = Double.valueOf(Math.floor(idx / 4f)).intValue();
        return idx - count;
    }

    // 友だちの数 + 4件ごとの広告 + 末尾の広告
    private int calcItemCount() {
        int count = characters.size();
        // With zero friends this yields 1, so the list then holds only the final ad. An ad follows
        // the 4th friend and every 3 friends since, as getItemViewType places them, counted up to
        // the last friend: 8 friends give 2 ads, 11 give 3.
        int ad_count = Math.max(count - 2, 0) / 3;
        return count + 1 + ad_count;
    }

    @Override
    public int getItemCount() {
        return calcItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The last row is tested first so that it stays the ADG ad even when its position is a
        // multiple of 4: with 4 friends there are 5 rows, and row 4 is the last ad, not a nend ad.
        if (position == calcItemCount()-1) {
            return VIEW_TYPE_LAST_AD;
        }
        // Row 0 is a friend even though 0 % 4 == 0; every other multiple of 4 is a nend ad row.
        if (position == 0 || position % 4 != 0) {
            return VIEW_TYPE_NORMAL;
        }
        return VIEW_TYPE_AD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View itemView;
        switch (viewType)
        {
            case VIEW_TYPE_AD:
                itemView = inflater.inflate(R.layout.native_ad, parent, false);
                // The nend binder returns its own holder type, which is neither FriendViewHolder
                // nor AdViewHolder, so onBindViewHolder reaches its last branch for these rows.
                holder = nendBinder.createRecyclerViewHolder(itemView);
                break;
            case VIEW_TYPE_LAST_AD:
                itemView = inflater.inflate(R.layout.native_ad_last, parent, false);
                holder = new AdViewHolder(itemView);
                break;
            // Unknown view types fall through to the friend row layout.
            default:
            case VIEW_TYPE_NORMAL:
                itemView = inflater.inflate(R.layout.item_friend_list, parent, false);
                holder = new FriendViewHolder(itemView);
                break;
        }
        return holder;
    }

    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final int idx = toCharacterIndex(position);
        final RecyclerView.ViewHolder holderTemp = holder;
        if (holder instanceof FriendViewHolder) {
            Log.d("FriendListAdapter", "POSITION:" + position + "[" + idx + "]=>ViewHolder: SIZE:" + characters.size());
            ((FriendViewHolder) holder).bind(characters.get(idx), position);
        } else if (holder instanceof AdViewHolder) {
            Log.d("FriendListAdapter", "POSITION:" + position + "[" + idx + "]=>AdViewHolder");
            ((AdViewHolder) holder).showAd();
        } else {
            Log.d("FriendListAdapter", "POSITION:" + position + "[" + idx + "]=>AD");
            // A row with a cached ad is filled at once; otherwise a load is requested, and the
            // holder is filled from the callback when the load returns.
            if (nendAds.containsKey(position)) {
                //広告インスタンスを再利用しつつViewをセットする場合
                nendAds.get(position).intoView(holder);
            } else {
                nendClient.loadAd(new NendAdNativeClient.Callback() {
                    @Override
                    public void onSuccess(NendAdNative nativeAd) {
                        Log.i("FriendListAdapter", "広告取得成功");

                        //広告インスタンスを再利用する場合
                        nendAds.put(position, nativeAd);
                        adPositions.add(position);
                        // A holder showing a loaded ad is kept out of recycling, so its views are
                        // not handed to another row while they show this ad.
                        holderTemp.setIsRecyclable(false);
                        //広告を画面にセット
                        nendAds.get(position).intoView(holder);
                        //クリックイベント
                        nendAds.get(position).setOnClickListener(new NendAdNative.OnClickListener() {
                            @Override
                            public void onClick(NendAdNative nativeAd) {
                                Log.i("FriendListAdapter", "クリック" + position);
                            }
                        });
                    }

                    @Override
                    public void onFailure(NendAdNativeClient.NendError error) {
                        Log.i("FriendListAdapter", "広告取得失敗 " + error.getMessage());
                        //広告が取得できなかったときは再利用の広告を表示
                        if (!nendAds.isEmpty()) {
                            Collections.shuffle(adPositions);
                            nendAds.get(adPositions.get(0)).intoView(holder);
                        }
                    }
                });
            }

        }
    }

    /**
     * 友だちの人数を取得する.
     *
     * @return 友だちの人数
     */
    public int getCharacterCount() {
        // Counts friends only, without ad rows; FriendListFragment shows and reports this number.
        return characters.size();
    }
    
    /**
     * Starts or restarts loading of the shared ADG ad; FriendListFragment calls it from onResume.
     */
    public void resumeAd() {
        if (null != shareAd) {
            shareAd.start();
        }
    }

    /**
     * Pauses the shared ADG ad; the fragment calls this from onPause.
     */
    public void pauseAd() {
        if (null != shareAd) {
            shareAd.pause();
        }
    }

    /**
     * Holder for the last row, whose FrameLayout receives the shared ADG view.
     */
    public class AdViewHolder extends RecyclerView.ViewHolder {
        public final FrameLayout adContainer;

        public AdViewHolder(View itemView) {
            super(itemView);
            adContainer = (FrameLayout) itemView.findViewById(R.id.layout_ad_last);
        }

        public void showAd() {
            Log.d("FriendListAdapter", "ADVIEW:" + adContainer.getChildCount());
            // The shared view is added only to an empty container, so rebinding the same row does
            // not add it a second time.
            if (adContainer.getChildCount() == 0) {
                adContainer.removeAllViews();
                adContainer.addView(shareAd);
            }
        }
    }

    /**
     * Holder for one friend row: name, level, icon, level gauge and retry image.
     */
    public class FriendViewHolder extends RecyclerView.ViewHolder {
        public final ImageView friendIcon;
        public final TextView friendName;
        public final TextView levelText;
        public final ImageView retryImage;
        public final ImageView gaugeImage;
        public final ConstraintLayout mobileDisplay;

        public FriendViewHolder(View itemView) {
            super(itemView);
            friendIcon = (ImageView) itemView.findViewById(R.id.item_friend_list_icon);
            friendName = (TextView) itemView.findViewById(R.id.item_friend_list_user_name);
            gaugeImage = (ImageView) itemView.findViewById(R.id.chat_room_mobile_progress);
            mobileDisplay = (ConstraintLayout) itemView.findViewById(R.id.layout_mobile_display);
            retryImage = (ImageView) itemView.findViewById(R.id.image_retry);
            levelText = (TextView) itemView.findViewById(R.id.item_level);
        }

        /**
         * ゲージを更新
         */
        private void updateGauge(int level, float percent){
            // The current constraints are cloned so that only the guideline moves, and
            // beginDelayedTransition before applyTo animates that move.
            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(mobileDisplay);

            // The guideline marks the unfilled share of the gauge: 30 percent progress puts it at
            // (100 - 30) / 100 = 0.7.
            float newPercent = (100.0f - percent) / 100.0f;
            constraintSet.setGuidelinePercent(R.id.guideline_phone_progress, newPercent);
            TransitionManager.beginDelayedTransition(mobileDisplay);

            constraintSet.applyTo(mobileDisplay);

            int gaugeImgId;

            // Levels 1 to 9 each pick their own drawable; any other level, including 0 or anything
            // above 9, uses the level 10 gauge.
            switch (level) {
                //レベルに応じゲージを切り替え
                case 1:
                    gaugeImgId = R.drawable.gauge_lv01;
                    break;
                case 2:
                    gaugeImgId = R.drawable.gauge_lv02;
                    break;
                case 3:
                    gaugeImgId = R.drawable.gauge_lv03;
                    break;
                case 4:
                    gaugeImgId = R.drawable.gauge_lv04;
                    break;
                case 5:
                    gaugeImgId = R.drawable.gauge_lv05;
                    break;
                case 6:
                    gaugeImgId = R.drawable.gauge_lv06;
                    break;
                case 7:
                    gaugeImgId = R.drawable.gauge_lv07;
                    break;
                case 8:
                    gaugeImgId = R.drawable.gauge_lv08;
                    break;
                case 9:
                    gaugeImgId = R.drawable.gauge_lv09;
                    break;
                default:
                    gaugeImgId = R.drawable.gauge_lv10;
            }

            gaugeImage.setImageResource(gaugeImgId);
        }

        public void bind(final HelpTalkCharacter ch, final int position) {
            final HelpCharacter character = ch.getCharacter();
            // A row without its character is left blank, so a recycled row shows no other friend.
            itemView.setVisibility(null == character ? View.INVISIBLE : View.VISIBLE);
            if (null == character) {
                return;
            }

            // levelOf turns the favorite points into a level (first) and a progress percent
            // (second), and both drive the gauge below.
            Pair<Integer, Float> levelData = LevelUtils.levelOf(ch.getFavoritePoint());
            int level = levelData.first;

            friendName.setText(character.getNickName());
            levelText.setText(String.valueOf(level));
            updateGauge(levelData.first, levelData.second);

            byte[] iconBytes = character.dataIcon();
            // With no stored icon, the default icon follows the target sex: 0 gives the male icon,
            // and any other value the female one.
            if (null != iconBytes) {
                GlideHelper
                        .with(itemView.getContext())
                        .load(character.dataIcon())
                        .fitCenter()
                        .into(friendIcon);
            } else {
                friendIcon.setImageResource((character.getTargetSex() == 0) ? R.drawable.user_icon_male : R.drawable.user_icon_female);
            }

            // Listeners are set again on every bind, replacing those left by the friend this
            // holder showed before.
            retryImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != retryListener) {
                        // The retry image reports the bound character.
                        retryListener.onClickRetry(ch);
                    }
                }
            });
            // The background alternates by adapter position, ad rows included, so friend 4 at row
            // 5 gets the second color.
            itemView.setBackgroundColor((position % 2 == 0) ? normalBgColor : secondBgColor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != clickListener) {
                        clickListener.onCharacterSelected(ch);
                    }
                }
            });
        }
    }
}
