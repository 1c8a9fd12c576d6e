/*
 * Builds and shows a full-screen profile dialog. It inflates the layout, binds the views and
 * places a reused ad view in the layout. It then counts the seen happy and bad endings from Realm
 * into a total score, fills the profile texts and buttons, and shows itself. showProfile fixes the
 * call order: computeTotalScore writes to views that bindViews must find first, and
 * setupProfileView calls show() only after the listeners that start and pause the ad are set.
 * After showing, a worker thread sends the score to the ranking API; on a "T" reply it fetches the
 * current rank and posts it to the main thread for display. The ending list and the ending detail
 * panel open over the profile, and a back press closes the topmost visible one.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Response;
import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkEnding;

public class MyProfileDialog extends android.support.v7.app.AppCompatDialog{
    private static final String TAG = "ProfileDialog";

    private LayoutInflater layoutInflater;
    /**
     * Created once in the constructor and reused by every showProfile call; setupAdView moves it
     * into the container of whichever layout was inflated last.
     */
    private ADG adView;
    private FrameLayout adContainer;

    /**
     * Default shared preferences of the activity. It is read for the user name, the movie ad count
     * and the top-rank flag, and written when the ranking reply is 1.
     */
    private SharedPreferences preferences;

    // 外観
    private TextView profileLevel;
    private TextView profileName;
    private TextView scoreText;
    private TextView favPointText;
    private ImageView profileIconBg;
    private ImageView medalImage;

    private ImageButton shareButton;
    private ImageButton settingsButton;
    private ImageButton closeButton;
    private ImageButton happyEndButton;
    private ImageButton badEndButton;
    private ImageButton closeScoreButton;

    // ビュー
    private View myProfileLayout;
    private View scoreListLayout;

    private TextView happyEndText;
    private TextView badEndText;

    private TextView endingListHeader;
    private RecyclerView endingList;

    // エンディング詳細
    private ImageButton closeEndingDetailButton;
    private RelativeLayout endingDetailLayout;
    private TextView endingDetailTitle;
    private TextView endingDetailText;

    // なかよしレベル
    private RecyclerView favCharasList;
    /**
     * Filled by computeTotalScore on each showProfile and later shown by the happy and bad end
     * buttons. Both are cleared before refilling, so showing the dialog again does not double the
     * entries or the score.
     */
    private ArrayList<HelpEnding> happyEndings = new ArrayList<>();
    private ArrayList<HelpEnding> badEndings = new ArrayList<>();

    /**
     * Only prepares the inflater, the ad view and the preferences; nothing is inflated, bound or
     * shown until showProfile is called.
     */
    public MyProfileDialog(Activity activity) {
        super(activity, R.style.FullscreenTheme);

        if (getWindow() != null) {
            // Dialogの背景を透明にする
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        layoutInflater = LayoutInflater.from(activity);
        adView         = new ADG(activity);
        preferences    = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    /**
     * Returns 100 per happy ending seen, 30 per bad ending, 10 per movie ad watched, plus the
     * favorite points. For 3 happy, 2 bad, 5 ads and 40 points, that is 300 + 60 + 50 + 40 = 450.
     * It also writes the seen and total counts into happyEndText and badEndText, so bindViews must
     * have run first.
     */
    private long computeTotalScore(long sumFavoritePoint) {
        // プレイヤーの総合スコアを算出する。
        int movAdCnt            = UserPrefs.getMovieAdCount(preferences);

        List<TalkEnding> talkEndings = TalkEnding.getAppearEnding();
        io.realm.Realm realm = null;
        try {
            realm = io.realm.Realm.getDefaultInstance();

            happyEndings.clear();
            badEndings.clear();

            for (TalkEnding te : talkEndings) {

                // ハッピーエンドとバッドエンドに振り分け
                HelpEnding ending = HelpEnding.getEndingByID(realm, te.getEndingID(), te.getCharID());
                // An ending whose happy flag is null or false counts as bad. An ID pair with no
                // matching HelpEnding is skipped and adds nothing to either list or to the score.
                if ( ending != null && ending.getHappyFlag() != null && ending.getHappyFlag() ) {
                    happyEndings.add(ending);
                } else if (ending != null) {
                    badEndings.add(ending);
                }
            }
        } finally {
            // Closed in finally so that a lookup which throws does not leave the default instance
            // open.
            if (realm != null) {
                realm.close();
            }
        }

        // 全エンディング数
        int unlockBadEndCount = HelpEnding.getBadEndAllCount();
        int unlockHappyEndCount = HelpEnding.getHappyEndAllCount();


        // Both texts use the same format string, passing the seen count first and the count of all
        // endings of that kind second.
        happyEndText.setText(String.format(getContext().getString(R.string.profile_setting_end_format), happyEndings.size(), unlockHappyEndCount ));
        badEndText.setText(String.format(getContext().getString(R.string.profile_setting_end_format), badEndings.size(), unlockBadEndCount ));

        return happyEndings.size() *  100 + badEndings.size() * 30 + movAdCnt * 10 + sumFavoritePoint;
    }

    /**
     * With an exception, the warning includes its stack trace; with null, only the message from
     * the string resource is logged, as happens for an unexpected reply body.
     */
    private void logRankingError(final int resId, final Exception e) {
        if (e != null) {
            Log.w(TAG, String.format("[RANKING] Exception: %s", getContext().getString(resId)), e);
        } else {
            Log.w(TAG, String.format("[RANKING] %s", getContext().getString(resId)));
        }
    }

    /**
     * Binds the profile texts and buttons, fills the favorite-character list and the icon, then
     * shows the dialog as its last step. The medal is shown only when the stored top-rank flag is
     * set; INVISIBLE keeps its space in the layout. It relies on bindViews for medalImage,
     * closeEndingDetailButton and the list layouts, and on computeTotalScore having filled the
     * lists that the end buttons display. The level text is left empty here until fetchRanking
     * fills it.
     */
    private void setupProfileView(final Context context, final String name, final long totalScore, final long favPoint, final ProfileActionListener listener) {
        Log.i(TAG, "setProfileView");

        // 名前
        profileName = (TextView) findViewById(R.id.profile_name);
        profileName.setText(name);

        // レベル (ウェブAPIから画面反映)
        profileLevel = (TextView) findViewById(R.id.profile_level);

        // スコア表示
        scoreText = (TextView) findViewById(R.id.text_score);
        scoreText.setText(context.getString(R.string.profile_total_score_format, totalScore));

        // なかよし数
        favPointText = (TextView) findViewById(R.id.profile_fav_point);
        favPointText.setText(context.getString(R.string.profile_total_fav_point_format, favPoint));

        // なかよしリスト表示
        setupFavCharasList();

        // アイコン
        profileIconBg = (ImageView) findViewById(R.id.profile_icon_bg);
        loadProfileIcon();

        // 殿堂入り
        medalImage.setVisibility(UserPrefs.isPastNumberOne(preferences) ? View.VISIBLE
                : View.INVISIBLE);
        shareButton = (ImageButton) findViewById(R.id.btn_profile_share);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onShareClick();
            }
        });
        settingsButton = (ImageButton) findViewById(R.id.btn_profile_settings);
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSettingsClick();
            }
        });

        // プロフィール　X　ボタン
        closeButton = (ImageButton) findViewById(R.id.btn_close_bt);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
                // The listener is notified before dismissing, and the dismiss also pauses the ad
                // through the dismiss listener set in showProfile.
                dismiss();
            }
        });

        // ハッピーエンドリスト表示
        happyEndButton = (ImageButton) findViewById(R.id.btn_happy_end);
        // Each list button sets the header, builds a new adapter over the current happyEndings,
        // and shows the list panel over the profile; the bad end button does the same with
        // badEndings.
        happyEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
                endingListHeader.setText("サクセスリスト");
                showEndingList(happyEndings, listener);
                scoreListLayout.setVisibility(View.VISIBLE);
            }
        });

        // バッドエンドリスト表示
        badEndButton = (ImageButton) findViewById(R.id.btn_bad_end);
        badEndButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
                endingListHeader.setText("バッドエンドリスト");
                showEndingList(badEndings, listener);
                scoreListLayout.setVisibility(View.VISIBLE);
            }
        });

        // エンディングリスト　X　ボタン
        closeScoreButton = (ImageButton) findViewById(R.id.btn_close_socre_bt);
        closeScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
                // Hides only the list panel; an open detail panel is closed by its own button or
                // by back.
                scoreListLayout.setVisibility(View.GONE);
            }
        });

        // エンディング詳細表示　X　ボタン
        closeEndingDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onCloseClick();
                endingDetailLayout.setVisibility(View.GONE);
            }
        });

        // ダイアログ表示
        show();
    }

    /**
     * Looks up the views that later steps need before setupProfileView runs: computeTotalScore
     * writes the ending counts, and setupProfileView uses the medal and the detail close button.
     */
    private void bindViews(View dialogView) {

        Log.i(TAG, "viewFindingSetting");

        // ビュー参照設定
        myProfileLayout = dialogView.findViewById(R.id.layout_my_profile);
        scoreListLayout = dialogView.findViewById(R.id.layout_score_list);
        medalImage = (ImageView) dialogView.findViewById(R.id.image_medal);
        happyEndText = (TextView) dialogView.findViewById(R.id.text_happy_end);
        badEndText = (TextView) dialogView.findViewById(R.id.text_bad_end);
        endingListHeader = (TextView) dialogView.findViewById(R.id.ending_list_header_text);
        endingDetailLayout = (RelativeLayout) dialogView.findViewById(R.id.layout_ending_detail);
        closeEndingDetailButton = (ImageButton) dialogView.findViewById(R.id.btn_close_ending_detail);
        endingDetailTitle = (TextView) dialogView.findViewById(R.id.ending_detail_title_text);
        endingDetailText = (TextView) dialogView.findViewById(R.id.ending_detail_text);
    }

    /** 選んだエンディングの詳細を表示します。
     * @param title エンディングのタイトル
     * @param message エンディングのメッセージ
     */
    private void showEndingDetail(String title, String message){
        Log.i("MyProfileDialog", "title   =" + title);
        Log.i("MyProfileDialog", "message =" + message);
        // The detail panel opens over the ending list; its close button or back hides it again and
        // leaves the list open underneath.
        endingDetailLayout.setVisibility(View.VISIBLE);
        endingDetailTitle.setText(title);
        endingDetailText.setText(message);
    }

    /** スコアをランキングに送信し、成功したら現在の順位を取得します。
     * @param userId ユーザID
     * @param userName ユーザ名
     * @param totalScore トータルスコア
     */
    private void updateRanking(final String userId, final String userName, final long totalScore) {
        // Only a body of exactly "T" counts as saved and leads to fetchRanking. Any other body, a
        // failure or a read error is logged, and the level text stays as it was.
        final WebApiRequest webApiRequest = new WebApiRequest();
        webApiRequest.saveRanking( userId, userName, totalScore )
                .setFailureListener( new WebApiRequest.FailureListener() {
                    @Override
                    public void onFailure( Exception e ) {
                        Log.i(TAG, "[RANKING] webApiRequest.OnFailure");
                        logRankingError(R.string.alert_network_error, e);
                    } // override onFailure
                } ) // listener FailureListener
                .setResponseListener(  new WebApiRequest.ResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        try {
                            // An OkHttp body can be read only once, so it is kept in a local for
                            // both the log and the check.
                            final String body = response.body().string();
                            Log.d(TAG, "[RANKING] updateRanking body: " + body);
                            if ("T".equals(body)) {
                                fetchRanking(userId);
                            } else {
                                logRankingError(R.string.alert_network_error, null);
                            }
                        } catch (IOException e) {
                            logRankingError(R.string.alert_network_error, e);
                        }
                    } // onResponse
                } ) // setResponseListener
                .send();
    } // method updateRanking



    /**
     * Called each time a list button is tapped. Tapping a row notifies the listener and opens the
     * detail panel with that ending's title and message.
     */
    private void showEndingList(ArrayList<HelpEnding> listItems, final ProfileActionListener listener) {
        endingList = (RecyclerView) findViewById(R.id.list_ending);
        endingList.setLayoutManager(new LinearLayoutManager(getContext()));
        EndingListAdapter adapter = new EndingListAdapter(listItems, new HelpEndingCallback() {
            @Override
            public void onEnding(final HelpEnding ending) {
                listener.onCloseClick();
                showEndingDetail(ending.getEndingTitle(), ending.getMessage());
            }
        });
        endingList.setAdapter(adapter);
        // A new layout manager is made here only to read its orientation, which is vertical by
        // default, for the divider. The decoration is added only when an owner activity is set.
        Activity activity = getOwnerActivity();
        if (activity != null) {
            LinearLayoutManager lm = new LinearLayoutManager(activity);
            setupEndingListDecoration(lm, activity);
        }
    }

    /**
     * Shows every HelpTalkCharacter stored in Realm through FriendPointListAdapter; it is called
     * once per setupProfileView.
     */
    private void setupFavCharasList() {
        Log.i(TAG, "setFriendsList");

        favCharasList = (RecyclerView) findViewById(R.id.list_fav_charas);
        favCharasList.setLayoutManager(new LinearLayoutManager(getContext()));

        io.realm.Realm realm = null;

        try {
            realm = io.realm.Realm.getDefaultInstance();
            FriendPointListAdapter adapter = new FriendPointListAdapter(realm.where(HelpTalkCharacter.class)
                    .findAll());
            favCharasList.setAdapter(adapter);
        } finally {
            if (realm != null) {
                realm.close();
            }
        }

        Activity activity = getOwnerActivity();
        if (activity != null) {
            LinearLayoutManager lm = new LinearLayoutManager(activity);
            setupFavCharasListDecoration(lm, activity);
        }
    }

    /** 現在の順位を取得し、レベル表示に反映します。
     * @param userId ユーザID
     */
    private void fetchRanking(final String userId) {
        // The body is read in the response callback, but parsing and the view update are posted to
        // the main looper, because Android views such as profileLevel may only be changed on the
        // UI thread.
        final WebApiRequest webApiRequest = new WebApiRequest();
        webApiRequest.fetchRanking( userId )
                .setFailureListener(new WebApiRequest.FailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.i(TAG, "[RANKING] webApiRequest.OnFailure");
                        logRankingError(R.string.alert_network_error, e);
                    } // onFailure
                } ) // setFailureListener FailureListener
                .setResponseListener( new WebApiRequest.ResponseListener() {
                    @Override
                    public void onResponse(final Response response) {
                        try {
                            final String body = response.body().string();
                            Log.d(TAG, "[RANKING] getRanking body: " + body);
                            // レベルを取得してテキスト表示
                            final Handler handler = new Handler( Looper.getMainLooper() );
                            handler.post( new Runnable() {
                                @Override
                                public void run() {

                                    // レスポンスをint型に変換 (a body that is no number is logged)
                                    final int nowRanking;
                                    try {
                                        // On a parse failure, run returns before the top-rank flag
                                        // or the level text is touched.
                                        nowRanking = Integer.parseInt(body);
                                    } catch (NumberFormatException e) {
                                        logRankingError(R.string.alert_network_error, e);
                                        return;
                                    }

                                    // 1位の持ち主なのかを確認
                                    if (nowRanking == 1) {
                                        // The flag makes the medal visible the next time
                                        // setupProfileView runs; nothing in this class sets it
                                        // back to false.
                                        UserPrefs.setPastNumberOne(preferences, true);
                                    }

                                    // 現在の順位を表示する
                                    profileLevel.setText(String.format(getContext().getString(R.string.profile_level_format), body));
                                } // run
                            } ); // handler post
                        } catch (IOException e) {
                            logRankingError(R.string.alert_network_error, e);
                        }
                    } // responce
                } ) // setResponseListener
                .send();
    } // method fetchRanking


    /** ユーザーアイコンを取得し、画面表示します。
     */
    private void loadProfileIcon() {
        // ユーザーアイコン読み込み実装
        GlideHelper.with(getContext())
                .load(getContext().getResources().getDrawable(R.drawable.user))
                .fitCenter()
                .into(profileIconBg);
    }

    /**
     * Loads ads into the container of the current layout. Failures from the load limit, a missing
     * connection or no ad fall through to the break and are not retried; any other error code
     * calls start() again.
     */
    private void setupAdView() {
        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        adView.setLocationId( "ADG_LOCATION_ID" );
        adView.setAdFrameSize(ADG.AdFrameSize.FREE);
        adView.setAdListener( new ADGListener() {
            @Override
            public void onReceiveAd() {
                Log.d(TAG, "Received an ad.");
            }
            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                Log.d(TAG, "Failed to receive an ad.");
                switch (errorCode) {
                    // ロードの許可回数を超えたので、再びロードを開始しません
                    case EXCEED_LIMIT:
                        // インターネット接続が無いので、再びロードを開始しません
                    case NEED_CONNECTION:
                        // 広告が配信されなかったので、再びロードを開始しません
                    case NO_AD:
                        break;
                    default:
                        if (adView != null) {
                            adView.start();
                        }
                        break;
                }
            }
            @Override
            public void onClickAd() {
                Log.d(TAG, "Did click ad.");
            }
        });
        // The ad view is created in the constructor, so it is added to the container only once per
        // inflated layout, and taken out of a layout inflated before.
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        adContainer.addView(adView);
    }

    /**
     * Adds one divider between favorite-character rows, oriented like the layout manager passed
     * in.
     */
    private void setupFavCharasListDecoration(final LinearLayoutManager lm, final Activity activity) {
        android.support.v7.widget.DividerItemDecoration dividerItemDecoration = new android.support.v7.widget.DividerItemDecoration(
                activity, lm.getOrientation());
        favCharasList.addItemDecoration(dividerItemDecoration);
    }

    private void setupEndingListDecoration(final LinearLayoutManager lm, final Activity activity) {
        android.support.v7.widget.DividerItemDecoration dividerItemDecoration = new android.support.v7.widget.DividerItemDecoration(
                activity, lm.getOrientation());
        endingList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Has no effect until setupProfileView has bound profileName, so a call made before
     * showProfile is dropped.
     */
    public void setProfileName(String name){
        if(profileName != null) profileName.setText(name);
    }

    /**
     * Shows the profile dialog.
     */
    public final void showProfile(final ProfileActionListener listener) {
        // Each call inflates a new layout and rebinds every view field, so the dialog can be shown
        // again with fresh views while the same ad view moves into the new container.
        View dialogView = layoutInflater.inflate(R.layout.fragment_my_profile_dialog, null);
        setContentView(dialogView);

        bindViews(dialogView);

        setupAdView();

        // Both listeners are set before setupProfileView calls show(), so the ad starts on the
        // first show and pauses on every dismiss.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                if (adView != null) {
                    adView.pause();
                }
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface dialog) {
                if (adView != null) {
                    Log.e(TAG, "--MOV----------------------------------------");
                    adView.start();
                }
            }
        });

        try {

            final String userName         = UserPrefs.getUserName(preferences);
            long sumFavoritePoint   = HelpTalkCharacter.getSumFavoritePoint();
            // Must come after bindViews, because it writes the ending counts, and before
            // setupProfileView, whose end buttons show the lists it fills.
            final long totalScore         = computeTotalScore(sumFavoritePoint);

            setupProfileView(layoutInflater.getContext(), userName, totalScore, sumFavoritePoint, listener);

            // The device ID lookup and the ranking request run on this worker thread;
            // updateRanking is called from it, and fetchRanking later posts its view update back
            // to the main looper.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            String userId = AppUtils.loadOrCreateDeviceId(layoutInflater.getContext(), preferences);
                            updateRanking(userId, userName, totalScore);
                        }
                    }
            ).start();

        } catch ( NullPointerException e ) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Pressed back button.");

        // Closes the topmost visible layer first: the detail panel, then the ending list, and only
        // then the dialog itself. It relies on showProfile having bound both layouts.
        if ( endingDetailLayout.getVisibility() == View.VISIBLE ) {
            endingDetailLayout.setVisibility(View.GONE);

        } else if ( scoreListLayout.getVisibility() == View.VISIBLE ) {
            scoreListLayout.setVisibility(View.GONE);

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Implemented by the owner of the dialog. onCloseClick fires on the profile close button and
     * also on every list button, list row tap and panel close button.
     */
    public interface ProfileActionListener {

        void onShareClick();
        void onSettingsClick();
        void onCloseClick();
    }
}
