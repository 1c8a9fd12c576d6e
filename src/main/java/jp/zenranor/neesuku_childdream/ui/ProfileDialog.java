/*
 * Displays a help character's profile in a full-screen dialog with a banner ad, a face and body
 * picture pair that can be swapped with animations, and share, swap and close buttons. showProfile
 * is the entry point: it inflates the layout, attaches the ad view, ties ad start and pause to
 * show and dismiss, then calls setupView. setupView binds the character's text and images and
 * finally shows the dialog. Picture bytes are downsampled by decodeSampledBitmap before Glide
 * loads them, and the face is cropped from the same picture as the body. The ids of characters
 * whose detailed profile has been opened are kept in shared preferences.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import java.util.ArrayList;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;
import jp.zenranor.neesuku_childdream.level.PrefKey;
import jp.zenranor.neesuku_childdream.level.UserPrefs;

import static jp.zenranor.neesuku_childdream.AppConstants.ADG_LOCATION_ID;
import static jp.zenranor.neesuku_childdream.AppConstants.NAME_PLACEHOLDER;

/**
 * ヘルプキャラクタのプロフィールダイアログ
 */
public final class ProfileDialog extends android.support.v7.app.AppCompatDialog {
    private static final String TAG = "ProfileDialog";

    private ImageView bigIcon;
    private ImageView bodyIcon;
    private TextView detailText;

    private TextView nameText;
    private TextView jobText;

    private ImageButton shareButton;
    private ImageButton settingsButton;
    private ImageButton closeButton;

    private ImageView backgroundView;
    /**
     * True while bigIconLayout is the picture in view; swapBodyAndFace checks it to pick which
     * view to hide, and setupView resets it on every call.
     */
    private boolean showingBody;

    // 2つのイメージを制御するためのレイアウト
    private ConstraintLayout bigIconLayout;
    private ImageView bigIconImage;

    // アドジェネレーション用
    private FrameLayout adContainer;
    /**
     * Created once in the constructor and moved into each newly inflated layout by setupAd.
     */
    private ADG adView;

    final private LayoutInflater inflater;

    public ProfileDialog(Activity activity){
        super(activity, R.style.FullscreenTheme);

        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // アドジェネレーションのViewを初期化
        adView = new ADG(activity);
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Binds the character's data to the content set in showProfile and ends by showing the dialog,
     * so it must run after setContentView.
     */
    private void setupView(HelpTalkCharacter helpTalkCharacter, final OnClickShareListener listener, final OnActionListener buttonListener){

        Log.i(TAG,"setView");

        // Display data is looked up by character id; the talk record contributes only the id and
        // the help flag.
        final HelpCharacter helpCharacter = HelpCharacter.Companion.getCharacterByIDCustom(helpTalkCharacter.getCharID());


        bodyIcon = this.findViewById(R.id.profile_icon_body);
        bigIcon = this.findViewById(R.id.profile_big_icon);
        detailText = this.findViewById(R.id.profile_detail);
        bigIconLayout = this.findViewById(R.id.big_icon_base_layout);
        bigIconImage = this.findViewById(R.id.profile_big_icon_image);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        UserPrefs.Companion prefsHelper = UserPrefs.Companion;
        // Replaces NAME_PLACEHOLDER in the profile text with the player's name.
        String name = prefsHelper.getUserName(pref);

        // Boolean.FALSE.equals treats a null help flag like true, so only an explicit false
        // selects the short profile and skips the first-view tracking below.
        if (Boolean.FALSE.equals(helpTalkCharacter.getHelpFlag())) {
            // The face is a crop of the same picture the body view shows; when the bytes are null
            // the face falls back to profile_simple_sample.
            loadCroppedImage(helpCharacter.dataProfileSimple(), bigIconImage, R.drawable.profile_simple_sample);
            showingBody = true;
            loadImage(helpCharacter.dataProfileSimple(), bodyIcon);
            String result = helpCharacter.getProfileSimple().replace(NAME_PLACEHOLDER, name);
            detailText.setText(result);
        } else {
            loadCroppedImage(helpCharacter.dataProfileDetail(), bigIconImage, R.drawable.profile_simple_sample);
            showingBody = true;
            loadImage(helpCharacter.dataProfileDetail(), bodyIcon);
            String result = helpCharacter.getProfileDetail().replace(NAME_PLACEHOLDER, name);
            detailText.setText(result);

            // IDでチェック
            int id = helpCharacter.getCharID();
            // On the first detailed view of a character id, the face layout is hidden and the body
            // is shown. The id is then saved, so later views keep the layout's default state with
            // showingBody true.
            boolean contains = false;
            ArrayList<Integer> shownViews = prefsHelper.getIntList(pref, PrefKey.InitialHelpCharProfileViews);
            // A null list and an empty stored list both start a fresh list, so contains stays
            // false and the current id becomes its first entry.
            if (shownViews != null) {
                if (shownViews.size() == 0) {
                    shownViews = new ArrayList<>();
                } else {
                    contains = shownViews.contains(id);
                }
            } else {
                shownViews = new ArrayList<>();
            }
            if (!contains) {
                // IDをチェックリストに追加
                shownViews.add(id);
                // Written back at once, so reopening the same character finds the id and skips
                // this branch.
                prefsHelper.setIntList(pref, shownViews, PrefKey.InitialHelpCharProfileViews);
                bigIconLayout.setVisibility(View.GONE);
                showingBody = false;
                // ボディの表示
                bodyIcon.setVisibility(View.VISIBLE);
            }

        }


        // アイコンのタップ時の処理を設定する
        shareButton = this.findViewById(R.id.btn_profile_share);
        // The listener captures this helpCharacter, so a share reports the character bound at
        // setup time.
        shareButton.setOnClickListener(new ShareClickListener(listener, helpCharacter));

        settingsButton = this.findViewById(R.id.btn_profile_settings);
        settingsButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Notifies buttonListener first, then toggles between the face and body pictures
                // with an animation.
                buttonListener.onAction();
                swapBodyAndFace();
            }
        });

        closeButton = this.findViewById(R.id.btn_close_bt);
        closeButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // The listener is notified before dismissal; dismissal in turn pauses the ad
                // through the dismiss listener set in showProfile.
                buttonListener.onAction();
                ProfileDialog.this.dismiss();
            }
        });


        String ageStr;
        // A null or negative age shows the unknown-age text, while zero is shown as a number. For
        // example, age 12 gives "12" as the second format argument after the name.
        if((helpCharacter.getAge() != null) && helpCharacter.getAge() >= 0){
            ageStr=String.valueOf(helpCharacter.getAge());
        } else {
            ageStr=getContext().getString(R.string.profile_character_age_unknown);
        }
        nameText = this.findViewById(R.id.profile_name);
        nameText.setText(String.format(getContext().getString(R.string.profile_character_name), helpCharacter.getName(), ageStr));

        jobText = this.findViewById(R.id.profile_job);
        jobText.setText(helpCharacter.getJob());

        backgroundView = this.findViewById(R.id.layout_profile_bg);
        // Null background bytes fall back to the sample background drawable instead of hiding the
        // view as loadImage would.
        if (helpCharacter.dataTalkBackground() != null) {
            loadImage(helpCharacter.dataTalkBackground(), backgroundView);
        } else {
            backgroundView.setImageResource(R.drawable.talk_background_sample);
        }
        // ダークかけ具合の設定
        backgroundView.setColorFilter(0x87000000);

        // The show listener registered in showProfile fires from here and starts the ad.
        show();
    }

    /**
     * Swaps bigIconLayout and bodyIcon. The view currently shown plays an outgoing animation while
     * the other plays an incoming one.
     */
    private void swapBodyAndFace() {
        Animation incoming;
        Animation outgoing;
        final View hideView;
        final View showView;
        // When showingBody is true, the face layout leaves and the body enters; otherwise the
        // reverse happens.
        if (showingBody) {
            incoming = AnimationUtils.loadAnimation(getContext(), R.anim.profile_change_body_in);
            outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.profile_change_face_out);
            hideView = bigIconLayout;
            showView = bodyIcon;
        } else {
            outgoing = AnimationUtils.loadAnimation(getContext(), R.anim.profile_change_body_out);
            incoming = AnimationUtils.loadAnimation(getContext(), R.anim.profile_change_face_in);
            hideView = bodyIcon;
            showView = bigIconLayout;
        }
        outgoing.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationStart(Animation animation) {
                // The incoming view becomes visible and the flag flips when the outgoing animation
                // starts, so a second tap during the animation already swaps back the other way.
                showView.setVisibility(View.VISIBLE);
                showingBody = !showingBody;
            }
            public void onAnimationRepeat(Animation animation) {}

            public void onAnimationEnd(Animation animation) {
                // INVISIBLE keeps the hidden view's layout space, unlike the GONE that setupView
                // may have set.
                hideView.setVisibility(View.INVISIBLE);
            }
        });
        hideView.startAnimation(outgoing);
        showView.startAnimation(incoming);
    }

    /**
     * Decodes imageData, downsampling by a power of two only when both dimensions exceed twice
     * size. For size 500 and a 2400x1800 image, rw is 4.8, rh is 3.6 and scale is 3, so the loop
     * leaves inSampleSize at 2 and the result is 1200x900. A 1000x1000 image has ratios of exactly
     * 2 and is decoded at full size.
     */
    private Bitmap decodeSampledBitmap(byte[] imageData, int size) {

        // 画像サイズだけ取得
        BitmapFactory.Options boundsOptions = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        boundsOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(imageData, 0, imageData.length, boundsOptions);

        Log.v("image", "Original Image Size: " + boundsOptions.outWidth
                + " x " + boundsOptions.outHeight);

        double rw = ((double) boundsOptions.outWidth / size);
        double rh = ((double) boundsOptions.outHeight / size);

        Bitmap bitmap;
        if (rw > 2 && rh > 2) {
            // Genreate sampled bitmap
            BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
            // Using the smaller ratio keeps both sampled sides at least size pixels.
            int scale = (int) ((rw > rh) ? Math.floor(rh) : Math.floor(rw));
            // i takes 2, 2, 4, 8 and so on while it does not exceed scale, so inSampleSize ends as
            // the largest power of two at most scale, e.g. 8 for a scale of 8 or 11.
            for (int i = 2,k = 0; i <= scale ; i = (int)Math.pow(2, 1+(k++))) {
                sampleOptions.inSampleSize = i;
            }
            Log.v("image", "Sample Size: 1/" + sampleOptions.inSampleSize);

            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, sampleOptions);
        } else {
            // Use original Bitmap...
            bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
        }

        return bitmap;
    }

    /**
     * Null bytes hide the target with GONE, so it takes no layout space.
     */
    private void loadImage(byte[] imageData, ImageView target) {
        if (imageData != null) {
            Bitmap bitmap = decodeSampledBitmap(imageData, 500);
            GlideHelper.with(getContext()).load(bitmap).into(target);
        } else {
            target.setVisibility(View.GONE);
        }
    }

    /**
     * Crops a region 48% as wide and 14% as tall as the decoded bitmap, starting 1.4% down from
     * the top. For a 1000x2000 bitmap the crop is 480x280 at x = (1000 - 480) / 2.44 = 213 and y =
     * 28.
     */
    private void loadCroppedImage(byte[] imageData, ImageView target, int placeholderId) {
        if (imageData != null) {
            Bitmap bitmap = decodeSampledBitmap(imageData, 500);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            float x = 0.48f;
            float y = 0.14f;

            Bitmap cropped = Bitmap.createBitmap(bitmap,
                    (int)((width - (int) (width * x)) / 2.44f), (int)(height * 0.014f),
                    (int) (width * x), (int) (height * y),
                    null, true);

            GlideHelper.with(getContext()).load(cropped).fitCenter().into(target);
            bitmap.recycle();
        } else {
            target.setImageResource(placeholderId);
        }
    }

    /**
     * アドジェネレーションセットアップ
     */
    private void setupAd() {
        Log.v(TAG, "setAdgView");
        // Must run after setContentView in showProfile, since ad_container is looked up in the
        // dialog's current content.
        adContainer = this.findViewById(R.id.ad_container);

        // 広告の設定
        adView.setLocationId(ADG_LOCATION_ID);
        adView.setAdFrameSize(ADG.AdFrameSize.RECT);

        // リスナーの設定
        adView.setAdListener(new ADGListener() {
            @Override
            public void onClickAd() {
                Log.d(TAG, "Did click ad.");
            }

            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode errorCode) {
                Log.d(TAG, "Failed to receive an ad.");
                // Connection, no-ad and limit errors end here without a retry; a null code or any
                // other error falls through and restarts the ad view.
                if (errorCode != null) {
                    switch (errorCode) {
                        case NEED_CONNECTION:
                            return;
                        case NO_AD:
                            return;
                        case EXCEED_LIMIT:
                            return;
                        default:
                            break;
                    }
                }
                if (adView != null) {
                    adView.start();
                }
            }

            @Override
            public void onReceiveAd() {
                Log.d(TAG, "Received an ad.");
            }
        });

        // 広告枠に広告を追加 (a layout inflated before still holds the reused ad view)
        if (adView.getParent() != null) {
            ((ViewGroup) adView.getParent()).removeView(adView);
        }
        // A View can have only one parent, so the removal above is needed before each new layout
        // takes the shared ad view.
        adContainer.addView(adView);
    }

    /* ------PUBLICメソッド ------ */

    /**
     * プロフィールダイアログのエントリーポイント
     * @param helpTalkCharacter ヘルプキャラクタ
     * @param listener  共有ボタンが押された時のリスナ
     * @param buttonListener 共有以外のボタンが押された時のリスナ
     */
    public void showProfile(HelpTalkCharacter helpTalkCharacter, final OnClickShareListener listener, final OnActionListener buttonListener) {
        Log.v(TAG, "showDialog");

        // Each call inflates a fresh layout, so setupAd and setupView rebind all view fields
        // afterwards.
        View view = inflater.inflate(R.layout.fragment_profile_dialog, null);
        Log.v(TAG, "setContentView before");
        setContentView(view);

        setupAd();

        // Both listeners are set before setupView calls show(), so the first show already starts
        // the ad, and every dismiss pauses it.
        super.setOnDismissListener((new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog){
                // 広告停止
                adView.pause();
            }
        }));

        super.setOnShowListener((new DialogInterface.OnShowListener(){
            @Override
            public void onShow(DialogInterface dialog){
                // 広告スタート
                adView.start();
            }
        }));

        // setupView calls show() as its last step, so a NullPointerException during binding is
        // printed and the dialog is not shown, while the ad and the listeners stay attached.
        try {
            // セットアップ＆表示
            setupView(helpTalkCharacter, listener, buttonListener);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /* ------エンドポイント FINISH------ */

    @Override
    public void onBackPressed() {
        Log.d(TAG, "Pressed back button.");
        // Unlike EditProfileDialog, the back key is passed to super, which cancels the dialog when
        // it is cancelable, and the dismiss listener then pauses the ad.
        super.onBackPressed();
    }

}
