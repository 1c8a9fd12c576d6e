/*
 * Shows a full-screen dialog with a transparent background that asks whether to watch a maio video
 * ad. Two entry points inflate the same layout and wire its submit and cancel buttons. After an ad
 * finishes, showForCharacter adds one to the movie-ad count in the default shared preferences,
 * moves the character's next message time on from now and reloads the help characters. showForTalk
 * instead sets the hint's next date from now. Each entry point replaces the content view and the
 * button fields, so calling one again rebinds the buttons to the new callbacks.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import java.util.Date;

import jp.maio.sdk.android.MaioAds;
import jp.maio.sdk.android.MaioAdsListener;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.UserPrefs;
import jp.zenranor.neesuku_childdream.model.HelpCharacter;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

/**
 * 動画広告選択ダイアログ
 */
public class AdMovieDialog extends AppCompatDialog {
    private ImageButton cancelButton;
    private ImageButton submitButton;

    private LayoutInflater inflater;

    /**
     * Uses FullscreenTheme, so the dialog covers the screen and the transparent window lets the
     * screen behind show through around the layout.
     */
    public AdMovieDialog(Context context) {
        super(context, R.style.FullscreenTheme);

        // 背景を透明にする
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        }

        // Kept so that both show methods can inflate the dialog layout when they are called, not
        // when the dialog is built.
        inflater = LayoutInflater.from(context);
    }

    public final void showForCharacter(final HelpTalkCharacter character) {
        View root = inflater.inflate(R.layout.fragment_ask_user_ad_dialog, null);
        setContentView(root);

        submitButton = (ImageButton) root.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // The callback is set and MaioAds.show() called only when MaioAds.canShow() is true; either way the
                // dialog then closes at once.
                if (MaioAds.canShow()) {
                    // The listener is installed just before show(), so the completion handler
                    // captures the character passed to this call.
                    MaioAds.setMaioAdsListener(new MaioAdsListener() {
                        @Override
                        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
                            super.onFinishedAd(playtime, skipped, duration, zoneId);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AdMovieDialog.this.getContext());
                            UserPrefs.incrementMovieAdCount(pref);
                            // The current time is the base from which the character's next message
                            // time is computed.
                            character.updateNextMessageTime(new Date());
                            // 再読み込み
                            HelpCharacter.setAppearTime();
                            HelpTalkCharacter.updateTalkCharacter();
                        }
                    });
                    MaioAds.show();
                }
                dismiss();
            }
        });

        cancelButton = (ImageButton) root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                dismiss();
            }
        });


        // Called last, so the dialog only becomes visible after both buttons have their listeners.
        show();
    }

    /**
     * Both buttons call event.onEvent() before dismissing, so the caller is told whichever
     * button is pressed.
     */
    public final void showForTalk(final OnEventListener event) {
        View root = inflater.inflate(R.layout.fragment_ask_user_ad_dialog, null);
        setContentView(root);

        submitButton = (ImageButton) root.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                // Runs before the canShow() check, so the caller hears of the press even when no
                // ad is available and nothing plays.
                event.onEvent();
                if (MaioAds.canShow()) {
                    MaioAds.setMaioAdsListener(new MaioAdsListener() {
                        @Override
                        public void onFinishedAd(int playtime, boolean skipped, int duration, String zoneId) {
                            super.onFinishedAd(playtime, skipped, duration, zoneId);
                            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(AdMovieDialog.this.getContext());
                            UserPrefs.incrementMovieAdCount(pref);
                            // Stores now as the base for the next hint date, set only from a
                            // finished ad.
                            UserPrefs.setHintNextDate(pref, new Date());
                        }
                    });
                    MaioAds.show();
                }
                dismiss();
            }
        });

        cancelButton = (ImageButton) root.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View it) {
                event.onEvent();
                dismiss();
            }
        });

        show();
    }

    @Override
    public void onBackPressed() {
        // Does not call super, so the back key leaves the dialog open and only the two buttons
        // dismiss it.
        Log.d("WaitFlagDialog", "[AdMovieDialog] Pressed back button.");
    }
}
