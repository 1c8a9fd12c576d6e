/*
 * Shows a full-screen dialog with one submit button that calls the caller's listener and then
 * closes; back presses are ignored.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;

import jp.zenranor.neesuku_childdream.R;

public class WaitFlagDialog extends AppCompatDialog {

    private static final String TAG = "AdMovieDialog";

    private LayoutInflater inflater;

    private ImageButton submitButton;

    public WaitFlagDialog(Context context) {
        super(context, R.style.FullscreenTheme);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        inflater = LayoutInflater.from(context);
    }



    /**
     * listener must be non-null; it is read only when the button is tapped.
     */
    public final void showDialog(final OnWaitFlagDialogListener listener) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.fragment_wait_flag_dialog, null);

        // レイアウトを設定
        setContentView(view);

        submitButton = view.findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss(), so the dialog is still showing while it
                // runs.
                listener.onWaitFlagSubmit();
                dismiss();
            }
        });

        // ダイアログを表示
        show();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not cancel the dialog.
        Log.d(TAG, "[WaitFlagDialog] Pressed back button.");
    }
}
