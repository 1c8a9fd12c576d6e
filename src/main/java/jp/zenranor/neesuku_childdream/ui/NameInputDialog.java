/*
 * Asks the user for a name in a full-screen dialog and has the server check it before accepting
 * it. showDialog inflates the layout and wires the close button to checkName. checkName answers
 * the caller's NameCheckListener at once for an empty name, or later from an asynchronous OkHttp
 * POST. Only an accepted name dismisses the dialog, and back presses are ignored.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.io.IOException;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;

public class NameInputDialog extends AppCompatDialog {
    private static final String TAG = "ProfileDialog";

    private LayoutInflater inflater;

    private EditText nameInput;

    private ImageButton closeButton;

    /**
     * onResult gets a non-null userName with a null message when the name is accepted, and a null
     * userName with a message to show in every other case.
     */
    public interface NameCheckListener {
        void onResult(String userName, String message);

    }

    public NameInputDialog(Context context) {
        super(context, R.style.FullscreenTheme);

        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        inflater = LayoutInflater.from(context);
    }

    /**
     * 名前チェック
     *
     * @param name     名前
     * @param listener リスナー
     */
    private void checkName(final String name, final NameCheckListener listener) {
        // An empty or null name is reported synchronously on the caller's thread, and no request
        // is made.
        if (name == null || name.length() == 0) {
            listener.onResult(null, getContext().getString(R.string.splash_alert_empty_user_name));
            return;
        }

        okhttp3.OkHttpClient okHttpClient = new okhttp3.OkHttpClient();

        okhttp3.FormBody formBody =
                new okhttp3.FormBody.Builder()
                        .add("name", name)
                        .build();
        okhttp3.Request request =
                new okhttp3.Request.Builder()
                        .url(jp.zenranor.neesuku_childdream.api.WebApiRequest.resolve("https://app.example/api/name_check"))
                        .post(formBody)
                        .build();

        okhttp3.Call call = okHttpClient.newCall(request);
        // enqueue runs these callbacks on an OkHttp worker thread, so listener.onResult and
        // dismiss() are called from there rather than from the main thread.
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) throws IOException {
                String body = response.body().string();

                Log.d(TAG, "[SPLASH] nameCheck body: " + body);

                // サーバーが "T" を返したら使用可能な名前
                if ("T".equals(body)) {
                    listener.onResult(name, null);
                    dismiss();
                } else {
                    // Any other body, even "T" followed by a newline, counts as a rejection and
                    // leaves the dialog open for another try.
                    listener.onResult(null, getContext().getString(R.string.splash_alert_invalid_user_name));
                }
            }

            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                Log.w(TAG, "[SPLASH] exception", e);
                // A failed request also leaves the dialog open, so the user can press the button
                // again.
                listener.onResult(null, getContext().getString(R.string.alert_network_error));
            }
        });
    }

    public final void showDialog(final NameCheckListener listener) {
        // レイアウトを生成
        View view = inflater.inflate(R.layout.fragment_user_name_input_dialog, null);

        // レイアウトを設定
        setContentView(view);

        nameInput = view.findViewById(R.id.edit_input_user_name);
        closeButton = view.findViewById(R.id.btn_close_pane);
        // The button does not close the dialog directly. It starts a name check, and the dialog
        // closes only when the server accepts the name.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkName(nameInput.getText().toString(), listener);
            }
        });

        final ImageView profileImage = view.findViewById(R.id.image_profile);
        GlideHelper.with(getContext())
                .load(getContext().getResources().getDrawable(R.drawable.user))
                .fitCenter().into(profileImage);

        // ダイアログを表示
        try {
            // An exception from show() is printed and swallowed, leaving the dialog unshown
            // without telling the caller.
            show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not cancel the dialog.
        Log.d(TAG, "[SPLASH] Pressed back button.");
    }
}
