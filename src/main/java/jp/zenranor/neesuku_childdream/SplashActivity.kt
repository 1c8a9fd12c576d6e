/*
 * Runs the app's start screen: it shows a title image, then after a fixed delay switches to a
 * tap-to-start screen with a refresh button. A tap starts a chain of downloads driven by
 * dispatchState. Each sync method formats a stored last-check date from the shared preferences,
 * asks WebApiRequest for data since then, stores the returned date and posts the next state name.
 * Any failure posts "ERROR", which shows a message and restores tap-to-start. After the last step
 * the sync start time is saved, a name dialog runs if no user name is stored, and MainActivity
 * replaces this screen.
 */
package jp.zenranor.neesuku_childdream

import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.preference.PreferenceManager
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar

import io.realm.Realm

import java.text.SimpleDateFormat
import java.util.Date

import jp.zenranor.neesuku_childdream.api.WebApiRequest
import jp.zenranor.neesuku_childdream.level.LevelUtils
import jp.zenranor.neesuku_childdream.level.PrefKey
import jp.zenranor.neesuku_childdream.level.UserPrefs
import jp.zenranor.neesuku_childdream.level.AppUtils
import jp.zenranor.neesuku_childdream.model.OnCompleteTransaction
import jp.zenranor.neesuku_childdream.model.Sex
import jp.zenranor.neesuku_childdream.ui.NameInputDialog

class SplashActivity : AppCompatActivity() {

    private val tag = "SplashActivity"
    /**
     * Created while the activity is constructed on the main thread, so posts run there;
     * dispatchState and the name-check result go through it so UI work runs on the main thread
     * whichever thread the callback arrives on.
     */
    private val handler = Handler()
    /**
     * Kept separate from handler so onDestroy can cancel the delayed tap-to-start switch alone.
     */
    private val tapToStartHandler = Handler(Looper.getMainLooper())
    /**
     * When run, hides the status and navigation bars on the splash image, and IMMERSIVE_STICKY
     * lets a swipe reveal them only briefly.
     */
    private val hideSystemUi = Runnable {
        val contentView = findViewById<ImageView>(R.id.splash_image)
        contentView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LOW_PROFILE or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
    }

    private lateinit var realm: Realm
    private lateinit var prefs: SharedPreferences
    private lateinit var progressBar: ProgressBar
    private lateinit var tapLayout: View
    private lateinit var introView: View
    private lateinit var webApiRequest: WebApiRequest
    /**
     * Device key sent with every fetch; starts as the stored UUID and is replaced in onCreate when
     * the install check fails.
     */
    private lateinit var dbKey: String
    private lateinit var refreshButton :ImageButton
    /**
     * Set by startSync and read by saveLastUpdate; saveLastUpdate is reached only at the end of a
     * chain begun by startSync, so the lateinit value is always set by then.
     */
    private lateinit var lastUpdateString:String
    private lateinit var blackAlphaLayout: FrameLayout

    /**
     * 初回起動処理
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)

        //full screen.
        val content = findViewById<View>(android.R.id.content)
        // LAYOUT_STABLE with LAYOUT_FULLSCREEN lets the layout draw behind the status bar without
        // hiding the bar itself.
        content.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN

        // プログレスバーを持ってくる
        progressBar = findViewById<ProgressBar>(R.id.progress_splash)
        tapLayout = findViewById<View>(R.id.splash_tap_to_start)
        introView = findViewById<View>(R.id.splash_intro)
        refreshButton = findViewById(R.id.reflesh_button)
        blackAlphaLayout = findViewById(R.id.black_alpha_layout)

        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        
        realm = Realm.getDefaultInstance()

        dbKey = UserPrefs.getUuid(prefs)

        webApiRequest = WebApiRequest()

        // UUIDを返す（生成する）事でアプリのインストール状態を確認。
        if (!UserPrefs.isInitialApp(prefs)){
            // When UserPrefs.isInitialApp is false, the UUID read above is discarded for a loaded
            // or newly created device id, and the preferences are reset around that id.
            dbKey = AppUtils.loadOrCreateDeviceId(this, prefs)
            UserPrefs.resetPreferences(prefs, dbKey)
        }

        // Before this runs (delay, 5000 ms) neither view has a click listener, so early taps do
        // nothing; afterwards the image swaps to the loading background and the tap prompt starts
        // animating.
        tapToStartHandler.postDelayed({
            findViewById<ImageView>(R.id.splash_image).setImageResource(R.drawable.loading_bg)
            tapLayout.startAnimation(
                AnimationUtils.loadAnimation(this, R.anim.splash_tap_to_start))
            tapLayout.visibility = View.VISIBLE
            introView.visibility = View.INVISIBLE
            progressBar.visibility = View.INVISIBLE


            // メインタイトル画面に画面をタップするとキャラクター情報のダウンロードに移行する。
            findViewById<ImageView>(R.id.splash_image).setOnClickListener {
                introView.visibility = View.VISIBLE
                showBlackOverlay()
                startSync()
            }
            tapLayout.setOnClickListener {
                introView.visibility = View.VISIBLE
                showBlackOverlay()
                startSync()
            }

            // The refresh button appears only once the tap-to-start screen is shown.
            refreshButton.visibility = View.VISIBLE
            refreshButton.setOnClickListener {
                Log.v(tag, "refresh clicked")
                onRefreshRequested()
            }
        }, delay.toLong())
    }

    override fun onDestroy() {
        Log.d(tag, "onDestroy.")
        // Drops the tap-to-start switch if the splash goes away before it ran.
        tapToStartHandler.removeCallbacksAndMessages(null)
        // Pairs with Realm.getDefaultInstance in onCreate.
        realm.close()
        // Clears the image so the view no longer holds its drawable.
        findViewById<ImageView>(R.id.splash_image).setImageBitmap(null)
        super.onDestroy()
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }

    /**
     * A null message shows the dialog with no text, as when the name check returns neither name nor
     * message.
     */
    private fun showDialog(message: CharSequence?) {
        AlertDialog.Builder(this).setMessage(message).setPositiveButton(R.string.splash_btn_close, DialogInterface.OnClickListener { dialog, _ ->
            dialog.dismiss()
        }).create().show()
    }

    /**
     * Each sync step is given the state that follows it, so the order is fixed here. For example,
     * "CHARACTERS" runs syncCharacters("MESSAGE"), whose success posts "MESSAGE", and so on until
     * syncHints posts "DONE". "DONE", or any unmatched string, falls to onSetupDone. Posting lets
     * the current callback return before the next request starts.
     */
    private fun dispatchState(state: String) {
        // Logs the tag field, not the state being dispatched.
        Log.i("SplashActivity", "[SPLASH] processApi:${this.tag}")
        handler.post {
            when (state) {
                "ERROR" -> showError()
                "CHARACTERS" -> syncCharacters("MESSAGE")
                "MESSAGE" -> syncMessage("ENDING")
                "ENDING" -> syncEnding("MESSAGE_SOUND")
                "MESSAGE_SOUND" -> syncSound("MESSAGE_IMAGE")
                "MESSAGE_IMAGE" -> syncImage("TALK_SPEED")
                "TALK_SPEED" -> syncTalkSpeed("HINT")
                "HINT" -> syncHints("DONE")
                else ->  {
                    onSetupDone()
                }
            }
        }
    }

    private fun syncCharacters(nextState: String) {
        // The stored date is formatted with the shared format and sent as the lower bound for the
        // character fetch.
        var date = UserPrefs.getLastCharacter(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchCharacters(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i(tag, "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    // A success with a null dateStr keeps the stored date but still moves on. A
                    // dateStr that does not match the format makes SimpleDateFormat.parse throw
                    // ParseException inside the callback.
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastCharacter(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    Log.i(tag, "fail")
                    // Any failure abandons the remaining steps; the next tap restarts from
                    // "CHARACTERS".
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] CharacterSet => onCreate.")
    }

    private fun syncMessage(nextState:String) {
        // Same pattern as syncCharacters, using the LastMessage date and the message fetch.
        var date = UserPrefs.getLastMessage(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchMessages(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastMessage(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] MessageSet => onCreate.")
    }

    private fun syncEnding(nextState:String) {
        // Same pattern, using the LastEnding date and the ending fetch.
        var date = UserPrefs.getLastEnding(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchEndings(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastEnding(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] EndingSet => onCreate.")
    }

    private fun syncSound(nextState:String) {
        // Same pattern, using the LastSound date and the message sound fetch.
        var date = UserPrefs.getLastSound(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchMessageSounds(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastSound(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] MessageSoundSet => onCreate.")
    }

    private fun syncImage(nextState:String) {
        // Same pattern, using the LastImage date and the message image fetch.
        var date = UserPrefs.getLastImage(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchMessageImages(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastImage(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] MessageImageSet => onCreate.")
    }

    private fun syncTalkSpeed(nextState:String) {
        // Same pattern, using the LastTalkSpeed date and the talk speed fetch.
        var date = UserPrefs.getLastTalkSpeed(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchTalkSpeed(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastTalkSpeed(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] MessageImageSet => onCreate.")
    }

    private fun syncHints(nextState:String) {
        // Same pattern and final step, using the LastHints date; on success it posts "DONE".
        var date = UserPrefs.getLastHints(prefs)
        val formatter = LevelUtils.getDateFormat()
        var lastCheckDate = formatter.format(date)
        webApiRequest.fetchHints(dbKey, lastCheckDate, object : OnCompleteTransaction {
            override fun onCompleteTransaction(isSuccess: Boolean, dateStr: String?) {
                Log.i("SplashActivity", "[SPLASH] Done loading:$isSuccess")
                if (isSuccess) {
                    dateStr?.let {
                        date = formatter.parse(dateStr)
                        UserPrefs.setLastHints(prefs, date!!)
                    }
                    dispatchState(nextState)
                } else {
                    dispatchState("ERROR")
                }
            }
        })
        Log.i("SplashActivity", "[SPLASH] MessageImageSet => onCreate.")
    }

    private fun onSetupDone() {
        Log.i(tag, "[SPLASH]doneProcess")
        // Stores the time captured when the sync started, not when it finished; a chain that fails
        // never gets here, so LastUpdateDate keeps its previous value.
        saveLastUpdate()
        progressBar.visibility = View.INVISIBLE
        introView.visibility = View.INVISIBLE

        if(!UserPrefs.hasUserName(prefs)) {
            // The result is posted to handler before any UI work. A name with no error creates the
            // user with Sex.Male.rawValue and opens the main screen. Any other result only shows
            // the error dialog (empty when errorMessage is null) and leaves the splash without the
            // tap-to-start listeners.
            NameInputDialog(this).showDialog(object: NameInputDialog.NameCheckListener {
                override fun onResult(username: String?, errorMessage: String?) {
                    handler.post {
                        if (errorMessage == null && username != null) {
                            UserPrefs.initUser(prefs, username, Sex.Male.rawValue)
                            openMain()
                        } else {
                            showDialog(errorMessage)
                        }
                    }
                }
            })
        } else {
            openMain()
        }
    }

    private fun openMain() {
        val main = Intent(this@SplashActivity, MainActivity::class.java)
        startActivity(main)
        // Finishing means Back from MainActivity does not return to the splash.
        finish()
    }

    /**
     * スプラッシュ画面の表示時間の設定を行う。
     */
    companion object {

        /**
         * タイトル表示時間 (ms)
         */
        private val SPLASH_DELAY = 5000
        private val FADE_DURATION = 300

        /**
         * Read once by the postDelayed call in onCreate, converted to Long milliseconds.
         */
        private val delay: Int get() = SPLASH_DELAY

    }

    /**
     * APIエラー遷移
     */
    private fun showError() {
        showDialog("データの取得に失敗しました。もう一度お試しください。")
        // Shows the message first, then re-arms the tap listeners so the user can retry the whole
        // chain.
        showTapToStart()
    }

    /**
     * タップ待ち受けに戻す
     */
    private fun showTapToStart() {
        // アイキャッチを隠す
        blackAlphaLayout.visibility = (View.GONE)
        // リスナーを戻してあげる。
        findViewById<ImageView>(R.id.splash_image).setOnClickListener{
            introView.visibility = View.VISIBLE
            showBlackOverlay()
            startSync()
        }
        tapLayout.setOnClickListener {
            introView.visibility = View.VISIBLE
            showBlackOverlay()
            startSync()
        }
        // The animation is restarted because showBlackOverlay cleared it.
        tapLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_tap_to_start))
        // 表示を元に戻す。
        tapLayout.visibility = View.VISIBLE
        progressBar.visibility = View.INVISIBLE
        introView.visibility = View.INVISIBLE
    }

    private fun onRefreshRequested() {
        Log.v("SplashActivity","appliRefresh")
        showRefreshDialog()
    }

    private fun showRefreshDialog() {
        // Cancelable, so Back or an outside tap dismisses the dialog without calling
        // onRefreshCancel.
        AlertDialog.Builder(this).setMessage("アプリデータをリフレッシュしますか？（ゲームデータを残したままアプリを修復します）")
            .setNegativeButton("いいえ", DialogInterface.OnClickListener { dialog, _ ->
                Log.v("refreshAlert","iie")
                dialog.dismiss()
                onRefreshCancel()
            })
            .setPositiveButton("はい", DialogInterface.OnClickListener{ dialog, _ ->
                Log.v("refreshAlert","hai")
                dialog.dismiss()
                onRefreshDone()
            })
            .setCancelable(true)
            .create().show()
    }

    /**
     * The overlay with an empty click listener is clickable, so it consumes taps on the views
     * beneath it. The start listeners are also removed, so no second startSync can begin while a
     * chain is running.
     */
    private fun showBlackOverlay() {
        // 以下を足して オーバーレイを黒にするカーテンっぽい方針
        blackAlphaLayout.visibility = (View.VISIBLE)
        // こいつを追加するとViewがクリックされる（本来の機能とは異なるものの）
        blackAlphaLayout.setOnClickListener {
            // このListenerは処理が実装されていないからHIT判定だけに使える。一旦全面のタップ無効化ではこれで処理しておく。
        }
        // クリックを消しておく。
        findViewById<ImageView>(R.id.splash_image).setOnClickListener(null)
        tapLayout.setOnClickListener(null)
        // 入力を無効にする。
        tapLayout.visibility = View.INVISIBLE
        // アニメーションを一旦削除。
        tapLayout.clearAnimation()
    }

    /**
     * リフレッシュを取り消す。特になし。
     */
    private fun onRefreshCancel() {
        Log.v("SplashActivity","appliRefreshCancel")
    }

    private fun onRefreshDone() {
        // The overlay goes up first to block input, then every last-check date is reset, so each
        // step of the new chain fetches from the defaults.
        Log.v("SplashActivity","appliRefreshDone")
        showBlackOverlay()
        saveLastDates()
        startSync()
    }

    /**
     * 更新者達を初期状態に戻す。
     */
    private fun saveLastDates() {
        // Each default is cast to Long; a default of another type would make the cast throw
        // ClassCastException before anything is stored.
        var date = Date(PrefKey.LastCharacter.defaultValue as Long)
        UserPrefs.setLastCharacter(prefs, date)

        date = Date(PrefKey.LastMessage.defaultValue as Long)
        UserPrefs.setLastMessage(prefs, date)

        date = Date(PrefKey.LastEnding.defaultValue as Long)
        UserPrefs.setLastEnding(prefs, date)

        date = Date(PrefKey.LastSound.defaultValue as Long)
        UserPrefs.setLastSound(prefs, date)

        date = Date(PrefKey.LastImage.defaultValue as Long)
        UserPrefs.setLastImage(prefs, date)

        date = Date(PrefKey.LastTalkSpeed.defaultValue as Long)
        UserPrefs.setLastTalkSpeed(prefs, date)

        date = Date(PrefKey.LastHints.defaultValue as Long)
        UserPrefs.setLastHints(prefs, date)
    }

    private fun startSync() {
        // The current time goes through the same format that saveLastUpdate parses with, so any
        // precision below the format's resolution is dropped before it is stored.
        val format: SimpleDateFormat = LevelUtils.getDateFormat()
        val date = Date()
        var lastCheckDate = format.format(date)
        Log.i("currentDate ", lastCheckDate)
        lastUpdateString = lastCheckDate

        // The progress bar stays visible until onSetupDone or showError hides it.
        progressBar.visibility = View.VISIBLE
        dispatchState("CHARACTERS")
    }

    private fun saveLastUpdate() {
        val format: SimpleDateFormat = LevelUtils.getDateFormat()
        // Parses the string built by startSync with the same format, so the round trip matches.
        val date = format.parse(lastUpdateString)
        prefs = PreferenceManager.getDefaultSharedPreferences(this)
        UserPrefs.setLastUpdateDate(prefs, date!!)
    }
}
