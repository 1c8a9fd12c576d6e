/*
 * Shows one character's chat room: the stored message history, a panel of up to three answers, and
 * a level gauge. Taps on an answer are recorded and update the character's flags, level, endings
 * and read marks. onAttach takes six listener interfaces from the host, onCreate opens preferences
 * and a Realm instance, and onCreateView maps the views, builds the history adapter and draws the
 * background, gauge and any ending dialog. onResume and every applied answer call refreshData.
 * refreshData reloads character state, picks which of the answer, clock or wait buttons to show,
 * marks messages read, and applies "[##next]" answers on its own. The answerLocked and
 * answersHidden flags are shared by these paths to ignore repeated taps and to track the panel's
 * state, and the Realm instance and read timer live until onDestroy and onDetach.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.Scene;
import android.support.transition.Transition;
import android.support.transition.TransitionManager;
import android.support.transition.ChangeBounds;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import io.realm.Realm;
import io.realm.RealmResults;
import jp.zenranor.neesuku_childdream.Constants;
import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.MainActivity;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.AlarmHandler;
import jp.zenranor.neesuku_childdream.level.AppUtils;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpHistory;
import jp.zenranor.neesuku_childdream.model.HelpMessage;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.TalkEnding;
import jp.zenranor.neesuku_childdream.model.TalkFlag;
import jp.zenranor.neesuku_childdream.model.User;

/**
 * A chat room fragment for talking with a character.
 */
public class ChatRoomFragment extends Fragment {
    /**
     * Milliseconds between a non-ending answer and the read mark; 10*1000 gives ten seconds. It is
     * public, so the host can change it before an answer is chosen.
     */
    public int readDelayMillis = 10*1000;//既読表示までの時間
    /**
     * Host listeners are assigned in onAttach and set to null in onDetach, so outside that window
     * they are null.
     */
    private OnCharacterSelectedListener characterClickListener;
    private OnSelectAnswerListener answerListener;
    private OnEndOfTalkListener endOfTalkListener;
    private OnClickChatWaitListener chatWaitListener;
    private OnWaitFlagDialogListener waitFlagListener;
    /**
     * Read-mark timer. Each non-ending answer cancels the previous one before scheduling a new
     * one, and onDetach cancels it. Its task runs on the timer's own thread, which is why
     * markTalkRead posts its work to the UI thread.
     */
    Timer talkTimer;

    /**
     * Loaded from the "arg_character_id" argument. When the lookup returns null, onCreateView
     * returns the bare layout and leaves every view field unset.
     */
    private HelpTalkCharacter talkCharacter;
    /**
     * Set to true by the first answer tap and back to false only in refreshTalkView, so further
     * taps are ignored until the panel is rebuilt.
     */
    private boolean answerLocked = false;
    private SharedPreferences prefs;
    private Realm realm;

    private MessageSoundListener messageSoundListener;


    private TextView levelText;
    private TextView levelShadowText;
    private TextView percentText;
    private ImageView gaugeImage;

    private ConstraintLayout mobileLayout;
    /**
     * Result of LevelUtils.levelOf for the current favorite point: first is the level, second is
     * the percent within that level as a float.
     */
    private Pair<Integer, Float> levelProgress;

    private View answerLayout;
    private TextView answer1Text;
    private TextView answer2Text;
    private TextView answer3Text;

    private RecyclerView messageList;
    private ImageButton selectWaitButton; // ノータップフラグ待ち
    private ImageButton selectClockButton; // クロック
    private ImageButton selectAnswerButton; // 回答選択
    private ChatMessageAdapter adapter;

    /**
     * True while the answer panel is hidden or being hidden. setAnswerLayoutVisible reads it to
     * skip repeated hides and writes it as soon as an animation starts, and playAnswerAnimation
     * reads it when each item animation ends.
     */
    private boolean answersHidden;
    private ImageView backgroundImage;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; the
     * character id travels in the arguments instead.
     */
    public ChatRoomFragment() {
    }

    /**
     * Stores the id under "arg_character_id", the key that onCreateView and onResume read back.
     */
    public static ChatRoomFragment newInstance(int charId) {
        ChatRoomFragment chatRoomFragment = new ChatRoomFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("arg_character_id", charId);
        chatRoomFragment.setArguments(bundle);
        return chatRoomFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated before the character check, so a view is returned even when no character is
        // found.
        View view = inflater.inflate(R.layout.fragment_chat_room, container, false);
        if (this.getArguments() != null) {
            talkCharacter = HelpTalkCharacter.getTalkCharacterByID(this.getArguments().getInt("arg_character_id"));
        }
        // This return leaves the adapter null. refreshData checks for that, so later lifecycle
        // calls do nothing on this view.
        if (talkCharacter == null) {
            Log.w("ChatRoomFragment", "Not found character data.");
            return view;
        }

        // マッピング
        levelText = (TextView) view.findViewById(R.id.text_level);
        levelShadowText = (TextView) view.findViewById(R.id.text_level_shadow);
        percentText = (TextView) view.findViewById(R.id.text_percent);
        gaugeImage = (ImageView) view.findViewById(R.id.chat_room_mobile_progress);
        mobileLayout = (ConstraintLayout) view.findViewById(R.id.layout_mobile_display);

        answerLayout = view.findViewById(R.id.layout_answer);
        answer1Text = (TextView) view.findViewById(R.id.text_answer_1);
        answer2Text = (TextView) view.findViewById(R.id.text_answer_2);
        answer3Text = (TextView) view.findViewById(R.id.text_answer_3);
        // Starts the panel state from the layout's own visibility, so if the layout starts hidden,
        // the first tap on the answer button shows the panel.
        answersHidden = answerLayout.getVisibility() != View.VISIBLE;

        // メッセージリスト
        initAdapter();
        Log.i("ChatRoomFragment", "adapter count = " + adapter.getItemCount());
        messageList = (RecyclerView) view.findViewById(R.id.chat_room_message);
        messageList.setAdapter(adapter);

        // 会話状態に応じて回答、タイマー、ZZZを切替
        selectWaitButton = (ImageButton) view.findViewById(R.id.chat_select_wait_button);
        selectWaitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWaitFlagTap();
            }
        });

        selectClockButton = (ImageButton) view.findViewById(R.id.chat_select_clock_button);
        selectClockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock button only hands the character to the host; no local state changes
                // here.
                chatWaitListener.onClickChatWait(talkCharacter);
            }
        });
        selectAnswerButton = (ImageButton) view.findViewById(R.id.chat_select_answer_button);
        selectAnswerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap rebuilds the answers and toggles the panel between shown and hidden.
                refreshTalkView();
            }
        });

        backgroundImage = (ImageView) view.findViewById(R.id.image_chat_bg);
        // Runs last because it needs backgroundImage and the level views mapped above.
        setupTalkView(view);

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnCharacterSelectedListener) {
            characterClickListener = (OnCharacterSelectedListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnClickCharacterListener");
        }

        if (context instanceof OnSelectAnswerListener) {
            answerListener = (OnSelectAnswerListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnSelectAnswerListener");
        }

        if (context instanceof OnClickChatWaitListener) {
            chatWaitListener = (OnClickChatWaitListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnClickChatWaitListener");
        }

        if (context instanceof OnEndOfTalkListener) {
            endOfTalkListener = (OnEndOfTalkListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnEndOfTalkListener");
        }

        if (context instanceof MessageSoundListener) {
            messageSoundListener = (MessageSoundListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement MessageSoundListener");
        }

        if (context instanceof OnWaitFlagDialogListener) {
            waitFlagListener = (OnWaitFlagDialogListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnWaitFlagDialogListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        realm = Realm.getDefaultInstance();
    }


    /**
     * フラグ待ちボタン
     */
    public void onWaitFlagTap() {
        // The dialog gets its own listener that forwards a submit to the host. The null check
        // covers a submit that arrives after onDetach has cleared waitFlagListener.
        Log.i("Chat", "waitFlagButtonTap ");
        (new WaitFlagDialog(getActivity())).showDialog(
                new OnWaitFlagDialogListener() {
                    @Override
                    public void onWaitFlagSubmit() {
                        if (waitFlagListener != null) {
                            waitFlagListener.onWaitFlagSubmit();
                        }
                    }
                });
    }


    /**
     * メッセージリスト末尾まで自動スクロール
     */
    public void scrollToBottom() {
        Log.i("Chat", "listViewScrollDown count  " + adapter.getItemCount());
        // The scroll is posted to the list's queue so it runs after pending layout. The item count
        // is read inside run, so rows added before then are included.
        messageList.post(new Runnable() {
            // Select the last row so it will scroll into view...
            @Override
            public void run() {
                messageList.scrollToPosition(adapter.getItemCount() - 1);
            }
        });
    }


    /**
     * 文章返答状態にする
     */
    private void refreshTalkView() {
        // Unlocks the answers first, so this call is what makes the texts tappable again after a
        // previous choice.
        answerLocked = false;
        // With no last message or character ID, the panel is hidden and the host is told with
        // onSelectAnswer(null, null).
        if (talkCharacter.getLastMessageID() == null || talkCharacter.getCharID() == null) {
            setAnswerLayoutVisible(getContext(), false);
            answerListener.onSelectAnswer(null, null);
            return;
        }

        // Loads the character's last message, whose three answers fill the texts below.
        HelpMessage message = HelpMessage.getMessageByID(talkCharacter.getLastMessageID(), talkCharacter.getCharID());
        Log.e("ChatRoomFragment", "[ANSWER]" + message.getAnswer1() + "(" + message.getAnswer1Flag() + ")");
        // A null answer is both hidden and disabled. Disabled texts are skipped by
        // playAnswerAnimation, so they stay hidden when the panel animates in. An answer present
        // in this message is enabled again, and that animation makes it visible again.
        if (message.getAnswer1() != null) {
            answer1Text.setText(message.getAnswer1());
            answer1Text.setEnabled(true);
        } else {
            answer1Text.setVisibility(View.GONE);
            answer1Text.setEnabled(false);
        }
        if (message.getAnswer2() != null) {
            answer2Text.setText(message.getAnswer2());
            answer2Text.setEnabled(true);
        } else {
            answer2Text.setVisibility(View.GONE);
            answer2Text.setEnabled(false);
        }
        if (message.getAnswer3() != null) {
            answer3Text.setText(message.getAnswer3());
            answer3Text.setEnabled(true);
        } else {
            answer3Text.setVisibility(View.GONE);
            answer3Text.setEnabled(false);
        }
        // Listeners are bound to this message, so a tap applies its answer to the message shown
        // now.
        bindAnswerClicks(message);
        // answersHidden is passed as the wanted visibility: a hidden panel (true) is shown, and a
        // shown panel (false) is hidden.
        setAnswerLayoutVisible(getContext(), answersHidden);
    }

    /**
     * レベルゲージとかLv更新
     */
    private void updateLevelGauge() {
        // Reads levelProgress without recalculating it, so the caller must set it first. A float
        // percent such as 57.9 is cut to 57 by intValue.
        int level = levelProgress.first;
        int percent = levelProgress.second.intValue();
        levelText.setText(String.valueOf(level));
        levelShadowText.setText(String.valueOf(level));
        percentText.setText(String.format("%s%%", percent));

        // Example: 40 percent gives (95 - 38) / 100 = 0.57 as the guideline fraction.
        float progressGuide = calcProgressGuide(percent);
        ConstraintSet set = new ConstraintSet();
        set.clone(mobileLayout);
        set.setGuidelinePercent(R.id.guideline_phone_progress, progressGuide);
        // The delayed transition must start before applyTo so that the guideline move is animated.
        TransitionManager.beginDelayedTransition(mobileLayout);
        set.applyTo(mobileLayout);

        // ゲージ画像更新
        int progressRes = R.drawable.gauge_lv10;
        switch (level) {
            case 1:
                progressRes = R.drawable.gauge_lv01;
                break;
            case 2:
                progressRes = R.drawable.gauge_lv02;
                break;
            case 3:
                progressRes = R.drawable.gauge_lv03;
                break;
            case 4:
                progressRes = R.drawable.gauge_lv04;
                break;
            case 5:
                progressRes = R.drawable.gauge_lv05;
                break;
            case 6:
                progressRes = R.drawable.gauge_lv06;
                break;
            case 7:
                progressRes = R.drawable.gauge_lv07;
                break;
            case 8:
                progressRes = R.drawable.gauge_lv08;
                break;
            case 9:
                progressRes = R.drawable.gauge_lv09;
                break;
        }
        gaugeImage.setImageResource(progressRes);
    }


    /**
     * 既読を表示する（UIスレッドで実行）
     */
    public void markTalkRead() {
        // Usually called from the read timer's thread. The adapter change is posted with
        // runOnUiThread because views may only be changed on the UI thread. Clearing
        // showLastUnread and notifying the whole data set redraws every row.
        Log.v(this.getClass().getName(), "updateRead-start-");

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.v("既読", "既読を表示");
                adapter.showLastUnread = false;
                adapter.notifyDataSetChanged();
            }
        });

        Log.v(this.getClass().getName(), "updateRead--end--");
    }


    /**
     * エンディング進行時にダイアログ
     */
    private void showEndingDialog() {
        // Does nothing without an ending id or a stored ending. A happy ending opens
        // TalkEndingDialog, whose friend-list button ends the talk through the host. Any other
        // ending opens BadEndDialog, whose retry rewinds the character.
        if (talkCharacter.getEndingID() == null) {
            return;
        }

        HelpEnding ending = HelpEnding.getEndingByID(realm, talkCharacter.getEndingID(), talkCharacter.getCharID());
        if (ending != null) {
            if (ending.getHappyFlag()) {
                new TalkEndingDialog(getActivity()).showEnding(talkCharacter, ending, new TalkEndingDialog.TalkEndingListener() {
                    @Override
                    public void onFriendListClick() {
                        endOfTalkListener.onEndOfTalk();
                    }

                    @Override
                    public void onCloseClick(boolean listReload) {

                    }
                });
            } else {
                new BadEndDialog(getActivity()).showEnding(talkCharacter, ending, new BadEndDialog.CloseListener() {
                            @Override
                            public void onClose() {
                            }
                        },
                        new BadEndDialog.RetryListener() {
                            @Override
                            public void onRetry() {
                                // retryReturn moves the character back to the ending's return
                                // message, and refreshData then redraws the buttons and list for
                                // that state.
                                talkCharacter.retryReturn(ending.getReturnMessageID());
                                refreshData();
                            }
                        });
            }
        }
    }


    /**
     * エンディング到達時に音再生
     */
    private void playEndingSound() {
        // Skipped when sound is off in preferences, when there is no ending id, or when no ending
        // is found.
        if (!UserPrefs.isSound(prefs))
            return;

        if (talkCharacter.getEndingID() == null) {
            return;
        }
        HelpEnding ending = HelpEnding.getEndingByID(realm, talkCharacter.getEndingID(), talkCharacter.getCharID());
        if (ending != null) {
            boolean isHappyEnding = ending.getHappyFlag();
            int soundId = 0;
            try {
                // A happy ending loads the "cp05" resource and any other ending loads "tw005". If
                // loading throws IOException, soundId stays 0 and is still passed on to the host.
                soundId = isHappyEnding ? AppUtils.loadSoundResourceId("cp05", getActivity()) : AppUtils.loadSoundResourceId("tw005", getActivity());
            } catch (IOException e) {
                e.printStackTrace();
            }
            playMessageSound(soundId);
        }
    }

    /**
     * トークの画面を表示
     *
     * @param view
     */
    private void setupTalkView(View view) {
        // Called once from onCreateView, after the views are mapped. Character background bytes go
        // through Glide with a center crop, and a character without bytes gets the sample
        // background drawable.
        byte[] bgBytes = talkCharacter.getCharacter().dataTalkBackground();
        if (bgBytes != null) {
            try {
                GlideHelper.with(getContext())
                        .load(bgBytes)
                        .centerCrop()
                        .into(backgroundImage);
            } catch (NullPointerException e) {
                // When Glide throws a NullPointerException, the background view is hidden.
                backgroundImage.setVisibility(View.GONE);
            }
        } else {
            backgroundImage.setImageResource(R.drawable.talk_background_sample);
        }
        // First assignment of levelProgress. updateLevelGauge, selectAnswer and applyAnswer all
        // read it, so this must run before any answer is handled.
        levelProgress = LevelUtils.levelOf(talkCharacter.getFavoritePoint());
        updateLevelGauge();

        // The message-list description preference is set only when UserPrefs.isInitialApp reports
        // false.
        if (!UserPrefs.isInitialApp(prefs)) {
            UserPrefs.setMessageListDescription(prefs);
        }


        markCharacterAppeared();
        // Runs on every view creation, so a character already at an ending shows its dialog each
        // time the room is opened.
        showEndingDialog();
    }

    /**
     * このキャラのIDを保存済みリストに追加する
     */
    private void markCharacterAppeared() {
        // The id is stored at most once. A character already in the list returns early, so the
        // host's onCharacterSelected fires only on the character's first entry.
        ArrayList<Integer> idList = UserPrefs.getInitialProfileIds(prefs);
        int appearId = talkCharacter.getCharID();
        if (idList.contains(appearId)) {
            return;
        }
        idList.add(appearId);
        UserPrefs.setInitialProfileIds(prefs, idList);
        if (characterClickListener != null) {
            characterClickListener.onCharacterSelected(talkCharacter);
        }
    }

    /**
     * 回答によってトーク画面更新
     *
     * @param message
     */
    private void selectAnswer(HelpMessage message, Constants.Stage stage) {
        // Answer flow for a tap. The chosen answer is read from the message, the stage and the
        // current favorite point, added to history, and its flag is set. Then either the ending
        // path or the normal path runs. A non-ending answer starts the read timer, and the ending
        // dialog, ending sound and refreshData run last.
        Log.i("ChatRoomFragment", "selectedAnswer");
        HelpMessage.AnswerInfo answer = message.getAnswerInfoWithChangeFlagAndPoint(message, stage, talkCharacter.getFavoritePoint());
        // Only this tap path adds a history entry; applyAnswer does not.
        HelpHistory.addAnswer(talkCharacter.getCharID(), answer.getAnswer());

        //フラグの更新
        String answerFlag = null;
        switch (stage) {
            case One:
                answerFlag = message.getAnswer1Flag();
                break;
            case Two:
                answerFlag = message.getAnswer2Flag();
                break;
            case Three:
                answerFlag = message.getAnswer3Flag();
                break;
        }
        // When the chosen answer carries a flag, that flag is stored as true for this character
        // and HelpTalkCharacter.flagCheckAndUpdate runs after it.
        if (answerFlag != null) {
            TalkFlag.flagAddOrUpdate(talkCharacter.getCharID(), answerFlag, true);
            HelpTalkCharacter.flagCheckAndUpdate();
        }


        // The percent from before the answer is saved here. animateLevelProgress recalculates
        // levelProgress and animates the label up from this value.
        int presentPercent = levelProgress.second.intValue();
        boolean isEnding = message.getEndingFlag() != null && message.getEndingFlag();
        // The ending path redraws the gauge without animation and does not call answerListener.
        // The normal path animates the gauge and notifies the host.
        if (isEnding) {
            talkCharacter.updateEndingStatus(answer.getNext(), answer.getPoint());

            // すべての清算フラグが立っているキャラが登場
            HelpTalkCharacter.createAppearCharacterClear();

            // エンディング到着カウント
            UserPrefs.incrementCountClear(prefs);

            levelProgress = LevelUtils.levelOf(talkCharacter.getFavoritePoint());
            updateLevelGauge();

            // エンディングデータ登録
            TalkEnding.appearEndingAdd(talkCharacter.getCharID(), answer.getNext());
        } else {
            //既読表示非表示切替
            adapter.showLastUnread = true;
            // The last argument is 0 here and 1 in applyAnswer. It is the only difference between
            // the tap and automatic paths for this call.
            talkCharacter.updateAnswerStatus(answer.getNext(), answer.getPoint(), answer.getAnswer(), answer.getInterval(), 0);
            animateLevelProgress(presentPercent);
            answerListener.onSelectAnswer(message, answer);
        }
        // Set for both paths, so the unread mark also shows after an ending answer. Only a
        // non-ending answer starts the timer that clears it.
        adapter.showLastUnread = true;

        if (message.getEndingFlag() == null || !message.getEndingFlag()) {
            Log.i("ChatRoomFragment", "既読タイマー起動");
            if (talkTimer != null) {
                talkTimer.cancel();
            }

            //既読処理
            talkTimer = new Timer();
            // Example: with readDelayMillis at 10000, markTalkRead runs once, ten seconds after
            // the answer, unless another answer or onDetach cancels the timer first.
            talkTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    markTalkRead();
                }
            }, readDelayMillis);
        }

        // These run after all state is written, so the dialog and sound see an ending id that was
        // just stored, and refreshData redraws from the new state.
        showEndingDialog();
        playEndingSound();
        refreshData();
    }

    /**
     * 回答連打防止
     *
     * @param message
     */
    private void bindAnswerClicks(HelpMessage message) {
        // The three listeners differ only in the stage passed. The first tap locks all three,
        // hides the panel and applies the answer. Each call to refreshTalkView replaces these
        // listeners.
        answer1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!answerLocked) {
                    answerLocked = true;
                    setAnswerLayoutVisible(view.getContext(), false);
                    selectAnswer(message, Constants.Stage.One);
                }
            }
        });

        answer2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!answerLocked) {
                    answerLocked = true;
                    setAnswerLayoutVisible(view.getContext(), false);
                    selectAnswer(message, Constants.Stage.Two);
                }
            }
        });

        answer3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!answerLocked) {
                    answerLocked = true;
                    setAnswerLayoutVisible(view.getContext(), false);
                    selectAnswer(message, Constants.Stage.Three);
                }
            }
        });
    }


    /**
     * アンサーアニメーション
     *
     * @param context
     * @param visible
     */
    private void setAnswerLayoutVisible(Context context, final boolean visible) {
        // A request to hide an already hidden panel is ignored, while a request to show always
        // runs. When showing, the answer items animate only after the panel animation ends. When
        // hiding, they animate at once, alongside the panel.
        if (answersHidden && !visible) {
            return;
        }

        Animation layoutAnim;
        final Animation item1Anim;
        final Animation item2Anim;
        final Animation item3Anim;
        if (visible) {
            layoutAnim = AnimationUtils.loadAnimation(context, R.anim.answer_layout_in);
            item1Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_in1);
            item2Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_in2);
            item3Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_in3);
        } else {
            layoutAnim = AnimationUtils.loadAnimation(context, R.anim.answer_layout_out);
            item1Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_out1);
            item2Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_out2);
            item3Anim = AnimationUtils.loadAnimation(context, R.anim.answer_item_out3);
        }

        layoutAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The panel is made visible at the start of both in and out animations so the
                // animation can be seen. The end handler then sets the final state.
                answerLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                answerLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                if (visible) {
                    playAnswerAnimation(answer1Text, item1Anim);
                    playAnswerAnimation(answer2Text, item2Anim);
                    playAnswerAnimation(answer3Text, item3Anim);
                }
                // Scrolls the list to its end once the panel has settled, whether it was shown or
                // hidden.
                scrollToBottom();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        answerLayout.startAnimation(layoutAnim);
        // answersHidden is updated right after the animation starts, not when it ends. This way
        // the item end handlers in playAnswerAnimation see the new state.
        selectAnswerButton.setSelected(visible);
        answersHidden = !visible;

        if (!visible) {
            playAnswerAnimation(answer1Text, item1Anim);
            playAnswerAnimation(answer2Text, item2Anim);
            playAnswerAnimation(answer3Text, item3Anim);
        }
    }

    /**
     * アニメ
     *
     * @param target
     * @param animation
     */
    private void playAnswerAnimation(final View target, Animation animation) {
        // Skips disabled texts, so answers missing from the current message stay hidden.
        if (!target.isEnabled()) {
            return;
        }

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility at the end follows answersHidden as it is when the animation
                // finishes, not as it was when it started.
                target.setVisibility(answersHidden ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        target.setVisibility(View.VISIBLE);
        target.startAnimation(animation);
    }


    /**
     * Maps a percent from 0 to 100 onto a guideline fraction from 0.95 down to 0. For example, 0
     * gives 0.95, 50 gives 0.475 and 100 gives 0.
     */
    private float calcProgressGuide(int percent) {
        return (95f - percent * 0.95f) / 100f;
    }

    /**
     * Lvアニメ
     *
     * @param presentPercent
     */
    private void animateLevelProgress(final int presentPercent) {
        // Recalculates the level from the new favorite point. The level text changes at once,
        // while the percent label is driven by the transition's interpolator from presentPercent
        // to the new value.
        levelProgress = LevelUtils.levelOf(talkCharacter.getFavoritePoint());
        final int level = levelProgress.first;
        final int percent = levelProgress.second.intValue();

        levelText.setText(String.valueOf(level));
        levelShadowText.setText(String.valueOf(level));

        final ConstraintSet set = new ConstraintSet();
        set.clone(mobileLayout);
        set.setGuidelinePercent(R.id.guideline_phone_progress, calcProgressGuide(percent));

        ChangeBounds boundsTransition = new ChangeBounds();
        // The interpolator returns 0 for every input and is used to update the label. Example:
        // from 20 to 60 with v at 0.5 gives 20 + 0.5 * 40 = 40, so the label shows "40%". If the
        // level went up, the new percent can be lower and the label counts down.
        boundsTransition.setInterpolator(new TimeInterpolator() {
            @Override
            public float getInterpolation(float v) {
                final float value = percent - presentPercent;
                final float presentValue = v * value + presentPercent;
                final int percentInt = Float.valueOf(presentValue).intValue();
                Log.e("ChatRoomFragment", "getInterpolation:" + v + "=>" + percentInt);
                percentText.setText(String.format("%s%%", percentInt));
                return 0;
            }
        });
        boundsTransition.addListener(new Transition.TransitionListener() {
            @Override
            public void onTransitionStart(Transition transition) {
                // The gauge image switches to the new level's drawable as soon as the transition
                // starts.
                updateGaugeImage(level);
            }

            @Override
            public void onTransitionEnd(Transition transition) {

            }

            @Override
            public void onTransitionCancel(Transition transition) {

            }

            @Override
            public void onTransitionPause(Transition transition) {

            }

            @Override
            public void onTransitionResume(Transition transition) {
            }
        });

        // The transition is started before the constraint set is applied, so the guideline change
        // is the layout change it animates.
        TransitionManager.go(new Scene(mobileLayout), boundsTransition);
        set.applyTo(mobileLayout);
    }

    /**
     * ゲージの画像を指定したレベルに対応したものに変更する
     *
     * @param level
     */
    private void updateGaugeImage(int level) {
        // Same mapping as in updateLevelGauge: levels 1 to 9 get their own drawable and any other
        // level keeps gauge_lv10.
        int progressRes = R.drawable.gauge_lv10;
        switch (level) {
            case 1:
                progressRes = R.drawable.gauge_lv01;
                break;
            case 2:
                progressRes = R.drawable.gauge_lv02;
                break;
            case 3:
                progressRes = R.drawable.gauge_lv03;
                break;
            case 4:
                progressRes = R.drawable.gauge_lv04;
                break;
            case 5:
                progressRes = R.drawable.gauge_lv05;
                break;
            case 6:
                progressRes = R.drawable.gauge_lv06;
                break;
            case 7:
                progressRes = R.drawable.gauge_lv07;
                break;
            case 8:
                progressRes = R.drawable.gauge_lv08;
                break;
            case 9:
                progressRes = R.drawable.gauge_lv09;
                break;
        }
        gaugeImage.setImageResource(progressRes);
    }


    private void executeSpecialTag() {
        // When the last message's first answer is exactly "[##next]", that answer is applied
        // without showing the panel. applyAnswer ends in refreshData, which calls this method
        // again, so a chain of such messages is applied one after another until a message lacks
        // the tag.
        Log.i("ChatRoomFragment", "executeSpecialTagFromLastMessage");
        if (talkCharacter.getLastMessageID() != null) {
            Log.i("ChatRoomFragment", "LastMessageID " + talkCharacter.getLastMessageID());
            HelpMessage message = HelpMessage.getMessageByID(talkCharacter.getLastMessageID(), talkCharacter.getCharID());

            if (message != null) {
                if ("[##next]".equals(message.getAnswer1())) {
                    Log.i("ChatRoomFragment", "next\u767a\u898b ");
                    applyAnswer(message, Constants.Stage.One);
                }
            }
        }
        Log.i("ChatRoomFragment", "executeSpecialTagFromLastMessage--end--");
    }

    /**
     * 回答ボタンを使わずに回答を反映してトーク画面更新
     *
     * @param message
     */
    private void applyAnswer(HelpMessage message, Constants.Stage stage) {
        // Automatic form of selectAnswer. It adds no history entry, sets no unread mark, starts no
        // read timer, plays no gauge animation and does not call answerListener.
        HelpMessage.AnswerInfo answer = message.getAnswerInfoWithChangeFlagAndPoint(message, stage, talkCharacter.getFavoritePoint());

        //フラグの更新
        String answerFlag = null;
        switch (stage) {
            case One:
                answerFlag = message.getAnswer1Flag();
                break;
            case Two:
                answerFlag = message.getAnswer2Flag();
                break;
            case Three:
                answerFlag = message.getAnswer3Flag();
                break;
        }
        if (answerFlag != null) {
            TalkFlag.flagAddOrUpdate(talkCharacter.getCharID(), answerFlag, true);
            HelpTalkCharacter.flagCheckAndUpdate();
        }

        levelProgress.second.intValue();
        boolean isEnding = message.getEndingFlag() != null && message.getEndingFlag();
        if (isEnding) {
            talkCharacter.updateEndingStatus(answer.getNext(), answer.getPoint());

            // すべての清算フラグが立っているキャラが登場
            HelpTalkCharacter.createAppearCharacterClear();

            // エンディング到着カウント
            UserPrefs.incrementCountClear(prefs);

            levelProgress = LevelUtils.levelOf(talkCharacter.getFavoritePoint());
            updateLevelGauge();

            // エンディングデータ登録
            TalkEnding.appearEndingAdd(talkCharacter.getCharID(), answer.getNext());
        } else {
            talkCharacter.updateAnswerStatus(answer.getNext(), answer.getPoint(), answer.getAnswer(), answer.getInterval(), 1);
        }
        // Scrolls at once instead of posting the scroll as scrollToBottom does.
        messageList.scrollToPosition(adapter.getItemCount() - 1);

        showEndingDialog();
        playEndingSound();
        refreshData();
    }


    /**
     * メッセージリストのアダプタを作成（最新100件まで）
     */
    private void initAdapter() {
        // Loads this character's history for the current sex value, sorted by historyID. Results
        // from findAll are live Realm results, so the adapter sees later rows without being
        // rebuilt. An adapter is created only when none exists, so later calls keep the first one.
        RealmResults<HelpHistory> historyResults = realm
                .where(HelpHistory.class)
                .equalTo("charID", talkCharacter.getCharID())
                .equalTo("sex", User.sexRawValue())
                .sort("historyID")
                .findAll();

        int count = historyResults.size();
        if (count <= 100) {
            // 全件表示
            if (adapter == null) {
                // The item listener ignores the int it receives and always passes this fragment's
                // character to the host.
                adapter = new ChatMessageAdapter(getContext(), talkCharacter.getCharacter(), historyResults,
                        new OnIntSelectedListener() {
                            @Override
                            public void onIntSelected(int charId) {
                                characterClickListener.onCharacterSelected(talkCharacter);
                            }
                        }, HelpHistory.getLastID(realm, talkCharacter.getCharID()), false);
            }
        } else {
            //最新100件の先頭のIDを取得
            HelpHistory lastHistory = historyResults.get(count - 100);
            int lastHistoryID = lastHistory.getHistoryID();

            RealmResults<HelpHistory> historys = realm.
                    where(HelpHistory.class).
                    equalTo("charID", talkCharacter.getCharID())
                    .equalTo("sex", User.sexRawValue())
                    .sort("historyID")
                    .greaterThanOrEqualTo("historyID", lastHistoryID)
                    .findAll();

            if (adapter == null) {
                adapter = new ChatMessageAdapter(getContext(), talkCharacter.getCharacter(), historys,
                        new OnIntSelectedListener() {
                            @Override
                            public void onIntSelected(int charId) {
                                characterClickListener.onCharacterSelected(talkCharacter);
                            }
                        }, HelpHistory.getLastID(realm, talkCharacter.getCharID()), false);

            }
        }

        Log.i("ChatRoomFragment", "adapter count =" + adapter.getItemCount());
    }


    private void updateButtonState() {
        // The answer button starts non-clickable and greyed with a 0xaa808080 filter. Only the
        // branch for a stored last message enables it, so every other path leaves it greyed.
        selectAnswerButton.setClickable(false);
        selectAnswerButton.setColorFilter(0xaa808080);
        // A pending last message always shows the answer button. It becomes usable only when that
        // message can be loaded.
        if (talkCharacter.getLastMessageID() != null) {
            showAnswerButton();
            HelpMessage message = HelpMessage.getMessageByID(talkCharacter.getLastMessageID(), talkCharacter.getCharID());
            if (message == null) {
                return;
            }

            selectAnswerButton.setClickable(true);
            selectAnswerButton.setColorFilter(null);
            return;
        }

        // Without a last message, the next message decides the button. A missing message shows the
        // answer button. The clock shows unless the message's clockOffFlag is true. Otherwise the
        // answer button shows, and the wait button replaces it when the message's appear flag is
        // set in the data but not yet raised.
        if (talkCharacter.getNextMessageID() != null) {
            HelpMessage message = HelpMessage.getMessageByID(talkCharacter.getNextMessageID(), talkCharacter.getCharID());
            if (message == null) {
                showAnswerButton();
                return;
            }

            Boolean clockOffFlag = message.getClockOffFlag();
            if (clockOffFlag == null || !clockOffFlag) {
                showClockButton();
                return;
            }

            showAnswerButton();

            if (message.getAppearFlag() == null)
                return;
            // flagGet is checked only when the message names an appear flag. A flag that is still
            // false switches to the wait button.
            boolean flag = TalkFlag.flagGet(message.getAppearFlag());
            if (!flag) {
                showWaitButton();
            }
        } else {
            showAnswerButton();
        }


    }

    private void showAnswerButton() {
        selectAnswerButton.setVisibility(View.VISIBLE);
        selectClockButton.setVisibility(View.GONE);
        selectWaitButton.setVisibility(View.GONE);
    }

    private void showClockButton() {
        selectAnswerButton.setVisibility(View.GONE);
        selectClockButton.setVisibility(View.VISIBLE);
        selectWaitButton.setVisibility(View.GONE);
    }

    private void showWaitButton() {
        selectAnswerButton.setVisibility(View.GONE);
        selectClockButton.setVisibility(View.GONE);
        selectWaitButton.setVisibility(View.VISIBLE);
    }


    /**
     * データ更新して画面描画を更新する
     */
    public void refreshData() {
        // Called from onResume, both answer paths and the bad-ending retry. The order is: reload
        // characters, set the buttons, mark messages read, update the unread badge, scroll, and
        // last apply any special tag.
        Log.v("ChatRoomFragment", "updateData");
        // A view that onCreateView left unwired, for want of a character, has nothing to refresh.
        if (adapter == null) {
            return;
        }

        // Runs first, ahead of the steps below that read the character's message ids.
        HelpTalkCharacter.updateTalkCharacter();

        updateButtonState();
        talkCharacter.readMessage();

        AlarmHandler.updateUnreadCount(getContext(), HelpTalkCharacter.getUnreadCount());
        scrollToBottom();
        // Kept last because it can call applyAnswer and so refreshData again. Each step of a
        // "[##next]" chain is drawn before the next one is applied.
        executeSpecialTag();
    }


    @Override
    public void onDetach() {
        // The timer is cancelled so no read mark is posted after the host is gone. The listeners
        // are cleared, which the null check in onWaitFlagTap's dialog listener depends on.
        super.onDetach();
        if (talkTimer != null) {
            talkTimer.cancel();
        }
        characterClickListener = null;
        answerListener = null;
        chatWaitListener = null;
        endOfTalkListener = null;
        messageSoundListener = null;
        waitFlagListener = null;
    }

    /**
     * メッセージの更新音
     *
     * @param soundId
     */
    public void playMessageSound(final int soundId) {
        // NOTE: 音の再生はActivity側で行う
        messageSoundListener.onMessageSound(soundId);
    }


    /**
     * Runs each time the screen returns, so the buttons, read state and any pending "[##next]"
     * answer are redone each time. The host must be a MainActivity, because the unread count is
     * updated through a cast.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The character is looked up again here if it was missing, but refreshData leaves a view
        // that onCreateView left unwired as it is.
        if (talkCharacter == null && this.getArguments() != null) {
            talkCharacter = HelpTalkCharacter.getTalkCharacterByID(this.getArguments().getInt("arg_character_id"));
        }
        refreshData();


        ((MainActivity) getActivity()).updateUnreadCount();
    }


    @Override
    public void onDestroy() {
        // Closes the Realm instance opened in onCreate. No query through the realm field may run
        // after this.
        Log.d("ChatRoomFragment", "onDestroy");
        if (realm != null) {
            realm.close();
        }
        super.onDestroy();
    }


}
