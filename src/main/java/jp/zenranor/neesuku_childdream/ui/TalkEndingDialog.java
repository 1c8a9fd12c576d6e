/*
 * Shows a full-screen happy-ending dialog with a title, a message, a close button, a friend-list
 * button and a banner ad. showEnding inflates the layout, fills it from the HelpEnding and routes
 * both buttons to one TalkEndingListener. It then calls loadAd and shows the dialog. The single
 * ADG built in the constructor is started on show and paused on any dismiss, and its slot is
 * chosen by loadAd's flag.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

public class TalkEndingDialog extends AppCompatDialog {

    private static final String TAG = "TalkEndingDialog";

    private LayoutInflater inflater;
    private ADG adView;
    private FrameLayout adContainer;

    private ImageButton closeButton;
    private ImageButton friendListButton;
    private TextView titleText;
    private TextView messageText;


    public TalkEndingDialog(Activity context) {
        super(context, R.style.FullscreenTheme);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Built once per dialog and added to the container by loadAd, so it must not already have
        // a parent there; that holds when showEnding runs once per instance.
        adView = new ADG(context);
        inflater = LayoutInflater.from(context);
    }

    public interface TalkEndingListener {
        void onCloseClick(boolean listReload);
        void onFriendListClick();
    }

    /**
     * 広告ビュー設定
     * @param isRestart 使用する広告枠の切り替え
     */
    private void loadAd(boolean isRestart){
        // Needs setContentView to have run first; before that, findViewById returns null and the
        // addView below fails.
        adContainer = findViewById(R.id.ad_container);

        // showEnding passes true, so this caller always gets the first location ID; false picks
        // the second.
        if (isRestart) {
            adView.setLocationId("ADG_LOCATION_ID_1");
        } else {
            adView.setLocationId("ADG_LOCATION_ID_2");
        }
        adView.setAdFrameSize(ADG.AdFrameSize.SP);

        adView.setAdListener(new ADGListener() {
            @Override
            public void onReceiveAd() {
                // 広告受信
                Log.d(TAG, "Received an ad.");
            }
            @Override
            public void onFailedToReceiveAd(ADGConsts.ADGErrorCode code) {
                // 広告取得失敗
                Log.d(TAG, "Failed to receive an ad.");
                // The three listed codes give up. Any other code restarts at once, with no limit.
                switch (code) {
                    case NO_AD:
                    case NEED_CONNECTION:
                    case EXCEED_LIMIT:
                        break;
                    default:
                        // その他のエラーでは広告を再取得する
                        if (adView != null) {
                            adView.start();
                        }
                        break;
                }
            }
            @Override
            public void onClickAd() {
                // 広告クリック
                Log.d(TAG, "Did click ad.");
            }
        });
        adContainer.addView(adView);

    }

    /**
     * ending must be non-null because it supplies both texts. listener must be non-null because
     * both buttons call it.
     */
    public final void showEnding(HelpTalkCharacter character,
                                 HelpEnding ending,
                                 final TalkEndingListener listener) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.fragment_happy_end_dialog, null);

        // レイアウトを設定
        setContentView(view);

        // エンディングタイトル設定
        Log.d(TAG, "エンディングタイトル:" + ending.getEndingTitle());
        titleText = view.findViewById(R.id.happy_end_title_text);

        // エンディングメッセージ設定
        messageText = view.findViewById(R.id.happy_end_text_view);

        String title = ending.getEndingTitle();
        String message = ending.getMessage();

        titleText.setText(title);
        messageText.setText(message);

        // クローズボタン設定
        closeButton = view.findViewById(R.id.happy_end_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() comes before the listener, so the ad is already paused. This path
                // always passes true for listReload.
                dismiss();
                listener.onCloseClick(true);
            }
        });

        // フレンドリスト遷移ボタン処理
        friendListButton = view.findViewById(R.id.happy_end_friend_list_button);
        friendListButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same order as the close button: the dialog closes and the ad pauses before
                // onFriendListClick runs.
                dismiss();
                listener.onFriendListClick();
            }
        });

        // 広告設定
        loadAd(true);
        // Set before show() so that the first onShow already starts the ad.
        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // 広告の受信を停止する
                if (adView != null) {
                    adView.pause();
                }
            }
        });
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (adView != null) {
                    // 広告受信開始
                    adView.start();
                }
            }
        });

        // ダイアログを表示
        show();
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[TalkEndingDialog] Pressed back button.");
        // super cancels the dialog, which dismisses it and pauses the ad, but calls neither
        // listener method.
        super.onBackPressed();
    }
}
