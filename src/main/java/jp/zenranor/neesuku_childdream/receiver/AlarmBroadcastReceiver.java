/*
 * Receives alarm broadcasts and passes the context and intent to AlarmHandler.handleAlarm, with
 * verbose log lines marking when the handling starts and when it ends.
 */
package jp.zenranor.neesuku_childdream.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import jp.zenranor.neesuku_childdream.level.AlarmHandler;

/**
 * アラーム通知
 */
public class AlarmBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v("AlarmBroadcastReceiver", "onReceive");
        AlarmHandler.handleAlarm(context, intent);
        Log.v("AlarmBroadcastReceiver", "onReceive--end--");
    }
}
