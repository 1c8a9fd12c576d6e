/*
 * Runs the board message form: an EditText, one dialog that shows either progress or a message,
 * and a POST through WebApiRequest. submitMessage checks the input, puts up the progress dialog
 * and sends the name and text. Each reply is posted to handler, so the result is handled on the
 * thread that created the fragment. On success the host is told and the field is cleared. On
 * failure a network error replaces the progress dialog. The single progressDialog field tracks
 * whichever dialog is up.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.api.WebApiRequest;

/**
 * Form for posting a board message. It reports a successful post to the host through
 * OnCompletePostMessageListener.
 */
public class BbsWritingFragment extends Fragment {

    private WebApiRequest apiClient;

    private EditText messageInput;

    private AlertDialog progressDialog;

    private OnCompletePostMessageListener listener;

    /**
     * Handler() binds to the looper of the thread that constructs the fragment. Network callbacks
     * are handed here before they touch views or dialogs.
     */
    private Handler handler = new Handler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bbs_writing, container, false);

        this.messageInput = view.findViewById(R.id.bbs_message);
        this.messageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    // getActivity() is non-null only while attached. Losing focus hides the soft
                    // keyboard for this field.
                    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        });

        this.apiClient = new WebApiRequest();
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnCompletePostMessageListener. Attaching to any other context throws.
        if (context instanceof OnCompletePostMessageListener) {
            this.listener = (OnCompletePostMessageListener) context;
        } else {
            String err = context.toString() + " must implement OnCompletePostMessageListener";
            throw new RuntimeException(err);
        }
    }

    /**
     * Only one dialog is up at a time. Any current one is dismissed first, and its
     * OnDismissListener clears progressDialog because the field still points at it; the new dialog
     * is assigned right after.
     */
    private void showDialog(final String msg) {
        // メッセージダイアログ、msgがnullならプログレスダイアログを表示する
        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        // Clears the field when this dialog closes, so the next call does not
                        // dismiss it again. A dialog that replaced it keeps the field.
                        if (progressDialog == dialog) {
                            progressDialog = null;
                        }
                    }
                });
        // A non-null msg gives a message with a close button. A null msg gives the progress
        // layout, which has no button, so it closes only through back, a later showDialog or the
        // success path.
        if (msg != null) {
            builder.setMessage(msg)
                    .setPositiveButton(R.string.splash_btn_close, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
        } else {
            builder.setView(this.getLayoutInflater().inflate(R.layout.fragment_alert_progress_dialog, null));
        }

        progressDialog = builder.create();
        progressDialog.show();
    }

    /** The writing screen is shown and can take a post. */
    public boolean isReady() {
        // messageInput is assigned in onCreateView, so this stays false until the view is first
        // created.
        return isAdded() && messageInput != null;
    }

    /** The screen has its text field. */
    public boolean hasText() {
        return messageInput.getText() != null;
    }

    /** A post is on its way (its progress dialog is up) or its result is shown. */
    public boolean isSubmitting() {
        return progressDialog != null;
    }

    public void submitMessage(final String name) {
        final String msg;

        // Empty text shows the no-input message and sends nothing. Only the length is tested, so
        // text made only of spaces is sent.
        if (this.messageInput.getText().length() == 0) {
            showDialog(this.getString(R.string.bbs_error_no_input));
        } else {
            msg = this.messageInput.getText().toString();

            // The progress dialog goes up before the request, so isSubmitting() is true from here
            // until a dialog closes.
            showDialog(null);

            apiClient.postMessage(name, msg)
                    .setFailureListener(new WebApiRequest.FailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // If the fragment is no longer added when this runs, it
                                    // returns and the progress dialog is left as it is.
                                    if (!isAdded()) {
                                        return;
                                    }
                                    showDialog(getString(R.string.alert_network_error));
                                }
                            });
                        }
                    })
                    .setResponseListener(new WebApiRequest.ResponseListener() {
                        @Override
                        public void onResponse(okhttp3.Response response) {
                            // Only the HTTP status is checked; the body is not read.
                            if (response.isSuccessful()) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The host is told before the state checks, so it hears of
                                        // the post even when the view cannot be updated. After
                                        // onDetach the listener is null and nothing is called.
                                        if (listener != null) {
                                            listener.onCompletePostMessage();
                                        }
                                        if (!isAdded()) {
                                            return;
                                        }
                                        if (isDetached()) {
                                            return;
                                        }
                                        // After the state is saved, the text is kept and the
                                        // progress dialog stays up.
                                        if (isStateSaved()) {
                                            return;
                                        }
                                        messageInput.setText(null);
                                        // Dismissing runs the OnDismissListener, which nulls
                                        // progressDialog, so isSubmitting() turns false.
                                        if (progressDialog != null) {
                                            progressDialog.dismiss();
                                        }
                                    }
                                });
                            } else {
                                // A status outside 200 to 299 gets the same network error message
                                // as a failed request.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        showDialog(getString(R.string.alert_network_error));
                                    }
                                });
                            }
                        }
                    })
                    .send();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Cleared so that replies arriving after detach do not reach the former host.
        this.listener = null;
    }
}
