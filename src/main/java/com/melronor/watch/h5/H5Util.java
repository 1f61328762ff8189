/*
 * Static helper shared by the two activities for rewarded-video and full-screen interstitial ads,
 * vibration, string storage in shared preferences, and logging. Every method reaches the system
 * through mMainActivity, which MainActivity.onCreate assigns, so nothing here works before that
 * activity is created. showVideo stores the caller's callback, creates a single RewardVideoAD the
 * first time, and then either loads it or shows an ad already loaded, depending on mVideoState.
 * The listener reports the outcome through the stored callback on close or error, then resets the
 * load state and reward flag so the next call loads afresh.
 */
package com.melronor.watch.h5;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Vibrator;
import android.util.Log;

import androidx.annotation.IntDef;

import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public class H5Util {
    /**
     * Set in MainActivity.onCreate; it is null until then, and every method below dereferences it.
     */
    public static Activity mMainActivity;
    public static final String AppId = "YOUR_GDT_APP_ID";  //账号ID
    public static final String SplashId = "YOUR_SPLASH_POS_ID";  //开屏ID
    public static final String InterId = "";  //插屏半屏广告ID
    public static final String InterFullId = "YOUR_INTERSTITIAL_POS_ID";  //插屏全屏广告ID
    public static final String VideoId = "YOUR_REWARD_VIDEO_POS_ID";  //激励视频广告ID

    public static final boolean mNeedYsxy = true;   //是否需要弹隐私协议窗口
    public static final boolean mInterHalf = false;   //插屏广告类型，true:半屏，false:全屏

    /**
     * Replaced by a new ad object on each showInter call and set to null once that ad is closed.
     */
    public static UnifiedInterstitialAD mInter;

    /**
     * Loading makes showVideo skip a new loadAD call, Loaded lets it show at once, and Nothing,
     * restored after close or error, makes it load again.
     */
    private static int mVideoState = STATE_VIDEO_LOAD.Nothing;
    private static RewardVideoAD mVideo;
    /**
     * Callback waiting for the current video result; it is set to null once a result has been
     * delivered, so each callback is told at most once.
     */
    private static RewardVideoCallback mVideoBack;
    /**
     * Set by onReward and read on close to choose END_AD over NO_AD; it is cleared before each
     * show and after each close or error.
     */
    private static boolean mVideoEnd = false;

    /**
     * Result codes passed to RewardVideoCallback; showVideo only ever passes END_AD or NO_AD.
     */
    @IntDef(value = {
        STATE_VIDEO_END.NO_AD,
        STATE_VIDEO_END.HAS_AD,
        STATE_VIDEO_END.END_AD,
        STATE_VIDEO_END.CANCEL_AD,
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE_VIDEO_END {
        int NO_AD = 0;
        int HAS_AD = 1;
        int END_AD = 2;
        int CANCEL_AD = 3;
    }
    
    /**
     * Called on the UI thread with the outcome of one showVideo request.
     */
    public interface RewardVideoCallback {
        public void onResult(@STATE_VIDEO_END int result);
    }
    
    /**
     * Load states of the shared rewarded-video ad, held in mVideoState.
     */
    @IntDef(value = {
        STATE_VIDEO_LOAD.Loading,
        STATE_VIDEO_LOAD.Loaded,
        STATE_VIDEO_LOAD.Nothing
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface STATE_VIDEO_LOAD {
        int Loading = 0;
        int Loaded = 1;
        int Nothing = -1;
    }

    /**
     * Trace of a first call: mVideo is null, so it is created; the state is Nothing, so it becomes
     * Loading and loadAD runs; onADLoad then sets Loaded and shows the ad because a callback is
     * waiting. A call made while the state is Loading only replaces the stored callback.
     */
    public static void showVideo(RewardVideoCallback _callback) {
        mMainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The callback is stored before any branch, so whichever listener event comes next
                // is reported to the latest caller.
                mVideoBack = _callback;
                // Created once with the application context and then reused; its listener reads
                // only static fields, so it keeps working for later callers.
                if (mVideo == null)
                    mVideo = new RewardVideoAD(mMainActivity.getApplicationContext(), VideoId, new RewardVideoADListener() {
                        @Override
                        public void onADLoad() {
                            // The ad is shown at once only if a caller is still waiting; otherwise
                            // it stays Loaded so the next showVideo can show it directly.
                            mVideoState = STATE_VIDEO_LOAD.Loaded;
                            if (mVideoBack != null)
                                mVideo.showAD();
                        }

                        @Override
                        public void onVideoCached() {
                        }

                        @Override
                        public void onReward(Map<String, Object> map) {
                            // Marks that the reward was earned; the close handler turns this into
                            // END_AD.
                            mVideoEnd = true;
                        }

                        @Override
                        public void onADClose() {
                            // Posted to the UI thread because the callback from MainActivity
                            // drives the WebView, which must be used on that thread.
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mVideoBack != null) {
                                        // Example: reward earned, then closed, gives END_AD (2);
                                        // closed early with no reward gives NO_AD (0).
                                        mVideoBack.onResult(mVideoEnd ? STATE_VIDEO_END.END_AD : STATE_VIDEO_END.NO_AD);
                                        mVideoBack = null;
                                    }
                                    // Resetting to Nothing means the next showVideo loads a fresh
                                    // ad rather than reusing the one just shown.
                                    mVideoState = STATE_VIDEO_LOAD.Nothing;
                                    mVideoEnd = false;
                                }
                            });
                        }

                        @Override
                        public void onADShow() {

                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onADExpose() {

                        }

                        @Override
                        public void onADClick() {

                        }

                        @Override
                        public void onError(AdError adError) {
                            mMainActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mVideoBack != null) {
                                        // Any load or play error is reported as NO_AD, even if a
                                        // reward had been flagged.
                                        mVideoBack.onResult(STATE_VIDEO_END.NO_AD);
                                        mVideoBack = null;
                                    }
                                    mVideoState = STATE_VIDEO_LOAD.Nothing;
                                    mVideoEnd = false;
                                }
                            });
                        }
                    });
                // The Loaded state shows the cached ad, Nothing starts a load, and Loading does
                // nothing further, since onADLoad will show the ad for the stored callback.
                if (mVideoState ==  STATE_VIDEO_LOAD.Loaded) {
                    mVideoEnd = false;
                    mVideo.showAD();
                } else if (mVideoState ==  STATE_VIDEO_LOAD.Nothing) {
                    mVideoState = STATE_VIDEO_LOAD.Loading;
                    mVideo.loadAD();
                }
            }
        });
    }

    /**
     * Each call builds a new interstitial ad and loads it; it is shown as soon as it arrives.
     * There is no thread switch here, so callers must already be on the UI thread, as MainActivity
     * is.
     */
    public static void showInter() {
        mInter = new UnifiedInterstitialAD(mMainActivity, InterFullId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // Reads the static field, which is assigned before loadFullScreenAD runs below.
                mInter.showFullScreenAD(mMainActivity);
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError adError) {

            }

            @Override
            public void onADOpened() {

            }

            @Override
            public void onADExposure() {

            }

            @Override
            public void onADClicked() {

            }

            @Override
            public void onADLeftApplication() {

            }

            @Override
            public void onADClosed() {
                mInter = null;
            }

            @Override
            public void onRenderSuccess() {

            }

            @Override
            public void onRenderFail() {

            }
        });
        // The load starts only after mInter is assigned, so onADReceive can reach the ad through
        // the field.
        mInter.loadFullScreenAD();
    }

    /**
     * An index of 0 vibrates for 100 ms, and any other value vibrates for 500 ms.
     */
    public static void doPhoneVibrate(int index) {
        Vibrator vib = (Vibrator) mMainActivity.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(index == 0 ? 100 : 500);
    }

    public static void saveData(String key, String value) {
        // Preferences file named after the package, private to the app.
        SharedPreferences preferences = mMainActivity.getSharedPreferences(mMainActivity.getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // apply writes to disk in the background, but getData in this process sees the new value
        // right away.
        editor.apply();
    }

    public static String getData(String key) {
        SharedPreferences preferences = mMainActivity.getSharedPreferences(mMainActivity.getPackageName(), Context.MODE_PRIVATE);
        // Returns an empty string when the key has never been saved.
        return preferences.getString(key, "");
    }

    public static int isNeedYsxy() {
        // Converted to 1 or 0 so it can be sent to the page as a JSON number.
        return mNeedYsxy ? 1 : 0;
    }

    public static void doPrint(String info) {
        // Logged at error priority under a fixed tag.
        Log.e("chromium", info);
    }
}
