/*
 * Hosts the app's main screen: a toolbar, a five-button footer that swaps tab fragments into one
 * container, a banner ad area, an answer-result overlay, and sound playback for button and message
 * events. Screen changes go through showFragment, which first adjusts the toolbar and banner in
 * selectFragmentTag and then replaces the container content with a back-stack entry named by the
 * fragment tag; onBackPressed later reads those names to restore the toolbar. A data refresh
 * started from the others screen runs a chain of web requests through advanceFlow, and each
 * request stores its own last-fetched date in preferences before the next step is posted.
 * Notification broadcasts received while the activity is resumed refresh the chat screen, talk
 * data and unread badge, while local unread broadcasts update only the badge.
 */
package jp.zenranor.neesuku_childdream;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.AlarmHandler;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpMessage;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.OnCompleteTransaction;
import jp.zenranor.neesuku_childdream.ui.AdMovieDialog;
import jp.zenranor.neesuku_childdream.ui.BbsFragment;
import jp.zenranor.neesuku_childdream.ui.BbsWritingFragment;
import jp.zenranor.neesuku_childdream.ui.ChatRoomFragment;
import jp.zenranor.neesuku_childdream.ui.ChatRoomListFragment;
import jp.zenranor.neesuku_childdream.ui.OnFriendListButtonTapSoundListener;
import jp.zenranor.neesuku_childdream.ui.OnCompletePostMessageListener;
import jp.zenranor.neesuku_childdream.ui.EditProfileDialog;
import jp.zenranor.neesuku_childdream.ui.OnEndOfTalkListener;
import jp.zenranor.neesuku_childdream.ui.MessageSoundListener;
import jp.zenranor.neesuku_childdream.ui.FriendListFragment;
import jp.zenranor.neesuku_childdream.ui.OnSelectAnswerListener;
import jp.zenranor.neesuku_childdream.ui.OnClickShareListener;
import jp.zenranor.neesuku_childdream.ui.HelpCharacterHandler;
import jp.zenranor.neesuku_childdream.ui.HelpDialog;
import jp.zenranor.neesuku_childdream.ui.HintButtonSoundListener;
import jp.zenranor.neesuku_childdream.ui.HintFragment;
import jp.zenranor.neesuku_childdream.ui.ImageZoomFragment;
import jp.zenranor.neesuku_childdream.ui.OnSetFriendsListListener;
import jp.zenranor.neesuku_childdream.ui.OnActionListener;
import jp.zenranor.neesuku_childdream.ui.OnClickChatWaitListener;
import jp.zenranor.neesuku_childdream.ui.OnClickRetryListener;
import jp.zenranor.neesuku_childdream.ui.OnCharacterSelectedListener;
import jp.zenranor.neesuku_childdream.ui.OnEventListener;
import jp.zenranor.neesuku_childdream.ui.OnClickProfileSettingsListener;
import jp.zenranor.neesuku_childdream.ui.OthersFragment;
import jp.zenranor.neesuku_childdream.ui.ProfileDialog;
import jp.zenranor.neesuku_childdream.ui.OnWaitFlagDialogListener;

/**
 * Acts as the callback target for the fragments and dialogs it hosts. Their share, answer,
 * character, retry, wait, sound, friend-count, profile, image-zoom, post and end-of-talk events
 * all arrive here and become fragment transactions, dialogs or sounds.
 */
public class MainActivity extends AppCompatActivity
        implements OnClickShareListener, HelpCharacterHandler, OnSelectAnswerListener,
        OnCharacterSelectedListener, OnClickRetryListener, OnClickChatWaitListener,
        MessageSoundListener, OnSetFriendsListListener, OnClickProfileSettingsListener,
        ImageZoomFragment.ImageZoomListener, OnCompletePostMessageListener, OnEndOfTalkListener,
        OnFriendListButtonTapSoundListener, HintButtonSoundListener, OnWaitFlagDialogListener {

    /**
     * Id of the character whose chat screen is open, or -1 when none is. NotificationReceiver
     * compares incoming ids against it to decide whether to raise a system notification. It is set
     * in onCharacterHandled, and it is reset in onCreate and when back navigation lands on a
     * screen other than the chat room or the bulletin board.
     */
    public int currentCharId;
    private TextView unreadCountText,toolbarTitle;
    private FrameLayout adContainer;
    private ADG adView;
    /**
     * progressLayout covers the screen while the refresh chain runs; reloadData shows it, and both
     * the DONE step and showDataUpdateError hide it.
     */
    private FrameLayout progressLayout,footerLayout;
    private SharedPreferences prefs;
    /**
     * Registered in onResume and unregistered in onStop, so it only hears notification broadcasts
     * while the activity is in the foreground; a non-null value means it is currently registered.
     */
    private NotificationReceiver mReceiver;
    private View answerResultView, answerStoneLayout,answerResultBaseView;
    private ImageView answerPhoneImage, answerCircleImage, answerLineImage, answerStoneImage,
    answerTextImage;

    private ConstraintLayout answerResultBackLayout;

    /**
     * Created when the activity object is constructed, so posted runnables run on that thread's
     * looper. advanceFlow and the profile error dialog post through it.
     */
    private Handler handler = new Handler();
    private ImageButton  writeButton,helpButton;
    private Toolbar toolbar;
    private View homeUpLayout;
    private TextView homeUpText,postMessageText;
    /**
     * Latest writing screen opened, kept so the toolbar post text in onClickHeader can check that
     * screen's state and submit through it.
     */
    private BbsWritingFragment writingFragment;
    private ImageButton naviButton1,naviButton2,naviButton3,naviButton4,naviButton5;
    private SharedPreferences dataPrefs;
    /**
     * Time the current refresh started, formatted with LevelUtils.getDateFormat(). reloadData sets
     * it, and the DONE step of advanceFlow parses it back to store it as the last update date.
     */
    private String currentDate;
    private MediaPlayer mediaPlayer;
    /**
     * True from the moment playSound starts a player until stopSound runs, whether stopSound is
     * called by a caller or by the completion listener.
     */
    boolean  isSoundPlaying=false;
    /**
     * Holds whichever dialog showDialog opened last, whether it shows a message or a progress
     * view. The dismiss listener clears it, so a later showDialog does not dismiss a dialog that
     * is already gone.
     */
    private AlertDialog progressDialog;

    /**
     * Updates the unread badge when the local unread broadcast arrives. It is skipped once the
     * activity is finishing. The receiver is registered on LocalBroadcastManager in onCreate and
     * unregistered in onDestroy.
     */
    private BroadcastReceiver unreadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("BroadcastReceiver", "未読情報更新");
            if (isFinishing()) return;
            if ("jp.zenranor.neesuku_childdream.ACTION_UPDATE_UNREAD_COUNT".equals(intent.getAction())) {
                updateUnreadCount();
            }
        }

    };
    //回答
    private void hideAnswerResult() {
        Animation stoneAnim = AnimationUtils.loadAnimation(this, R.anim.answer_result_stone_out);
        stoneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answerStoneLayout.clearAnimation();
                answerStoneLayout.setVisibility(View.GONE);
                answerResultView.setVisibility(View.GONE);
                answerResultBackLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation baseAnim = AnimationUtils.loadAnimation(this, R.anim.answer_result_base_out);
        baseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Expects answerResultView's background to be an AnimationDrawable. onSelectAnswer sets
                // that background before calling either show or hide.
                AnimationDrawable animationDrawable = (AnimationDrawable) answerResultView.getBackground();
                animationDrawable.stop();
                answerResultBaseView.clearAnimation();
                answerResultBaseView.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        answerResultBaseView.startAnimation(baseAnim);
        answerStoneLayout.startAnimation(stoneAnim);
    }


    /**
     * Reached through the ERROR step of advanceFlow. It hides the progress overlay and shows a
     * message dialog with a close button. Per-set dates stored by earlier successful steps are
     * kept, and the overall last update date is not written.
     */
    private void showDataUpdateError() {
        Log.i("MainActivity", "otherDataUpdateError");
        progressLayout.setVisibility(View.GONE);
        showDialog("データの取得に失敗しました。もう一度お試しください。");
    }


    /**
     * Does nothing when the others fragment is not present or its getView() returns null.
     */
    private void refreshOthersFragment() {
        OthersFragment others =(OthersFragment) getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_others");
        if (others == null)return;
        if (others.getView() == null)return;
        others.showUpdateTime();
    }

    /**
     * Starts a full refresh from the refresh button on the others screen. It shows the progress
     * overlay, records the start time in currentDate and enters the chain at the characters step;
     * the start time is what later becomes the last update date.
     */
    private void reloadData () {
        // 進捗表示を出す
        progressLayout.setVisibility(View.VISIBLE);
        // 現在時間を取得
        String now = LevelUtils.getDateFormat().format(new Date());
        Log.i("currentDate ",now);
        currentDate = now;
        // 更新実施
        advanceFlow(UpdateSet.KEY_CHARACTERS);

    }

    /**
     * Writes the bytes to a new temp file in the cache directory, named with the prefix "neesuku"
     * and the given extension. It returns a content Uri from FileProvider so the app chosen in the
     * chooser can read the file, and the authority string must match the provider the app
     * declares. Any IOException is printed and null is returned. deleteOnExit removes the file
     * only when the virtual machine terminates normally.
     */
    private Uri saveShareFile(String extension, byte[] bytes) {
        try {
            File file = File.createTempFile("neesuku", extension, getCacheDir());
            file.deleteOnExit();
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(bytes);
            outputStream.close();

            return FileProvider.getUriForFile(this, "jp.zenranor.neesuku_childdream.fileprovider", file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * Runs selectFragmentTag before committing so the toolbar, buttons and banner match the new
     * screen. The tag serves as the fragment tag, so findFragmentByTag can locate the fragment,
     * and also as the back-stack entry name, which onBackPressed reads to restore the toolbar for
     * the screen underneath. commit only schedules the transaction, so the fragment cannot be
     * found until it runs.
     */
    private void showFragment(Fragment fragment, String fragmentId){
        selectFragmentTag(fragmentId);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, fragmentId)
                .addToBackStack(fragmentId)
                .commit();
    }

    /**
     * Creates a new banner view for the given location id, puts it in the container in place of
     * the previous banner, which is paused, and starts it. adView always refers to the latest
     * banner, and onPause and onResume act on that one.
     */
    private void loadAd(String id) {
        if (adView != null) {
            adView.pause();
            adContainer.removeView(adView);
        }
        adView = new ADG(this);
        adView.setLocationId(id);
        adView.setAdFrameSize(ADG.AdFrameSize.SP);
        final String TAG="MainActivity";

        adView.setAdListener(new ADGListener() {
            @Override
            public void onClickAd() {
                Log.d(TAG, "Did click ad.");
                // Handling event such as analytics can be performed here.
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                Log.d(TAG, "Failed to receive an ad.");

                switch (errorCode) {
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                    case NO_AD:
                        // Any ad requests can be made to the ADG after these types of errors here.
                        break;
                    default:
                        // In general, the error can be improved by re-staring the ADG.
                        if(adView != null){
                            adView.start();
                        }
                        break;
                }
            }

            @Override
            public void onReceiveAd() {
                Log.d(TAG, "Received an ad.");
                // This event is triggered below.
                // 1. In the case where the ADG receives an ad.
            }
        });
        adContainer.addView(adView);
        adView.start();
    }

    /**
     * Maps the answer's point value to one of three looks. A negative value shows the bad images
     * with no shine background and no text image, 1 to 4 shows the good set, and 5 or more shows
     * the excellent set. A value of 0, including a null answer, returns before anything changes.
     * For example, a point of 3 picks the good phone, circle, line and stone images and the
     * select_good sound. The enter animations then play, and the end of the stone animation
     * schedules hideAnswerResult.
     */
    private void showAnswerResult(HelpMessage message, HelpMessage.AnswerInfo answer) {

        int point = answer == null ? 0 : answer.getPoint();

        if(point == 0)return;

        String sound="" ;

        if (point < 0) {
            // 失点
            answerResultBaseView.setBackgroundResource(0);

            answerPhoneImage.setImageResource(R.drawable.bad_phone);
            answerCircleImage.setImageResource(R.drawable.bad_circle);
            answerLineImage.setImageResource(R.drawable.bad_virtical_line);
            answerStoneImage.setImageResource(R.drawable.bad_text_and_stone);
            answerTextImage.setVisibility(View.GONE);
            sound="select_bad";
        } else if (1 <= point && point <= 4) {
            // 得点（正解）
            answerResultBaseView.setBackgroundResource(R.drawable.answer_result_good_shine);

            answerPhoneImage.setImageResource(R.drawable.good_phone);
            answerCircleImage.setImageResource(R.drawable.good_circle);
            answerLineImage.setImageResource(R.drawable.good_virtical_line);
            answerStoneImage.setImageResource(R.drawable.good_stone);
            answerTextImage.setVisibility(View.VISIBLE);
            answerTextImage.setImageResource(R.drawable.good_text);
            sound="select_good";
        } else if (5 <= point) {
            // 5以上は大当たり
            // 得点（正解）
            answerResultBaseView.setBackgroundResource(R.drawable.answer_result_excellent_shine);

            answerPhoneImage.setImageResource(R.drawable.very_good_phone);
            answerCircleImage.setImageResource(R.drawable.very_good_first_circle);
            answerLineImage.setImageResource(R.drawable.very_good_vartivcal_line);
            answerStoneImage.setImageResource(R.drawable.very_good_stone);
            answerTextImage.setVisibility(View.VISIBLE);
            answerTextImage.setImageResource(R.drawable.very_good_text);
            sound="select_verygood";
        }

        Animation stoneAnim = AnimationUtils.loadAnimation(this, R.anim.answer_result_stone_in);
        stoneAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                answerStoneLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                (new Handler()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideAnswerResult();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        Animation baseAnim = AnimationUtils.loadAnimation(this, R.anim.answer_result_base_in);
        baseAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                answerResultBaseView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The good and excellent shine backgrounds are started only after the base has
                // finished sliding in. Because of the cast, any non-null background set on this
                // view must be an AnimationDrawable.
                AnimationDrawable animationDrawable = (AnimationDrawable) answerResultBaseView.getBackground();
                if (animationDrawable != null) {
                    animationDrawable.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // The overlay is made visible before the animations start so that they are drawn. Setting
        // the click listener to null leaves taps on the overlay without an action.
        answerResultView.setVisibility(View.VISIBLE);
        answerResultView.setOnClickListener(null);
        answerResultBaseView.startAnimation(baseAnim);
        answerStoneLayout.startAnimation(stoneAnim);
        answerResultBackLayout.setVisibility(View.VISIBLE);
        //答え合わせのサウンド
        try {
            int soundId = AppUtils.loadSoundResourceId(sound, this);

            if (isSoundPlaying){
                stopSound();
            }
            playSound(soundId);

        } catch (Exception e) {
        }
    }

    /**
     * Shows a dialog with the message and a close button. When message is null, the dialog instead
     * shows the progress layout and has no buttons. Any dialog still held in progressDialog is
     * dismissed first, so at most one dialog from here is on screen at a time.
     */
    private void showDialog(String message) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        progressDialog = null;
                    }
                });

        if (message != null) {
            builder.setMessage(message).setPositiveButton(R.string.splash_btn_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        else {
            builder.setView(getLayoutInflater().inflate(R.layout.fragment_alert_progress_dialog, null));
        }

        progressDialog = builder.create();
        progressDialog.show();
    }

    /**
     * Opens a share chooser with the app's title and message. With a character, the attached image
     * is the detailed profile when the matching talk character's help flag is set, and the simple
     * profile otherwise; the share type becomes that image's MIME type. A null character, which
     * the others screen's share button passes, shares plain text only.
     */
    private void shareCharacter(HelpCharacter character) {
        String title = getString(R.string.share_app_title);

        ShareCompat.IntentBuilder builder = ShareCompat.IntentBuilder.from(this);
        builder.setChooserTitle(title);
        builder.setSubject(title);
        builder.setText(getString(R.string.share_app_message));
        builder.setType("text/plain");

        if (character != null) {
            byte[] data = null;
            String fileExt = "";

            HelpTalkCharacter  talkCharacter =  HelpTalkCharacter.getTalkCharacterByID(character.getCharID());

            if ( talkCharacter.getHelpFlag()) {

                data = character.dataProfileDetail();

                String mimeType = character.getProfileDetailImageType();
                builder.setType(String.format("%s", mimeType));

                // The extension is the part after the slash, so "image/png" gives ".png". A value
                // with no slash is used whole, so "png" also gives ".png".
                String[] mimeTypes = mimeType.split("/");

                fileExt = mimeTypes.length < 2 ? String.format(".%s", mimeType) : String.format(".%s", mimeTypes[1]);
            } else {


                data =character.dataProfileSimple();

                String mimeType =character.getProfileSimpleImageType();
                builder.setType(String.format("%s", mimeType));


                String[] mimeTypes = mimeType.split("/");

                fileExt = mimeTypes.length < 2 ? String.format(".%s", mimeType) : String.format(".%s", mimeTypes[1]);
            }


            // saveShareFile returns null when writing fails, and that null is passed here as the
            // stream.
            builder.setStream(saveShareFile(fileExt, data));
        }

        builder.startChooser();
    }


    /**
     * Step names for the refresh chain in advanceFlow. Each load step receives the next key as its
     * return key, and the values are only compared as switch labels.
     */
    final class UpdateSet {
        final static String KEY_CHARACTERS = "CHARACTERS";
        final static String KEY_MESSAGES = "MESSAGE";
        final static String KEY_ENDINGS = "ENDING";
        final static String KEY_SOUNDS = "MESSAGE_SOUND";
        final static String KEY_IMAGES = "MESSAGE_IMAGE";
        final static String KEY_TALK_SPEED = "TALK_SPEED";
        final static String KEY_HINT = "HINT";
        final static String KEY_DONE = "DONE";
        final static String KEY_ERROR = "ERROR";

    }






    /**
     * Runs one step of the refresh chain on the handler, in the order characters, messages,
     * endings, sounds, images, talk speed, hints, done. Each load step passes the following key to
     * its callback, which calls back here with that key on success or with KEY_ERROR on failure,
     * so a failure stops the chain at that step. Because every step is posted, each one, including
     * the continuations that callbacks start, runs on the handler's looper and not inside the
     * request callback.
     */
    private void advanceFlow(final String currentKey) {
        Log.i("MainActivity", "[MAIN] processApi:MainActivity");
        handler.post(new Runnable() {
            @Override
            public void run() {
                switch (currentKey) {
                    case UpdateSet.KEY_CHARACTERS: {
                        loadCharacterSet(UpdateSet.KEY_MESSAGES);
                        break;
                    }
                    case UpdateSet.KEY_MESSAGES: {
                        loadMessageSet(UpdateSet.KEY_ENDINGS);
                        break;
                    }
                    case UpdateSet.KEY_ENDINGS: {

                        loadEndingSet(UpdateSet.KEY_SOUNDS);
                        break;
                    }
                    case UpdateSet.KEY_SOUNDS: {
                        loadSoundSet(UpdateSet.KEY_IMAGES);
                        break;
                    }
                    case UpdateSet.KEY_IMAGES: {

                        loadImageSet(UpdateSet.KEY_TALK_SPEED);
                        break;
                    }
                    case UpdateSet.KEY_TALK_SPEED: {
                        loadTalkSpeedSet(UpdateSet.KEY_HINT);
                        break;
                    }
                    case UpdateSet.KEY_HINT: {
                        loadHintSet(UpdateSet.KEY_DONE);
                        break;
                    }
                    case UpdateSet.KEY_ERROR: {
                        showDataUpdateError();
                        break;
                    }
                    // DONE and any unrecognised key both finish the chain. The start time saved by
                    // reloadData becomes the last update date, the progress overlay is hidden, and
                    // the others screen shows the new update time. If the time fails to parse, the
                    // stored last update date stays unchanged but the chain still finishes.
                    case UpdateSet.KEY_DONE:
                    default: {

                        /*
                         * 現在時間をupdateDateにセット
                         * すべて更新が済んだということなので基準日を更新
                         */
                        SimpleDateFormat format= LevelUtils.getDateFormat();
                        Date date=null;
                        try {
                            date=format.parse(currentDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        if(date != null){
                            UserPrefs.setLastUpdateDate(dataPrefs, date);
                        }


                        progressLayout.setVisibility(View.GONE);
                        // フレグメントを更新
                        refreshOthersFragment();
                        progressLayout.invalidate();
                        break;
                    }
                }
            }
        });
    }

    /**
     * Requests character data changed since the stored last-character date, formatted with the
     * shared date format, for the stored uuid. The callback records the date the server returns
     * and continues with returnKey. The other load methods follow the same pattern with their own
     * stored date and fetch call.
     */
    private void loadCharacterSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastCharacter(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();
        webApi.fetchCharacters(uuid, from, createCharacterCallback(returnKey));
        Log.i("MainActivity", "[MAIN] CharacterSet => onCreate.");
    }

    /**
     * The from date is the last-message date that createMessageCallback wrote on a previous
     * successful run.
     */
    private void loadMessageSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastMessage(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();
        webApi.fetchMessages(uuid, from, createMessageCallback(returnKey));

        Log.i("MainActivity", "[MAIN] MessageSet => onCreate.");
    }

    /**
     * The from date is the last-ending date maintained by createEndingCallback.
     */
    private void loadEndingSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastEnding(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();
        webApi.fetchEndings(uuid, from, createEndingCallback(returnKey));

        Log.i("MainActivity", "[MAIN] EndingSet => onCreate.");
    }

    /**
     * Fetches message sounds from the last-sound date; createSoundCallback moves that date forward
     * on success.
     */
    private void loadSoundSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastSound(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();
        webApi.fetchMessageSounds(uuid, from, createSoundCallback(returnKey));

        Log.i("MainActivity", "[MAIN] SoundSet => onCreate.");

    }

    /**
     * Fetches message images from the last-image date; createImageCallback moves that date forward
     * on success.
     */
    private void loadImageSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastImage(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();
        webApi.fetchMessageImages(uuid, from, createImageCallback(returnKey));

        Log.i("MainActivity", "[MAIN] ImageSet => onCreate.");
    }

    /**
     * Fetches talk speed data from the last-talk-speed date; createTalkSpeedCallback moves that
     * date forward on success.
     */
    private void loadTalkSpeedSet(final String returnKey) {

        Date fromDate = UserPrefs.getLastTalkSpeed(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();

        webApi.fetchTalkSpeed(uuid, from, createTalkSpeedCallback(returnKey));

        Log.i("MainActivity", "[MAIN] TalkSpeedSet => onCreate.");
    }

    /**
     * Last request in the chain; its callback continues with KEY_DONE, which finalises the
     * refresh.
     */
    private void loadHintSet(final String returnKey) {
        Date fromDate = UserPrefs.getLastHints(dataPrefs);
        String from = LevelUtils.getDateFormat().format(fromDate);
        String uuid = UserPrefs.getUuid(prefs);

        WebApiRequest webApi = new WebApiRequest();

        webApi.fetchHints(uuid, from, createHintCallback(returnKey));

        Log.i("MainActivity", "[MAIN] HintSet => onCreate.");
    }

    /**
     * Builds the completion handler for the characters request. On success, a non-null date from
     * the server is parsed and stored as the new last-character date, so the next refresh asks
     * only for later changes; a null date keeps the old one. A date that fails to parse is printed
     * and skipped, and the chain still moves on to returnKey. On failure the chain jumps to
     * KEY_ERROR and the stored date is left as it was.
     */
    private OnCompleteTransaction createCharacterCallback(final String returnKey) {
        // The format is fetched once when the callback is built and reused when the callback
        // fires.
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastCharacter(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-message
     * date.
     */
    private OnCompleteTransaction createMessageCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastMessage(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-ending
     * date.
     */
    private OnCompleteTransaction createEndingCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastEnding(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-sound
     * date.
     */
    private OnCompleteTransaction createSoundCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastSound(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-image
     * date.
     */
    private OnCompleteTransaction createImageCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastImage(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-talk-speed
     * date.
     */
    private OnCompleteTransaction createTalkSpeedCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastTalkSpeed(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Same handling as createCharacterCallback, except the parsed date updates the last-hints
     * date.
     */
    private OnCompleteTransaction createHintCallback(final String returnKey) {
        final SimpleDateFormat format = LevelUtils.getDateFormat();

        return new OnCompleteTransaction() {
            @Override
            public void onCompleteTransaction(boolean success, String date) {
                Log.i("MainActivity", "Done loading:" + success);
                if (success) {
                    try {
                        // 日付取得
                        if (date != null) {
                            Date lastday = format.parse(date);
                            UserPrefs.setLastHints(dataPrefs, lastday);
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    advanceFlow(returnKey);
                } else {
                    advanceFlow(UpdateSet.KEY_ERROR);
                }
            }
        };
    }

    /**
     * Handles the notification broadcast while the activity is resumed. It is registered with
     * priority 10, and abortBroadcast, which acts on ordered broadcasts, keeps lower-priority
     * receivers from getting it. A system notification is raised only when the charID differs from
     * currentCharId. A missing extra reads as -1, which equals currentCharId when no chat is open,
     * so no notification is shown in that case. The chat screen, talk data and unread badge are
     * refreshed whatever the id.
     */
    public class NotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(getClass().getName(), "onReceive --start--");

        // 通知のブロードキャストをストップ
        abortBroadcast();

        int charID = intent.getIntExtra("charID", -1);

        Log.v(getClass().getName(), "charID = " + charID);

        // 表示中のキャラクター以外からの通知のみ処理する
        if ( currentCharId != charID){
            AlarmHandler.showNotification(context, intent);
        }
        // フラグに関係なくデータ更新
        // メッセージフラグメントにあるチャット情報を再読み込み
        refreshMessageFragment();
        // トーク情報更新
        updateTalkData();
        updateUnreadCount();
        Log.v(getClass().getName(), "onReceive --end--");
    }
}

    /**
     * Initialises MaioAds with the activity, a media id string and a listener; closing an ad shows
     * a toast.
     */
    private void initVideoAd() {
        MaioAds.init(
                this,
                "YOUR_MAIO_MEDIA_ID", // ここにはゲームIDを入れる
                new MaioAdsListener() {
                    @Override
                    public void onFinishedAd(final int playtime, final boolean skipped, final int duration, final String zoneId) {
                        //TODO 未作成
                    }
                    @Override
                    public void onClosedAd(final String zoneId) {
                        Toast.makeText(MainActivity.this,"視聴完了",Toast.LENGTH_LONG).show();
                    }
                }
        );

    }


    /**
     * Pops back to and including the first entry, which empties the back stack. The pop is queued,
     * so a transaction committed right after, as in onClickNavi and onEndOfTalk, runs after it and
     * ends up as the only entry.
     */
    private void popFragmentStack(){
        FragmentManager fm = getSupportFragmentManager();
        if( fm.getBackStackEntryCount() > 0 ){
            // 保持しているFragmentをクリア
            fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Clears all five footer selections, shows the footer, then shows the tab's fragment and marks
     * its button selected. An id that matches none of the five returns after the clearing, which
     * leaves no button selected and shows no new fragment.
     */
    private void selectNaviTab(int naviId) {
        naviButton1.setSelected(false);
        naviButton2.setSelected(false);
        naviButton3.setSelected(false);
        naviButton4.setSelected(false);
        naviButton5.setSelected(false);
        footerLayout.setVisibility(View.VISIBLE);
        ImageButton selectedButton;
        switch (naviId) {
            case R.id.btn_navi_1:
                showFragment(new FriendListFragment(), "tag_fragment_friend_list");
                selectedButton = naviButton1;
                break;
            case R.id.btn_navi_2:
                showFragment(new ChatRoomListFragment(), "tag_fragment_chat_room_list");
                selectedButton = naviButton2;
                break;
            case R.id.btn_navi_3:
                showFragment(new HintFragment(), "tag_fragment_hint");
                selectedButton = naviButton3;
                break;
            case R.id.btn_navi_4:
                showFragment(new OthersFragment(), "tag_fragment_others");
                selectedButton = naviButton4;
                break;
            case R.id.btn_navi_5:
                showFragment(new BbsFragment(), "tag_fragment_bulletion_board");
                selectedButton = naviButton5;
                break;
            default:
                return;
        }
        selectedButton.setSelected(true);
    }


    /**
     * The null check lets title calls pass through harmlessly if they arrive before onCreate has
     * looked up the view.
     */
    public void setToolbarTitle(CharSequence titleName) {
        if(toolbarTitle != null)  toolbarTitle.setText(titleName);
    }

    /**
     * Adds the zoom fragment over R.id.container instead of replacing main_container, so the
     * screen underneath stays in place, and hides the toolbar while it shows. Its back-stack entry
     * is named "imageZoom". Closing goes through onCloseRequested and onBackPressed, which makes
     * the toolbar visible again only when the screen underneath is the chat room.
     */
    public void showImageZoom(Integer resId) {
        Log.v(getClass().getName(), "imageZoomFragmentAdd-Start-");
        Log.v(getClass().getName(), "imageZoomFragmentAdd  "+getSupportFragmentManager().getBackStackEntryCount());
        toolbar.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.container, ImageZoomFragment.newInstance(resId), "imageZoom");
        transaction.addToBackStack("imageZoom");
        transaction.commit();
        Log.v(getClass().getName(), "imageZoomFragmentAdd--end-- " + getSupportFragmentManager().getBackStackEntryCount());
    }


    /**
     * Resets the toolbar's back area, post text, help button and write button, then turns on what
     * the given screen uses and sets its title. Each tab and the chat room also reload the banner
     * with their own location id. The two bulletin board tags hide the banner area and return
     * before loadAd, and an unknown tag returns with only the reset applied.
     */
    public void selectFragmentTag(String fragmentTag) {
        setTitleBackVisible(false);
        postMessageText.setVisibility(View.GONE);
        helpButton.setVisibility(View.GONE);
        writeButton.setVisibility(View.GONE);
        String id="";
        switch (fragmentTag) {
            case "tag_fragment_friend_list":
                adContainer.setVisibility(View.VISIBLE);
                setToolbarTitle(getString(R.string.title_fragment_friend_list));

                id = "YOUR_ADG_LOCATION_ID_FRIEND_LIST";
                break;
            case "tag_fragment_chat_room_list":
                adContainer.setVisibility(View.VISIBLE);
                setTitleRes(R.string.title_fragment_chat_room_list);

                id = "YOUR_ADG_LOCATION_ID_CHAT_ROOM_LIST";
                break;
            case "tag_fragment_chat_room":
                adContainer.setVisibility(View.VISIBLE);
                setTitleRes(R.string.title_fragment_chat_room_list);
                setTitleBackVisible(true);
                homeUpText.setText(R.string.title_fragment_chat_room_list);
                helpButton.setVisibility(View.VISIBLE);
                id = "YOUR_ADG_LOCATION_ID_CHAT_ROOM";
                break;
            case "tag_fragment_hint":
                adContainer.setVisibility(View.VISIBLE);
                setTitleRes(R.string.title_fragment_hint);
                id = "YOUR_ADG_LOCATION_ID_HINT";
                break;
            case "tag_fragment_others":
                adContainer.setVisibility(View.VISIBLE);
                setTitleRes(R.string.title_fragment_others);
                id = "YOUR_ADG_LOCATION_ID_OTHERS";
                break;
            case "tag_fragment_bulletion_board":
                setTitleRes(R.string.title_fragment_bulletin_board);
                adContainer.setVisibility(View.GONE);
                writeButton.setVisibility(View.VISIBLE);
                return;
            case "tag_fragment_bulletion_board_writing":
                adContainer.setVisibility(View.GONE);
                setTitleRes(R.string.title_fragment_bulletin_board);
                setTitleBackVisible(true);
                homeUpText.setText(R.string.title_fragment_bulletin_board);
                postMessageText.setVisibility(View.VISIBLE);
                return;
            default:
                return;
        }

        loadAd(id);
    }

    /**
     * Opens the chat screen for the character and records its id in currentCharId. The nickname is
     * set after showFragment because selectFragmentTag, which runs inside showFragment, sets the
     * generic chat room list title. The footer stays hidden until back navigation or a tab
     * selection shows it again.
     */
    @Override
    public void onCharacterHandled(HelpCharacter character) {
        Log.d("MainActivity", "onClickTalk:" + character.getName());

        currentCharId = character.getCharID();

        showFragment(ChatRoomFragment.newInstance(character.getCharID()),"tag_fragment_chat_room");
        toolbarTitle.setText(character.getNickName());
        footerLayout.setVisibility(View.GONE);
    }

    /**
     * The result view's background is set to the excellent shine frames before either branch,
     * because hideAnswerResult casts it to AnimationDrawable without a null check. When both
     * arguments are present the result is shown; when either is null the overlay is hidden.
     */
    @Override
    public void onSelectAnswer(HelpMessage message, HelpMessage.AnswerInfo answer) {
        Log.i("MainActivity", "onSelectAnswer");
        answerResultView.setBackgroundResource(R.drawable.answer_result_excellent_shine);
        if (message != null && answer != null) {
            showAnswerResult(message, answer);
        }
        else {
            hideAnswerResult();
        }
    }

    public void setTitleRes( int resid) {
        if(toolbarTitle != null)  toolbarTitle.setText(resid);
    }

    /**
     * Sharing from outside a profile dialog plays no click; the profile dialog path in
     * onCharacterSelected adds one.
     */
    @Override
    public void onClickShare(HelpCharacter character) {
        shareCharacter(character);
    }

    /**
     * Plays the click, then opens the character's profile. Sharing from the profile shares and
     * plays the click again, and any other profile action only plays the click.
     */
    @Override
    public void onCharacterSelected(HelpTalkCharacter character) {
        Log.d("MainActivity", "onClickCharacter:" + character.getNickName());

        playButtonSound();

        new ProfileDialog(this).showProfile(character, new OnClickShareListener() {
            @Override
            public void onClickShare(HelpCharacter character) {
                shareCharacter(character);
                playButtonSound();
            }
        }, new OnActionListener() {
            @Override
            public void onAction() {
                playButtonSound();
            }
        });
    }

    /**
     * Asks for confirmation first. On the positive button, retryReturnFirst(true) gives the talk
     * character priority, and then the character is loaded again by id and its chat opened. The
     * negative button only closes the dialog.
     */
    @Override
    public void onClickRetry(final HelpTalkCharacter  character) {
        playButtonSound();
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.friends_list_btn_message)
                .setNegativeButton(R.string.friends_list_btn_close, null)
                .setPositiveButton(R.string.friends_list_btn_submit,  new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // 優先度を上げる
                        character.retryReturnFirst(true);
                        // 再開始を行う
                        HelpCharacter newCharacter= HelpCharacter.getCharacterByIDCustom(character.getCharID());
                        onCharacterHandled(newCharacter);
                    }
                })
                .show();
    }

    /**
     * INVISIBLE rather than GONE keeps the space of the back area in the toolbar layout. The null
     * check covers calls made before onCreate has looked up the view.
     */
    public void setTitleBackVisible( boolean visible) {
        if (homeUpLayout == null)return;
        homeUpLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Opens a chat by id. onResume uses it when the launching intent carries a charID extra.
     */
    public void showTalkCharacter(int charID) {
        Log.d("MainActivity", "changeTalk:" + charID);
        HelpCharacter helpCharacter=HelpCharacter.getCharacterByIDCustom(charID);
        onCharacterHandled(helpCharacter);
    }

    /**
     * The wait button on a chat opens the ad movie dialog for that character after the click
     * sound.
     */
    @Override
    public void onClickChatWait(HelpTalkCharacter  character) {
        playButtonSound();
        AdMovieDialog dialog = new AdMovieDialog(this);
        dialog.showForCharacter(character);

    }

    /**
     * The friend count is put into the format string title, for example a count of 4 fills the one
     * placeholder with "4".
     */
    @Override
    public void onSetFriendsCount(int count) {
        setToolbarTitle(String.format(getString(R.string.title_fragment_friend_list_format), count));
    }

    /**
     * Plays nothing when the ringer is silent or on vibrate, or when the user's sound setting is
     * off. A new player is created only when none exists, so a call made while another sound is
     * held is ignored; callers that need their sound heard call stopSound first. Volume follows
     * the ring stream: with the ring at 5 of a maximum of 7, both channels get 5/7, about 0.71,
     * while playback goes to the music stream. The completion listener releases the player so the
     * next call can create one.
     */
    public void playSound(int soundId) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                return;
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
        }
        if (!UserPrefs.isSound(prefs)) {
            return;
        }
        if (mediaPlayer == null) {

            // maxVolume is a float so the division below is not integer division, which would give
            // 0 for any level below the maximum.
            float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
            float currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_RING);

            // 割合を計算
            float volumePer = currentVolume / maxVolume;

            mediaPlayer = MediaPlayer.create(this, soundId);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setLooping(false);
            mediaPlayer.setVolume(volumePer, volumePer);
            mediaPlayer.start();
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    stopSound();
                }
            });
            isSoundPlaying = true;

        }
    }

    @Override
    public void onMessageSound(int id) {
        Log.i("MainActivity", "soundPlayWithSoundIdFromMessage");
        playSound(id);
    }

    /**
     * Reads the unread total from HelpTalkCharacter. A total of 0 hides the badge with INVISIBLE,
     * and any other value shows it as digits. Both receivers and onResume call it.
     */
    public void updateUnreadCount() {
        Log.i("MainActivity", "unReadcountUpdate");
        int unReadcount = HelpTalkCharacter.getUnreadCount();
        Log.i("MainActivity", "unReadcount = "+ unReadcount);

        if (unReadcount == 0) {
            unreadCountText.setVisibility(View.INVISIBLE);
            return;
        }


        unreadCountText.setVisibility(View.VISIBLE);
        unreadCountText.setText(String.valueOf(unReadcount));

    }

    /**
     * The new screen is kept in writingFragment so the header post action works on this instance;
     * onClickBulletinBoardWriting does the same for the writing button.
     */
    public void openWritingFragment() {
        writingFragment = new BbsWritingFragment();
        showFragment(writingFragment, "tag_fragment_bulletion_board_writing");
    }

    /**
     * Opens the profile editor with the stored name and sound setting. The sound choice is saved
     * before the button sound plays, so turning sound off silences that click. A non-null name
     * with no error is saved and announced with a local broadcast so other screens can pick it up.
     * Otherwise showDialog is posted with the error, and when both name and error are null,
     * showDialog receives null and shows the progress layout instead of a message.
     */
    @Override
    public void onClickProfileSettings() {
        EditProfileDialog dialog = new EditProfileDialog(this);

        dialog.showEditor(UserPrefs.getUserName(prefs), UserPrefs.isSound(prefs), new EditProfileDialog.NameSaveCallback() {
            @Override
            public void onResult(final String name, boolean soundEnabled, String error) {
                UserPrefs.setSound(prefs, soundEnabled);
                playButtonSound();

                if (error == null && name != null) {
                    UserPrefs.setUserName(prefs, name);
                    Intent intent =new Intent("jp.zenranor.neesuku_childdream.ACTION_UPDATE_USER_NAME");
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);

                    return;
                }
                // エラーが帰ってきた場合と、名前がnullの場合どちらかはこっちに来る
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showDialog(error);
                    }
                });
            }
        });
    }


    /**
     * Sets the board fragment's initialized flag when that fragment exists. Then it pops the
     * writing screen through onBackPressed, whose bulletin board branch shows the write button
     * again.
     */
    @Override
    public void onCompletePostMessage() {

        BbsFragment bbsFragment = (BbsFragment) getSupportFragmentManager()
                .findFragmentByTag("tag_fragment_bulletion_board");
        if (bbsFragment != null) {
            bbsFragment.initialized = true;
        }
        onBackPressed();
    }

    /**
     * Clears the whole back stack and opens the friend list tab, so back cannot reach the finished
     * chat.
     */
    @Override
    public void onEndOfTalk() {
        popFragmentStack();
        selectNaviTab(R.id.btn_navi_1);
    }

    /**
     * With more than one entry, pops the top and restores the toolbar for the entry that becomes
     * the top. With one entry or none it finishes the activity, so the root tab is never popped to
     * leave an empty container. The pop is queued, so the stack still holds every entry when
     * getBackStackEntryAt(index) runs, and index, the count minus two, is the entry that will be
     * on top. For example, with [chat room list, chat room] the count is 2, index 0 names the chat
     * room list, and the else branch reapplies it.
     */
    @Override
    public void onBackPressed() {
        Log.i("MainActivity", "onBackPressed");
        int index = getSupportFragmentManager().getBackStackEntryCount() - 2;
        if ( getSupportFragmentManager().getBackStackEntryCount() > 1 ) {
            getSupportFragmentManager().popBackStack();
            String tagAfter = getSupportFragmentManager().getBackStackEntryAt(index).getName();
            if( tagAfter != null ) {
                if (tagAfter.equals("tag_fragment_chat_room")) {
                    // The toolbar is made visible again here because showImageZoom hid it, and
                    // zoom is opened over the chat room.
                    toolbar.setVisibility(View.VISIBLE);
                    setTitleBackVisible(true);
                    homeUpText.setText(R.string.title_fragment_chat_room_list);
                    helpButton.setVisibility(View.VISIBLE);
                } else if (tagAfter.equals("tag_fragment_bulletion_board")) {
                    // Returning to the board keeps the banner hidden and the write button shown,
                    // the same as selectFragmentTag sets for that tag, without loading an ad.
                    homeUpText.setText("掲示板");
                    setTitleBackVisible(false);
                    adContainer.setVisibility(View.GONE);
                    postMessageText.setVisibility(View.GONE);
                    writeButton.setVisibility(View.VISIBLE);
                } else {
                    // Any other screen underneath is treated as a tab root. No chat is open, the
                    // footer comes back, and the tag of the bottom entry is applied again, which
                    // also reloads that tab's banner.
                    currentCharId = -1;
                    footerLayout.setVisibility(View.VISIBLE);
                    String fragmentId = getSupportFragmentManager().getBackStackEntryAt(0).getName();
                    if (fragmentId != null) {
                        selectFragmentTag(fragmentId);
                    }
                }
            }
        } else {
            finish();
        }
    }

    /**
     * The writing button opens a new writing screen; ids other than writing_button do nothing.
     */
    public void onClickBulletinBoardWriting(View v) {
        switch (v.getId()) {
            case R.id.writing_button:
                writingFragment = new BbsWritingFragment();
                showFragment(writingFragment, "tag_fragment_bulletion_board_writing");
                break;
        }
    }

    /**
     * Each header control plays the button sound first. The post text submits only when a writing
     * screen exists, is ready, holds text and is not already submitting, so taps made during a
     * submission are dropped.
     */
    public void onClickHeader(View v) {
        Log.i("MainActivity" , "onClickHeader");
        playButtonSound();

        switch (v.getId()) {
            case R.id.layout_home_up:
                onBackPressed();
                break;
            case R.id.image_help:
                new HelpDialog(this).showHelp();
                break;
            case R.id.toolbar_post_message:
                // filter input
                if (writingFragment == null || !writingFragment.isReady()) {
                    break;
                }
                else if (!writingFragment.hasText()) {
                    break;
                }
                if (writingFragment.isSubmitting()) break;

                // 入力終了
                writingFragment.submitMessage(UserPrefs.getUserName(prefs));
                break;
        }
        Log.i("MainActivity" , "onClickHeader--end--");
    }


    /**
     * The get-now hint button opens the ad movie dialog in talk mode, and its event plays the
     * click.
     */
    public void onClickHintButton(View v) {
        playButtonSound();

        switch (v.getId()) {
            case R.id.hint_get_now_button:
                AdMovieDialog dialog = new AdMovieDialog(this);
                dialog.showForTalk(new OnEventListener() {
                    @Override
                    public void onEvent() {
                        playButtonSound();
                    }
                });
                break;

        }
    }

    /**
     * Empties the back stack before showing the chosen tab, so each tab switch leaves the tab as
     * the only entry and back from a tab finishes the activity.
     */
    public void onClickNavi(View v) {
        popFragmentStack();
        selectNaviTab(v.getId());
        playButtonSound();
    }

    /**
     * Opens the store page and other links from the others screen, or runs share, profile settings
     * or a data refresh. Cases that set a uri continue to one ACTION_VIEW intent in the browsable
     * category; the action-only cases leave uri null and return early.
     */
    public void onClickOthers(View v) {
        playButtonSound();
        Uri uri = null;
        switch (v.getId()) {
            case R.id.review_button:
                final String appPackageName = getPackageName();
                // The market scheme opens the store app. When no activity handles it, the same
                // package page is opened over https instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri
                            .parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id="
                                    + appPackageName)));
                }
                break;
            case R.id.others_hot_to_button:
                uri = Uri.parse(getString(R.string.others_uri_how_to_play));
                break;
            case R.id.image_hisome_no_yuki:
                uri = Uri.parse(getString(R.string.others_uri_hisome_no_yuki));
                break;
            case R.id.image_osushi:
                uri = Uri.parse(getString(R.string.others_uri_osushi));
                break;
            case R.id.image_senri_no_kifu:
                uri = Uri.parse(getString(R.string.others_uri_senri_no_kifu));
                break;
            case R.id.image_angel_whisper:
                uri = Uri.parse(getString(R.string.others_uri_angel_whisper));
                break;
            case R.id.image_ningyou_no_kizuato:
                uri = Uri.parse(getString(R.string.others_uri_ningyou_no_kizuato));
                break;
            case R.id.image_ri:
                uri = Uri.parse(getString(R.string.others_uri_ri));
                break;
            case R.id.others_share_button:
                shareCharacter(null);
                break;
            case R.id.others_config_button:
                onClickProfileSettings();
                break;
            case R.id.line_stamp_button:
                uri = Uri.parse(getString(R.string.others_uri_line_stamp1));
                break;
            case R.id.others_data_reflesh_button:
                reloadData();
                break;
            default:
                break;
        }

        if (uri == null)return;

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * The view lookups must come before selectNaviTab, because selectFragmentTag uses the ad
     * container, title, help, write, post and back-area views. The answer overlay and toolbar
     * views are looked up after it, which works because selecting the first tab does not touch
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);

        adContainer = (FrameLayout) findViewById(R.id.ad_container);
        unreadCountText = (TextView) findViewById(R.id.text_unread_count);
        toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        helpButton = (ImageButton) findViewById(R.id.image_help);
        homeUpLayout = findViewById(R.id.layout_home_up);
        homeUpText = (TextView) findViewById(R.id.text_home_up);
        postMessageText = (TextView) findViewById(R.id.toolbar_post_message);
        naviButton1 = (ImageButton) findViewById(R.id.btn_navi_1);
        naviButton2 = (ImageButton) findViewById(R.id.btn_navi_2);
        naviButton3 = (ImageButton) findViewById(R.id.btn_navi_3);
        naviButton4 = (ImageButton) findViewById(R.id.btn_navi_4);
        naviButton5 = (ImageButton) findViewById(R.id.btn_navi_5);
        footerLayout =(FrameLayout) findViewById(R.id.layout_footer);
        progressLayout  =(FrameLayout) findViewById(R.id.layout_progress);
        writeButton = (ImageButton)  findViewById(R.id.bbs_write_button);
        writeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick (View view) {
                playButtonSound();
                openWritingFragment();
            }
        });

        // Opens the chat room list tab at start; its selectFragmentTag already loads the chat room
        // list banner.
        selectNaviTab(R.id.btn_navi_2);

        answerResultView = findViewById(R.id.layout_answer_result);
        answerResultBaseView = findViewById(R.id.layout_answer_result_base);
        answerPhoneImage = (ImageView) findViewById(R.id.image_answer_result_phone);
        answerCircleImage = (ImageView) findViewById(R.id.image_answer_result_circle);
        answerLineImage = (ImageView) findViewById(R.id.image_answer_result_vartivcal_line);
        answerStoneLayout = findViewById(R.id.layout_answer_result_stone);
        answerStoneImage = (ImageView) findViewById(R.id.image_answer_result_stone);
        answerTextImage = (ImageView) findViewById(R.id.image_answer_result_text);
        answerResultBackLayout =(ConstraintLayout ) findViewById(R.id.layout_answer_result_back);

        toolbar = (Toolbar) findViewById(R.id.toolbar_top);

        homeUpLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                playButtonSound();
                onBackPressed();
            }
        });
        // dataPrefs and prefs both come from the default shared preferences, so the per-set dates
        // and the user settings share one preference file.
        dataPrefs = PreferenceManager.getDefaultSharedPreferences(this);
        currentCharId =  -1;

        //動画広告の準備
        initVideoAd();
        // Loads the chat room list banner a second time. loadAd pauses and removes the banner
        // created during selectNaviTab before it adds this one.
        loadAd("YOUR_ADG_LOCATION_ID_CHAT_ROOM_LIST");
        // Paired with the unregister in onDestroy, so badge updates arrive for the whole life of
        // the activity and not only while it is resumed.
        LocalBroadcastManager.getInstance(this).registerReceiver(unreadReceiver,
                new IntentFilter("jp.zenranor.neesuku_childdream.ACTION_UPDATE_UNREAD_COUNT"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(unreadReceiver);
        super.onDestroy();
    }

    /**
     * The toolbar home item goes through the same back handling as the hardware back button.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }

        onBackPressed();
        return true;
    }

    /**
     * Pauses only the current banner; earlier banners were paused when loadAd replaced them.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(adView != null){
            adView.pause();
        }
    }

    /**
     * Replaces any previous notification receiver, refreshes talk data and the badge, and restarts
     * the banner if its area is visible. A charID extra in the launching intent opens that chat.
     * The extra is removed so a later resume with the same intent does not open the chat again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Log.i("intentAction" , "action = "+ getIntent().getAction());
        Log.v("MainActivity", "onResume");
        if(mReceiver != null){
            Log.i(getClass().getName(), "mReceiverを空に");
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        mReceiver = new NotificationReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(10);
        filter.addAction(AlarmHandler.ACTION_NOTIFICATION);
        // From Android 13, a flag can state whether the receiver is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }

        updateTalkData();
        updateUnreadCount();
        // The banner is restarted only when its area is shown, because the bulletin board screens
        // hide it.
        if(adContainer.getVisibility() == View.VISIBLE){
            if(adView != null){
                adView.start();
            }
        }

        int charID = getIntent().getIntExtra("charID", -1);
        if (charID != -1){
            Log.i("intent charID", "" + charID);
            getIntent().removeExtra("charID");
            showTalkCharacter(charID);
        }else {
            Log.i("intent charID" , "何もない");
            Log.i("intentAction" , "action = "+ getIntent().getAction());
        }
    }

    /**
     * Unregisters before super.onStop, so notification broadcasts that arrive while the activity
     * is stopped are not handled here.
     */
    @Override
    protected void onStop() {
        if(mReceiver != null){
            Log.v(getClass().getName(), "レシーバー削除");
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }
        super.onStop();
    }

    /**
     * The friend-list, hint and wait-flag callbacks below only play the click sound.
     */
    @Override
    public void onFriendListButtonTap() {
        playButtonSound();
    }

    @Override
    public void onButtonSound() {
        playButtonSound();
    }

    @Override
    public void onWaitFlagSubmit() {
        playButtonSound();
    }

    @Override
    public void onCloseRequested() {
        Log.v(getClass().getName(), "imageZoomClose--Start--");
        removeImageZoom();
        Log.v(getClass().getName(), "imageZoomClose---End---");
    }
    /**
     * Closes the zoom by sending it through onBackPressed, which pops its back-stack entry as for
     * any other screen.
     */
    public void removeImageZoom() {
        Log.v(getClass().getName(), "imageZoomFragmentRemove--Start--");
        onBackPressed();
        Log.v(getClass().getName(), "imageZoomFragmentRemove--Start--");
    }

    /**
     * Stops the player only when it is marked playing, then resets and releases it and clears the
     * field so playSound can create a new one. The completion listener also runs it, and
     * isSoundPlaying is cleared even when no player exists.
     */
    public void stopSound() {
        if (mediaPlayer != null) {
            if (isSoundPlaying) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        isSoundPlaying = false;
    }



    /**
     * The chat screen is reloaded only when it is present and its getView() is not null.
     */
    public void refreshMessageFragment() {
        Log.v(getClass().getName(), "messageFragmentUpDateData --Start--");
        ChatRoomFragment fragment = (ChatRoomFragment) getSupportFragmentManager().findFragmentByTag("tag_fragment_chat_room");
        if (fragment != null && fragment.getView() != null) {
            fragment.refreshData();
        }
        Log.v(getClass().getName(), "messageFragmentUpDateData --End--");
    }
    /**
     * Sets appearance times, then updates the talk characters, and only then reads the unread
     * total passed to AlarmHandler, so the total reflects that update.
     */
    public void updateTalkData() {
        Log.i("MainActivity", "talkUpdate");
        // talkアップデート
        HelpCharacter.setAppearTime();
        HelpTalkCharacter.updateTalkCharacter();
        //　未読情報の更新
        AlarmHandler.updateUnreadCount(this, HelpTalkCharacter.getUnreadCount());
    }


    /**
     * Stops any sound in progress, so a button click always cuts off a result or message sound. A
     * sound id that cannot be resolved is swallowed, and the click stays silent.
     */
    public void playButtonSound( ) {
        try {
            int soundId = AppUtils.loadSoundResourceId("button", this);

            if (isSoundPlaying){
                stopSound();
            }
            playSound(soundId);

        } catch (Exception e) {
        }
    }
}
