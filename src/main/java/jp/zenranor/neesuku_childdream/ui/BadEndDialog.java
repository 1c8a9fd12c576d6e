/*
 * Shows a full-screen ending dialog with a title, a message, a close button, an optional retry row
 * and a banner ad. showEnding inflates the layout, fills it from the HelpEnding and wires the
 * buttons to the caller's CloseListener and RetryListener. It then calls loadAd to put the ad view
 * into the layout and shows the dialog. The single ADG made in the constructor is started when the
 * dialog appears and paused when it is dismissed by any route, because both hooks are set before
 * show().
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.socdm.d.adgeneration.ADG;
import com.socdm.d.adgeneration.ADGConsts;
import com.socdm.d.adgeneration.ADGListener;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.model.HelpEnding;
import jp.zenranor.neesuku_childdream.model.HelpTalkCharacter;

public class BadEndDialog extends AppCompatDialog {

    private static final String TAG = "BadEndDialog";

    private LayoutInflater inflater;
    private ADG adView;
    private ConstraintLayout adLayout;

    private ImageButton closeButton;

    private ConstraintLayout buttonLayout;
    private ImageButton retryButton;

    private TextView titleText;
    private TextView messageText;


    public BadEndDialog(Context context) {
        // The transparent window background lets the inflated layout draw over whatever is behind
        // the dialog.
        super(context, R.style.FullscreenTheme);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Built once per dialog and added to the layout by loadAd, so it must not already have a
        // parent there; that holds when showEnding runs once per instance.
        adView = new ADG(context);
        inflater = LayoutInflater.from(context);
    }

    public interface CloseListener {
        void onClose();
    }

    public interface RetryListener {
        void onRetry();
    }

    /**
     * 広告ビュー設定
     */
    private void loadAd(){
        // findViewById searches the content view, so this needs setContentView to have run first;
        // before that it returns null and addView below fails.
        adLayout = findViewById(R.id.ad_layout);
        adView.setLocationId("ADG_LOCATION_ID_2");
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
                // NO_AD, NEED_CONNECTION and EXCEED_LIMIT end the attempt. Every other code calls
                // start() again at once, with no delay or limit.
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
        adLayout.addView(adView);
    }

    /**
     * ending must be non-null because it supplies both texts and the retry decision. listener must
     * be non-null because the close button calls it, and so must retryListener whenever the retry
     * row stays visible.
     */
    public final void showEnding(HelpTalkCharacter character,
                                 HelpEnding ending,
                                 final CloseListener listener,
                                 final RetryListener retryListener) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.fragment_bad_end_dialog, null);

        // レイアウトを設定
        setContentView(view);

        // エンディングタイトル設定
        Log.d("BadEndingDialog", "エンディングタイトル:" + ending.getEndingTitle());
        titleText = view.findViewById(R.id.bad_end_title_text);

        // エンディングメッセージ設定
        messageText = view.findViewById(R.id.bad_end_text_view);

        String title = ending.getEndingTitle();
        String message = ending.getMessage();

        titleText.setText(title);
        messageText.setText(message);

        // クローズボタン設定
        closeButton = view.findViewById(R.id.bad_end_dialog_close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // dismiss() comes first, so the OnDismissListener pauses the ad before the
                // caller's onClose runs.
                dismiss();
                listener.onClose();
            }
        });

        // リトライボタン設定
        buttonLayout = view.findViewById(R.id.button_layout);
        // With no return message ID, the whole retry row is GONE, so its button cannot be tapped
        // even though its listener is still set below.
        if (ending.getReturnMessageID() == null) {
            buttonLayout.setVisibility(View.GONE);
        }
        retryButton = view.findViewById(R.id.bad_end_retry_button);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                retryListener.onRetry();
            }
        });

        // 広告設定
        loadAd();
        // Both hooks are set before show(), so the first onShow already starts the ad. A dismiss
        // from the back key also reaches onDismiss, pausing the ad without calling either caller
        // listener.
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
}
