/*
 * Shows one hint fetched from a web API as a title, an optional image and an optional message, and
 * lets the user draw a new hint once a stored next-fetch time has passed. On view creation,
 * updateHint reuses the hint id saved in preferences or draws one by weighted lottery over Realm
 * Hint rows. showHintView then requests that hint and posts showHint to the main thread. The get
 * button plays the host's sound through the listener and calls fetchNewHint, which saves the new
 * id and a time 30 minutes ahead. From onResume, a once-a-second task switches between the two
 * buttons by comparing that time with now, until onDestroy removes it.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.util.Pair;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.model.Hint;
import jp.zenranor.neesuku_childdream.model.HintEntity;
import jp.zenranor.neesuku_childdream.model.ResponseHint;
import jp.zenranor.neesuku_childdream.model.TalkFlag;

/**
 * ヒント画面を提供します。
 */
public class HintFragment extends android.support.v4.app.Fragment {

    /**
     * The host must implement HintButtonSoundListener, because the get button's click handler
     * calls it; any other host makes attach fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HintButtonSoundListener) {
            listener = (HintButtonSoundListener)context;
        }
        else{
            throw new RuntimeException(context.toString() +" must implement HintButtonSoundListener");
        }
    }

    /**
     * Drops the host reference taken in onAttach(Context).
     */
    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    private HintButtonSoundListener listener;
    private Handler mainHandler = new Handler(); // UI スレッドで実行するためのハンドラ
    private WebApiRequest httpClient;
    private TextView titleText;
    private ImageView backgroundView;
    private ImageView hintImage;
    private TextView messageText;
    private ImageButton getButton;
    private ImageButton getNowButton;

    /**
     * Default preferences holding the current hint id, the next-fetch time and the user name;
     * assigned in onCreateView before updateHint first reads them.
     */
    private SharedPreferences prefs;

    /**
     * Drives the once-a-second button refresh; like mainHandler, it is bound to the Looper of the
     * thread that constructs the fragment.
     */
    private Handler refreshHandler = new Handler();
    private Runnable refreshTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(inflater.getContext());
        httpClient = new WebApiRequest();
        View view = inflater.inflate(R.layout.fragment_hint, container, false);
        titleText  = (TextView)view.findViewById(R.id.hint_id_text);
        backgroundView = (ImageView)view.findViewById(R.id.layout_hint_bg);
        hintImage = (ImageView)view.findViewById(R.id.hint_image);
        messageText = (TextView)view.findViewById(R.id.hint_message);
        getButton = (ImageButton)view.findViewById(R.id.hint_get_button);
        getNowButton = (ImageButton)view.findViewById(R.id.hint_get_now_button);

        GlideHelper.with(getContext())
                .load(getResources().getDrawable(R.drawable.hint_text_bg)).override(450, 450)
                .into(backgroundView);

        getButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onButtonSound();
                fetchNewHint();
            }
        });
        // Shows the saved hint, or draws a first one, as soon as the view is built; the request is
        // asynchronous, so the view is returned before the hint arrives.
        updateHint();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i("HintFragment", "onResume");
        // Removing the earlier task first keeps repeated resumes from running several refresh
        // loops side by side.
        if (refreshTask !=null){
            refreshHandler.removeCallbacks(refreshTask);
        }
        refreshTask = new Runnable() {
            @Override
            public void run() {
                refreshHintState();
                // Reposts itself so the button state is rechecked every 1000 ms; the first run
                // happens at once through post.
                refreshHandler.postDelayed(this, 1000);
            }
        };
        refreshHandler.post(refreshTask);
        Log.i("HintFragment", "onResume--end--");
    }

    @Override
    public void onDestroy() {
        Log.i("HintFragment", "onDestroy");
        // Releases the background bitmap and stops the refresh loop before the fragment goes away.
        backgroundView.setImageBitmap(null);
        if (refreshTask !=null){
            refreshHandler.removeCallbacks(refreshTask);
        }
        Log.i("HintFragment", "onDestroy--end--");
        super.onDestroy();
    }

    private void updateHint() {
        Log.i("HintFragment", "updateHint");

        // 新規に取得するか否か
        int hintId = UserPrefs.getHintId(prefs);
        // A stored id of -1 means no hint is kept yet. A freshly drawn id is not saved here;
        // showHintView saves it only after the server returns a parsed hint.
        boolean isNew = hintId == -1;
        if (isNew){
            hintId = selectHintId();
        }

        showHintView(hintId);

        Log.i("HintFragment", "updateHint--end--");
    }

/**
 * Decides whether a drawn hint may be shown, returning (true, id) when accepted and (false, -1)
 * otherwise. A hint with no entity or no point value is rejected. A flag condition must be set in
 * TalkFlag, and a point character's favorite value must be at least the point value; both tests
 * apply when both fields are given, and a hint with neither is accepted. Example: point value 5
 * with favorite 4 is rejected, while favorite 5 is accepted.
 */
private Pair<Boolean, Integer> checkHintCondition(int targetHintId){
    HintEntity hintEntity = Hint.getHint(targetHintId);
    if(hintEntity == null){
        //条件をチェックする材料がないのでリジェクトにしておく
        Log.w("HintFragment", "No hint data found:" + targetHintId);
        return new Pair<>(false, -1);
    }
    if (hintEntity.getPoint_value() == null){
        //条件をチェックする材料がないのでリジェクトにしておく
        Log.w("HintFragment", "Hint point is empty:" + targetHintId);
        return new Pair<>(false, -1);
    }

    String hint_flag_condition = hintEntity.getFlag_condition();
    Integer hint_point_charid = hintEntity.getPoint_character_id();

    if(hint_flag_condition != null && hint_point_charid == null){
        if(TalkFlag.flagGet(hint_flag_condition)){
            return new Pair<>(true, targetHintId);
        }else{
            return new Pair<>(false, -1);
        }
    }else if(hint_flag_condition != null && hint_point_charid != null){
        if(!TalkFlag.flagGet(hint_flag_condition)){
            return new Pair<>(false, -1);
        }else{
            int charPoint = HelpTalkCharacter.favoriteGetbyCharID(hint_point_charid);
            if(charPoint  >= hintEntity.getPoint_value()){
                //もろもろ条件を満たしている場合は採用
                return new Pair<>(true, targetHintId);
            }else{
                return new Pair<>(false, -1);
            }
        }
    }else if(hint_flag_condition == null && hint_point_charid != null){
        int charPoint = HelpTalkCharacter.favoriteGetbyCharID(hint_point_charid);
        if(hintEntity.getPoint_value() != null){
            if(charPoint  >= hintEntity.getPoint_value()){
                return new Pair<>(true, targetHintId);
            }else{
                return new Pair<>(false, -1);
            }
        }else{
            return new Pair<>(true, targetHintId);
        }
    }else{
        return new Pair<>(true, targetHintId);
    }
}

    /**
     * Returns without a request when isAdded() is false or isDetached() or isStateSaved() is true. The response is parsed on
     * the listener's thread, and only the view update is posted to mainHandler.
     */
    private void showHintView(final int hintId) {
        Log.i("HintFragment", "hintViewAppear");
        if (!isAdded() || isDetached() || isStateSaved()) {
            Log.d("HintFragment", "hintViewAppear(" + hintId + ") Canceled:");
            return;
        }
        Log.d("HintFragment", "hintViewAppear(" + hintId + "):");
        // The hint id is appended to the endpoint path; a failure is only logged, so whatever hint
        // is on screen stays there.
        httpClient.buildUrlRequest("https://hints.example/api/get_hint/" + hintId)
                .setFailureListener(new WebApiRequest.FailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.d("HintFragment", "onFailure", e);
                    }
                })
                .setResponseListener(new WebApiRequest.ResponseListener() {
                    @Override
                    public void onResponse(okhttp3.Response response) {
                        Log.d("HintFragment", "onResponse");

                        try {
                            // Reads the whole body as a string on the callback's thread; an
                            // IOException here is logged and the views are left unchanged.
                            String json = response.body().string();
                            final ResponseHint hint = new com.google.gson.Gson().fromJson(json, ResponseHint.class);
                            if (hint == null){
                                Log.e("HintFragment", "hint(" + hintId + ") is empty.");
                                return;
                            }
                            // Persisting here covers the updateHint path, where a newly drawn id
                            // was not yet saved; on the fetchNewHint path it rewrites the same id.
                            UserPrefs.setHintId(prefs, hintId);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the main thread, since the fragment can be
                                    // detached or have its state saved while the response is in
                                    // flight.
                                    if (!isAdded() || isDetached() || isStateSaved()) {
                                        return;
                                    }
                                    showHint(hint, hintId);
                                }
                            });
                        } catch (IOException e) {
                            Log.e("HintFragment", "onResponse", e);
                        }
                    }
                }).send();
        Log.i("HintFragment", "hintViewAppear--end--");
    }

    private void showHint(ResponseHint hint, int hintId) {
        Log.i("HintFragment", "setHintView");
        // The title is the hints_title_format string filled with the numeric hint id.
        titleText.setText(String.format(getString(R.string.hints_title_format), hintId));
        if (hint.getImage() != null) {
            hintImage.setVisibility(View.VISIBLE);
            // The image field is Base64 text, and its decoded bytes are handed to Glide; a hint
            // without an image hides the image view.
            GlideHelper.with(getContext())
                    .load(Base64.decode(hint.getImage(), Base64.DEFAULT))
                    .into(hintImage);
        } else {
            hintImage.setVisibility(View.GONE);
        }

        // An absent or empty message hides the text view; otherwise every %%name%% placeholder is
        // replaced with the saved user name.
        if (hint.getMessage() != null && !hint.getMessage().isEmpty()) {
            messageText.setVisibility(View.VISIBLE);

            final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            String name = UserPrefs.getUserName(prefs);
            String target = "%%name%%";
            messageText.setText(hint.getMessage().replace(target, name));

        } else {
            messageText.setVisibility(View.GONE);
        }
        Log.i("HintFragment", "setHintView--end--");
    }

    /**
     * Shown once the next-fetch time has passed; its click draws a new hint.
     */
    private void showGetButton(){
        getButton.setVisibility(View.VISIBLE);
        getNowButton.setVisibility(View.GONE);
    }

    /**
     * Shown while the next-fetch time is unset or still ahead.
     */
    private void showGetNowButton(){
        getButton.setVisibility(View.GONE);
        getNowButton.setVisibility(View.VISIBLE);
    }

    private void refreshHintState() {
        Log.i("HintFragment", "update");

        Date nextDate = UserPrefs.getHintNextDate(prefs);
        // Compares epoch milliseconds on each tick. Example: a next time of 10:30 shows the
        // get-now button at 10:29:59 and the get button from 10:30:00.
        if(nextDate == null || nextDate.getTime() > new Date().getTime()){
            //取得更新時間が未設定または次回更新時間が来ていない
            showGetNowButton();
        }else{
            //取得更新可能
            showGetButton();
        }

        Log.i("HintFragment", "update--end--");
    }

    /**
     * 新しく取得して表示、時間設定更新を実行します
     */
    private void fetchNewHint() {
        Log.i("HintFragment", "hintNewGetAndStatusSaveAndAppear");
        int hintId = selectHintId();
        // Saved before the request, so the id stays stored even if the fetch fails, and a later
        // updateHint shows it again instead of drawing.
        UserPrefs.setHintId(prefs, hintId);

        //次回更新日時の設定
        final Calendar hintTime = Calendar.getInstance();
        // Example: a draw at 10:00 sets the next time to 10:30, and until then refreshHintState
        // keeps the get-now button shown.
        hintTime.add(Calendar.MINUTE, 30);
        UserPrefs.setHintNextDate(prefs, new Date(hintTime.getTimeInMillis()));

        showHintView(hintId);

        Log.i("HintFragment", "hintNewGetAndStatusSaveAndAppear--end--");
    }

    /**
     * Picks a hint id by weighted random draw over the Realm hints whose deleted field is not 1,
     * using priority as the weight. A drawn hint that fails checkHintCondition is removed, and the
     * draw repeats over the rest for at most as many rounds as there were hints. Returns -1 when
     * there are no hints; if every round rejects, it returns the first candidate's id.
     */
    private int selectHintId() {
        Log.i("HintFragment", "hintIdSelected");
        final List<HintCandidate> hintCandidates = new ArrayList<>();
        List<Hint> hintEntities = null;
        int count =0;
        // Try-with-resources closes the Realm, so ids and priorities are copied into plain
        // HintCandidate objects inside the block.
        try (io.realm.Realm realm = io.realm.Realm.getDefaultInstance()) {
            hintEntities = realm.where(Hint.class).notEqualTo("deleted", 1).findAll();
            count = hintEntities.size();
            for(int i=0; i<hintEntities.size(); i++) {
                int hintID = hintEntities.get(i).getId();
                int hintProp = hintEntities.get(i).getPriority();
                hintCandidates.add(new HintCandidate(hintID, hintProp));

                Log.d("HintFragment", "[HINTS]id:"+hintEntities.get(i).getId() +" val;"+hintEntities.get(i).getPoint_value() + " pri:"+hintEntities.get(i).getPriority());
            }
        }

        if (hintCandidates.size() == 0) {
            return -1;
        }
        // Result kept when no round accepts a hint.
        int hintId = hintCandidates.get(0).hintId;

        //重み付き抽選
        for(int i = 0; i < count; i++){
            if(hintCandidates.size() == 0){
                break;
            }
            final List<HintRange> ranges = new ArrayList<>();
            int priSum = 0;
            for(int j = 0; j < hintCandidates.size(); j++){
                // Each candidate gets the inclusive range priSum to priSum + priority - 1.
                // Example: priorities 3, 1 and 2 give ranges 0-2, 3-3 and 4-5 with priSum 6, so a
                // random 4 picks the third hint.
                ranges.add(new HintRange(hintCandidates.get(j).hintId,hintCandidates.get(j).priority, priSum, priSum + hintCandidates.get(j).priority -1));
                priSum = priSum + hintCandidates.get(j).priority;
            }
            Random rand = new Random();
            // Yields 0 to priSum - 1, which the ranges cover end to end; priSum must be positive,
            // because nextInt throws otherwise.
            final int randNum = rand.nextInt(priSum);

            Log.d("HintFragment", "[HINTS]RAND:" + randNum + " max;"+priSum );
            int resIdx = 0;
            boolean accepted = false;
            for(int j = 0; j < ranges.size(); j++){
                if((ranges.get(j).rangeStart <= randNum) && (randNum <= ranges.get(j).rangeEnd)){
                    //選ばれた
                    android.support.v4.util.Pair<Boolean, Integer> check = checkHintCondition(ranges.get(j).hintId);
                    accepted = check.first;
                    if(accepted){
                        hintId = check.second;
                    }
                    resIdx = j;
                    break;
                }else{
                    Log.d("HintFragment", "hintIdSelected: Failed.");
                    resIdx = j;
                }

            }
            if(accepted){
                break;
            }else{
                // Drops the drawn candidate that failed its conditions; the next round rebuilds
                // the ranges from the candidates left, so its weight no longer counts.
                hintCandidates.remove(resIdx);
            }
        }

        Log.i("HintFragment", "hintIdSelected--end--");
        return hintId;
    }

    /**
     * One candidate's inclusive slice of the draw range; weight repeats its priority.
     */
    private static class HintRange{
        int hintId;
        int weight;
        int rangeStart;
        int rangeEnd;
        public HintRange(int hintId, int weight, int rangeStart, int rangeEnd){
            this.hintId = hintId;
            this.weight = weight;
            this.rangeStart = rangeStart;
            this.rangeEnd = rangeEnd;
        }
    }
    /**
     * Hint id and priority copied out of a Realm Hint row so that they outlive the Realm instance.
     */
    private static class HintCandidate{
        int hintId;
        int priority;
        public HintCandidate(int hintId, int priority){
            this.hintId = hintId;
            this.priority = priority;
        }
    }
}
