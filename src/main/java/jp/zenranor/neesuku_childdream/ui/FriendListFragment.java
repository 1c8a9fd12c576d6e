/*
 * Hosts the friend list screen: a header with the user's name, level and level gauge, and below it
 * the RecyclerView fed by FriendListAdapter with every stored HelpTalkCharacter. onAttach requires
 * the host to implement six listener interfaces, and onCreate opens the Realm and registers a
 * local receiver for name changes. onCreateView reads that Realm, so it depends on onCreate having
 * run first. onResume shows and reports the friend count and resumes the list's ADG ad, onPause
 * pauses that ad, and onDestroy undoes the onCreate setup. The profile dialog opened from the
 * header passes its buttons on to the host's listeners.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import io.realm.Realm;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

/**
 * 友だちリストフラグメントクラス.
 *
 */
public class FriendListFragment extends Fragment {
    /**
     * リスナオブジェクト.
     */
    private OnCharacterSelectedListener friendListListener;
    /**
     * Host listeners, set in onAttach and cleared in onDetach.
     */
    private OnClickShareListener shareClickListener;
    private OnClickProfileSettingsListener profileSettingsListener;
    private OnClickRetryListener retryClickListener;
    private OnSetFriendsListListener friendsListListener;
    private OnFriendListButtonTapSoundListener friendButtonSoundListener;

    /**
     * Opened in onCreate and closed in onDestroy; the adapter's live results come from it, so they
     * can be read only while it is open.
     */
    private Realm realm;
    private FriendListAdapter friendAdapter;
    /**
     * Set only while the profile dialog is open; the dismiss listener clears it, so the name
     * receiver updates only an open dialog.
     */
    private MyProfileDialog profileDialog;

    /**
     * Set in onCreateView; until then, the name receiver ignores broadcasts.
     */
    private SharedPreferences prefs;
    private TextView profileName;
    private View myProfileLayout;
    private TextView userLevel;
    private ConstraintLayout mobileDisplay;
    private ImageView gaugeImage;
    private TextView friendListText;
    private RecyclerView friendList;

    /**
     * Moves the header's progress guideline to (100 - percent) / 100 with an animation, and picks
     * the gauge drawable for levels 1 to 9; any other level uses the level 10 drawable.
     */
    private void updateGauge(int level, float percent) {
        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(mobileDisplay);

        float newPercent = (100.0f - percent) / 100.0f;
        constraintSet.setGuidelinePercent(R.id.guideline_phone_progress, newPercent);
        TransitionManager.beginDelayedTransition(mobileDisplay);

        constraintSet.applyTo(mobileDisplay);

        int gaugeImgId;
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_friend_list, container, false);
        Context context = inflater.getContext();
        // The user name shown in the header and in the receiver below is read from these
        // preferences.
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        //本人の名前を表示
        profileName = (TextView) view.findViewById(R.id.profile_name);
        profileName.setText(UserPrefs.getUserName(prefs));

        myProfileLayout = view.findViewById(R.id.layout_my_profile);
        userLevel = (TextView) view.findViewById(R.id.user_level);
        gaugeImage = (ImageView) view.findViewById(R.id.chat_room_mobile_progress);
        mobileDisplay = (ConstraintLayout) view.findViewById(R.id.layout_mobile_display);
        friendListText = (TextView) view.findViewById(R.id.friend_list_text);

        //最初は0をセット
        userLevel.setText(String.format("Lv.%d", 0));

        // プロファイルボタンの実装
        myProfileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button in the header and in the dialog first plays the host's tap sound
                // when that listener is set.
                if (null != friendButtonSoundListener) {
                    friendButtonSoundListener.onFriendListButtonTap();
                }
                // A new dialog is built on every tap, and its reference stays in profileDialog
                // until it is dismissed.
                profileDialog = new MyProfileDialog(getActivity());
                profileDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        profileDialog = null;
                    }
                });
                profileDialog.showProfile(new MyProfileDialog.ProfileActionListener() {
                    @Override
                    public void onShareClick() {
                        if (null != friendButtonSoundListener) {
                            friendButtonSoundListener.onFriendListButtonTap();
                        }
                        if (null != shareClickListener) {
                            // Sharing from the profile dialog passes null to the share listener.
                            shareClickListener.onClickShare(null);
                        }
                    }

                    @Override
                    public void onSettingsClick() {
                        if (null != friendButtonSoundListener) {
                            friendButtonSoundListener.onFriendListButtonTap();
                        }
                        if (null != profileSettingsListener) {
                            profileSettingsListener.onClickProfileSettings();
                        }
                    }

                    @Override
                    public void onCloseClick() {
                        if (null != friendButtonSoundListener) {
                            friendButtonSoundListener.onFriendListButtonTap();
                        }
                    }
                });
            }
        });

        // レベルを更新
        Pair<Integer, Float> levelData = LevelUtils.levelOf(HelpTalkCharacter.getSumFavoritePoint()/10L);
        Log.i("FriendListFragment", "allFavorite = " + HelpTalkCharacter.getSumFavoritePoint());
        Log.i("FriendListFragment", "level = " + levelData.first);
        Log.i("FriendListFragment", "percent = " + levelData.second);
        // The level comes from getSumFavoritePoint divided by 10 in integer division, so 125 gives
        // 12, before levelOf splits it into a level and a percent.
        updateGauge(levelData.first, levelData.second);

        userLevel.setText(String.format("Lv.%d", levelData.first));

        // Set the adapter
        friendAdapter = new FriendListAdapter(
                inflater.getContext(), realm.where(HelpTalkCharacter.class).findAll(), friendListListener, retryClickListener);
        // The adapter built above reads realm, so it needs onCreate to have opened it. It keeps
        // the listeners passed to it, and clearing the fragment's fields in onDetach does not
        // reach those copies.
        friendList = (RecyclerView) view.findViewById(R.id.list_friend);
        friendList.setLayoutManager(new LinearLayoutManager(getContext()));
        friendList.setAdapter(friendAdapter);

        //区切り線
        FragmentActivity activity = getActivity();
        // The divider is added only while an activity is attached; a fresh LinearLayoutManager
        // supplies its default vertical orientation to match the list.
        if (activity != null) {
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(
                    inflater.getContext(), new LinearLayoutManager(activity).getOrientation());
            friendList.addItemDecoration(dividerItemDecoration);
        }

        return view;
    }

    /**
     * 参照したアクティビティのインターフェースを実装していなかった場合は例外が発生する.
     *
     * @param context　参照したコンテキスト
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The six interfaces are checked in turn, and the first one the host lacks throws, leaving
        // the fields after it unset.
        if (context instanceof OnCharacterSelectedListener) {
            friendListListener = (OnCharacterSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
        if (context instanceof OnClickShareListener) {
            shareClickListener = (OnClickShareListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnClickShareListener");
        }
        if (context instanceof OnClickProfileSettingsListener) {
            profileSettingsListener = (OnClickProfileSettingsListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnClickProfileSettingsListener");
        }
        if (context instanceof OnClickRetryListener) {
            retryClickListener = (OnClickRetryListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnClickRetryListener");
        }

        if (context instanceof OnSetFriendsListListener) {
            friendsListListener = (OnSetFriendsListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSetFriendsListListener");
        }
        if (context instanceof OnFriendListButtonTapSoundListener) {
            friendButtonSoundListener = (OnFriendListButtonTapSoundListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFriendListButtonTapSoundListener");
        }
    }

    /**
     * Fragmentの生成.
     *
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The Realm opened here is read by onCreateView, which runs after onCreate.
        realm = Realm.getDefaultInstance();

        IntentFilter intentFilter = new IntentFilter();
        // The receiver compares each incoming action against this same string before it acts.
        intentFilter.addAction("jp.zenranor.neesuku_childdream.ACTION_UPDATE_USER_NAME");
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(userNameReceiver, intentFilter);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // With these cleared, the null checks in this fragment skip every host call made after
        // detach.
        friendListListener = null;
        shareClickListener = null;
        profileSettingsListener = null;
        retryClickListener = null;
        friendsListListener = null;
        friendButtonSoundListener = null;
                // 友だちクリックボタンオブジェクトの解放
    }

    @Override
    public void onResume() {
        super.onResume();
        // Friendsの数を取得
        if (null != friendsListListener && null != friendAdapter) {
            friendsListListener.onSetFriendsCount(friendAdapter.getCharacterCount());
        }

        //フレンド一覧の広告を再表示
        if (friendAdapter != null) {
            friendAdapter.resumeAd();
        }
        // The header is refreshed on each resume, so 3 friends give 友だち(3), even if the count
        // changed while the fragment was paused.
        int count = friendAdapter.getCharacterCount();
        friendListText.setText(String.format("友だち(%d)", count));
    }

    @Override
    public void onPause() {
        super.onPause();
        //フレンド一覧の広告を一時停止
        if (friendAdapter != null) {
            // Pausing here and resuming in onResume keeps the ADG ad stopped while the screen is
            // hidden.
            friendAdapter.pauseAd();
        }
    }

    @Override
    public void onDestroy() {
        Log.d("FriendListFragment", "onDestroy.");
        // 名前変更ブロードキャストレシーバの登録解除
        LocalBroadcastManager.getInstance(getContext())
                .unregisterReceiver(userNameReceiver);

        if (null != realm) {
            realm.close();
        }

        super.onDestroy();
    }

    /**
     * ユーザー名の変更通知を受け取り、表示中の名前を更新するレシーバ.
     */
    private BroadcastReceiver userNameReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("jp.zenranor.neesuku_childdream.ACTION_UPDATE_USER_NAME".equals(intent.getAction())) {
                // Broadcasts are ignored while the fragment is not added, is detached, or has not
                // yet set prefs in onCreateView.
                if (isAdded()) {

                    if (isDetached()) {
                        return;
                    }

                    if (null == prefs) {
                        return;
                    }

                    // The name is read fresh from preferences and then pushed to the open dialog,
                    // if any, and to the header.
                    String userName = UserPrefs.getUserName(prefs);

                    if (null != profileDialog) {
                        profileDialog.setProfileName(userName);
                    }
                    if (null != profileName) {
                        profileName.setText(userName);
                    }
                }
            }
        }
    };
}
