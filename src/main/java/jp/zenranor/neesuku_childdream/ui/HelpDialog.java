/*
 * Shows the help layout full screen over a transparent window; showHelp inflates and shows it, a
 * tap anywhere on it closes it, and the back button is swallowed, so only a tap dismisses it.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import jp.zenranor.neesuku_childdream.R;

public class HelpDialog extends AppCompatDialog {
    private LayoutInflater inflater;

    public HelpDialog(Context context) {
        super(context, R.style.FullscreenTheme);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        inflater = LayoutInflater.from(context);
    }

    /**
     * Inflates a new layout on each call and replaces the dialog's content with it.
     */
    public final void showHelp() {
        View dialogLayout = inflater.inflate(R.layout.fragment_help_dialog, null);
        setContentView(dialogLayout);

        dialogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        show();
    }

    /**
     * super is not called, so pressing back leaves the dialog open.
     */
    @Override
    public void onBackPressed() {
        //nothing.
        Log.d("HelpDialog", "[HelpDialog] Pressed back button.");
    }
}
