/*
 * Shows a full-screen profile editor with a name field, a sound switch and a fixed profile image,
 * and saves nothing itself. showEditor fills the views and shows the dialog. The close button
 * hands the typed name to checkName, which reports the outcome through NameSaveCallback. Tapping
 * the dimmed backdrop dismisses the dialog without any callback, the back key is ignored, and the
 * dialog closes itself only when the server accepts the name.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;

import java.io.IOException;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EditProfileDialog extends android.support.v7.app.AppCompatDialog {

    private LayoutInflater inflater;

    private FrameLayout backAlphaLayout;
    private ConstraintLayout dialogLayout;

    private Switch soundSwitch;
    private EditText nameInput;

    private ImageButton closeButton;

    public EditProfileDialog(Context context) {
        super(context, R.style.FullscreenTheme);

        // 背景透過
        if (this.getWindow() != null) {
            this.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * プロフィールダイアログのエントリーポイント
     */
    public final void showEditor(String immediateName, boolean immediateSw, final NameSaveCallback callback) {
        // 設定画面のレイアウトを設定
        View view = inflater.inflate(R.layout.fragment_edit_profile_dialog, null);
        setContentView(view);

        this.backAlphaLayout = view.findViewById(R.id.back_alpha_layout);
        // Taps on the dimmed area around the panel close the dialog without calling the callback,
        // so any edits are discarded.
        this.backAlphaLayout.setClickable(true);
        this.backAlphaLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeDialog();
            }
        });

        this.dialogLayout = view.findViewById(R.id.dialog_layout);
        // A null listener still marks the panel clickable, so taps on it are consumed here instead
        // of falling through to the backdrop and closing the dialog.
        this.dialogLayout.setOnClickListener(null);

        // switchの初期化
        this.soundSwitch = view.findViewById(R.id.switch_sound);
        this.soundSwitch.setChecked(immediateSw);

        // ユーザ名の初期化
        this.nameInput = view.findViewById(R.id.edit_input_user_name);
        this.nameInput.setText(immediateName);

        // 閉じるボタンを取得
        this.closeButton = view.findViewById(R.id.btn_close_pane);
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close button does not dismiss directly; it validates the current text, and
                // the dialog closes only if the server accepts the name.
                checkName(nameInput.getText().toString(), callback);
            }
        });

        // プロフィール画像を初期化
        ImageView imageView = view.findViewById(R.id.image_profile);
        GlideHelper.with(getContext()).load(getContext().getResources().getDrawable(R.drawable.user)).fitCenter().into(imageView);

        // Each call inflates and binds the views again, so the editor can be reopened with fresh
        // initial values.
        this.show();
    }

    /**
     * On success, name is the accepted name and message is null. On rejection or network error,
     * name is null and message holds the alert text. sound_sw always carries the switch state read
     * when the close button was pressed.
     */
    public interface NameSaveCallback {
        void onResult(String name, boolean sound_sw, String message);
    }

    private void checkName(String name, NameSaveCallback callback) {
        // Read before the request so every result path reports the same switch state, even though
        // the network reply arrives later.
        final boolean soundEnabled = soundSwitch.isChecked();
        // Null or empty names skip the network and are rejected at once, leaving the dialog open.
        if (name != null && name.length() != 0) {
            OkHttpClient client = new OkHttpClient();
            FormBody body = new FormBody.Builder()
                    .add("name", name)
                    .build();
            Request request = new Request.Builder()
                    .url(WebApiRequest.resolve("https://api.example/api/name_check"))
                    .post(body)
                    .build();

            // enqueue sends the request asynchronously, so checkName returns immediately and both
            // handlers below run on an OkHttp worker thread rather than the caller's thread.
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.w(TAG, "[SPLASH] exception", e);
                    // A transport failure reports a null name with the network error text and
                    // leaves the dialog open.
                    callback.onResult(null, soundEnabled, getContext().getString(R.string.alert_network_error));
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String body = response.body().string();
                    Log.d(TAG, "[SPLASH] nameCheck body: " + body);

                    // Only a response body of exactly "T" accepts the name. Any other body,
                    // including the body of a non-success HTTP status, is reported as an invalid
                    // name.
                    if ("T".equals(body)) {
                        callback.onResult(name, soundEnabled, null);
                        EditProfileDialog.this.dismiss();
                    } else {
                        callback.onResult(null, soundEnabled, getContext().getString(R.string.splash_alert_invalid_user_name));
                    }
                }
            });
        } else {
            callback.onResult(null, soundEnabled, getContext().getString(R.string.splash_alert_invalid_user_name));
        }
    }

    public void closeDialog() {
        dismiss();
    }

    private static final String TAG = "ProfileDialog";

    @Override
    public void onBackPressed() {
        Log.d(TAG, "[SPLASH] Pressed back button.");
        //戻るボタン無効化
    }
}
