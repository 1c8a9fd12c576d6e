/*
 * Builds the Others screen. onCreateView inflates the layout, puts a fixed version string into the
 * version text and loads six drawables into their image views through Glide at 450 by 450. It also
 * registers a local receiver for the DB-update action. onResume then reads the last update date
 * from the default shared preferences, formats it with the LevelUtils date format and shows it, so
 * the text is refreshed each time the fragment returns to view. The receiver is created with the
 * fragment and removed in onDestroy, pairing with its registration.
 */
package jp.zenranor.neesuku_childdream.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import jp.zenranor.neesuku_childdream.GlideHelper;
import jp.zenranor.neesuku_childdream.R;
import jp.zenranor.neesuku_childdream.level.LevelUtils;
import jp.zenranor.neesuku_childdream.level.UserPrefs;

/**
 * その他画面（バージョン・更新時刻・画像の表示）
 */
public class OthersFragment extends Fragment {
    private TextView updateText;
    private TextView versionText;

    private Handler handler = new Handler();

    /**
     * Looks at the action only while the fragment is added, not detached and its state not yet
     * saved.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && !isDetached()) {
                if (!isStateSaved()) {
                    if ("jp.zenranor.neesuku_childdream.ACTION_UPDATE_DB".equals(intent.getAction())) {
                    }
                }
            }
        }
    };

    /**
     * 画像を読み込み
     */
    private void loadImage(View view, final int resId, int logo) {
        ImageView imageView = (ImageView) view.findViewById(resId);
        // override(450, 450) makes Glide decode the image at 450 by 450 pixels instead of the
        // view's measured size. The drawable is resolved from resources first and passed to load()
        // as an object.
        GlideHelper.with(getContext()).load(getResources().getDrawable(logo)).override(450, 450).into(imageView);
    }

    /**
     * 表示生成
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_others, container, false);
        updateText = (TextView) root.findViewById(R.id.others_update);
        versionText = (TextView) root.findViewById(R.id.others_version);
        // The version is a literal substituted into others_version_format, not read from the
        // installed package, so it must be changed here on each release.
        versionText.setText(getString(R.string.others_version_format, "1.0.3"));

        // Each call pairs an ImageView id in fragment_others with the drawable loaded into it.
        loadImage(root, R.id.image_ri, R.drawable.ri);
        loadImage(root, R.id.image_senri_no_kifu, R.drawable.senri_no_kifu);
        loadImage(root, R.id.image_hisome_no_yuki, R.drawable.hisome_no_yuki);
        loadImage(root, R.id.image_angel_whisper, R.drawable.angel_whisper);
        loadImage(root, R.id.image_ningyou_no_kizuato, R.drawable.ningyou_no_kizuato);
        loadImage(root, R.id.image_osushi, R.drawable.osushi);

        // BroadcastReceiverを登録
        IntentFilter filter = new IntentFilter();
        filter.addAction("jp.zenranor.neesuku_childdream.ACTION_UPDATE_DB");
        // Registered on LocalBroadcastManager, so only broadcasts sent within this app arrive; onDestroy()
        // unregisters the same instance.
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(updateReceiver, filter);

        return root;
    }

    /**
     * 更新時刻表示
     */
    public void showUpdateTime() {
        // Relies on updateText being set by onCreateView(), so this must not run before the view is created.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        java.util.Date date = UserPrefs.getLastUpdateDate(prefs);

        DateFormat sdf = LevelUtils.getDateFormat();
        // The pattern comes from LevelUtils.getDateFormat(). The same string is written to the
        // info log and then shown on screen.
        String updateLog = sdf.format(date);

        Log.i("updateTime ", updateLog);

        updateText.setText(getString(R.string.others_update_format, updateLog));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The update time is reread from preferences on every onResume(), after the superclass call.
        showUpdateTime();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Removes the receiver registered in onCreateView. getContext() still returns the context
        // here because onDetach runs after onDestroy.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(updateReceiver);
    }
}
