/*
 * Plays an EZOpenSDK device stream on a SurfaceView, live or over a time range given as two
 * millisecond strings. The setters and surfaceCreated call startPlay, and mStatus gates it. SDK
 * results arrive as Messages in handleMessage, which marks success, reports failure or stops.
 * While playing, a Timer sends the player's OSD time to JS as an "onTime" event every second.
 */
package com.gartavan;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.videogo.errorlayer.ErrorInfo;
import com.videogo.openapi.EZOpenSDK;
import com.videogo.openapi.EZPlayer;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class YSVideo extends RelativeLayout implements SurfaceHolder.Callback, Handler.Callback {
    private static final String TAG = "YSVideo";
    private SurfaceView surfaceView;
    private ProgressBar progressBar;
    private TextView errorText;

    private String deviceSerial = null;
    private EZPlayer player = null;
    private String playerSerial = null;
    private SurfaceHolder surfaceHolder;
    /**
     * 0 before any start, 1 while a start is pending, 2 after stopPlay, 3 after a success message
     * (102 or 205).
     */
    private int mStatus = 0; // 播放状态
    /**
     * This view is the callback, so the SDK's messages given to the player through setHandler
     * reach handleMessage.
     */
    private Handler mHandler = new Handler(this);
    private Timer timer;
    /**
     * Null selects live preview; otherwise index 0 and 1 hold begin and end times as millisecond
     * strings.
     */
    private ReadableArray times;

    public YSVideo(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.ysplayer, this, true);
        initView();
    }

    private void initView() {
        surfaceView = findViewById(R.id.ys_surface_view);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        progressBar = findViewById(R.id.ys_progress_bar);
        errorText = findViewById(R.id.ys_error_text);
    }

    void setDeviceSerial(final String deviceSerial) {
        Log.i(TAG, "设置设备序列号: " + deviceSerial);
        this.deviceSerial = deviceSerial;
        startPlay();
    }

    void setTimes(final ReadableArray times) {
        this.times = times;
        startPlay();
    }

    private void startPlay() {
        Log.i(TAG, "开始播放");
        // 如果正在加载，或者正在实时预览，那么就不允许播放
        if (mStatus == 1 || (mStatus == 3 && times == null)) {
            return;
        }
        // Shown before the remaining checks, since stopPlay leaves the surface INVISIBLE and it
        // may be needed again.
        surfaceView.setVisibility(VISIBLE);
        // 如果deviceSerial为空，那么不允许播放
        if (deviceSerial == null) {
            return;
        }

        // surfaceHolder为空，或者状态不正常
        if (surfaceHolder == null || !surfaceHolder.getSurface().isValid()) {
            return;
        }

        // 修改状态首先不触发surface
        mStatus = 1;

        surfaceView.setVisibility(VISIBLE);
        // 显示加载框，清除错误文字
        progressBar.setVisibility(VISIBLE);
        errorText.setVisibility(GONE);

        // A player plays one device: a new deviceSerial releases the old player and makes another.
        if (player != null && !deviceSerial.equals(playerSerial)) {
            player.release();
            player = null;
        }
        // A newly created player gets the message handler and current surface before its first
        // start call.
        if (player == null) {
            player = EZOpenSDK.getInstance().createPlayer(deviceSerial, 1);
            playerSerial = deviceSerial;
            player.setHandler(mHandler);
            player.setSurfaceHold(surfaceHolder);
        }

        if (times == null) {
            Log.i(TAG, "实时预览");
            player.startRealPlay();
        } else {
            Log.i(TAG, "查看回放");
            Calendar beginTime = Calendar.getInstance();
            // Both strings must parse as longs. Example: "1000" and "61000" request a 60-second
            // range.
            beginTime.setTimeInMillis(Long.parseLong(times.getString(0)));
            Calendar endTime = Calendar.getInstance();
            endTime.setTimeInMillis(Long.parseLong(times.getString(1)));
            player.startPlayback(beginTime, endTime);
        }
    }

    /**
     * Cancels the OSD timer and frees the SDK player.
     */
    void release() {
        Log.i(TAG, "释放资源");
        endTimer();
        if (player != null) {
            player.release();
        }
    }

    /**
     * Sets mStatus to 2, so a later setter call or success message can move the state on again.
     */
    private void stopPlay() {
        Log.i(TAG, "停止播放");
        endTimer();
        // 修改状态
        mStatus = 2;
        // 隐藏加载框和播放画面
        progressBar.setVisibility(GONE);
        surfaceView.setVisibility(INVISIBLE);

        // 停止接口播放
        if (player != null) {
            // The stop call is chosen by the current times value: live if null, playback
            // otherwise.
            if (times == null) {
                player.stopRealPlay();
            } else {
                player.stopPlayback();
            }
        }
    }


    /**
     * Only one timer exists at a time. The task runs on the Timer's own thread, and getContext
     * must be a ReactContext for the event dispatch to work.
     */
    private void startTimer() {
        if (timer == null) {
            timer = new Timer();
            ReactContext reactContext = (ReactContext) getContext();

            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    if (player != null) {
                        Calendar osdTime = player.getOSDTime();
                        if (osdTime != null) {
                            Log.i(TAG, "当前播放时间:" + osdTime.getTimeInMillis());
                            WritableMap event = Arguments.createMap();
                            event.putString("time", osdTime.getTimeInMillis() + "");
                            // Sends "onTime" to the JS side of this view, with the OSD time as a
                            // millisecond string.
                            reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(getId(), "onTime", event);
                        }
                    }
                }
            };
            // The first run is immediate, then one runs every 1000 ms until endTimer cancels it.
            timer.schedule(timerTask, 0, 1000);
        }
    }

    private void endTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * obj is expected to be an ErrorInfo. A null obj reports error code 0, shown as "播放失败: 0".
     */
    private void handlePlayFail(Object obj) {
        int errorCode = 0;
        if (obj != null) {
            ErrorInfo errorinfo = (ErrorInfo) obj;
            errorCode = errorinfo.errorCode;
            Log.i(TAG, "播放失败:" + errorinfo.errorCode);
        }
        // 停止播放
        stopPlay();

        // 根据错误码设置文字信息
        updatePlayFailUI(errorCode);
    }

    /**
     * Code 400901 has its own text; any other code is appended to a generic message, e.g. 5
     * becomes "播放失败: 5".
     */
    private void updatePlayFailUI(int errorCode) {
        String failedText;
        switch (errorCode) {
            case 400901: {
                failedText = "设备不在线";
                break;
            }
            default: {
                failedText = "播放失败: " + errorCode;
                break;
            }
        }

        errorText.setVisibility(VISIBLE);
        errorText.setText(failedText);
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.i(TAG, "handleMessage: " + msg.what);
        // 102 and 205 mean success, 103 failure and 201 a stop; other codes are only logged.
        switch (msg.what) {
            case 102:
            case 205:
                // 播放成功
                mStatus = 3;
                // 隐藏加载圈 开始计时
                progressBar.setVisibility(GONE);
                startTimer();
                break;
            case 103: {
                // 播放失败
                handlePlayFail(msg.obj);
                break;
            }
            case 201: {
                stopPlay();
                break;
            }
            default:
        }
        // Returning false lets the Handler's own handleMessage run as well.
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(holder);
        }
        surfaceHolder = holder;

        // Only the initial state auto-starts. After a stop (mStatus 2), a new surface waits for a
        // setter to call startPlay.
        if (mStatus == 0) {
            startPlay();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (player != null) {
            player.setSurfaceHold(holder);
        }
        surfaceHolder = holder;
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (player != null) {
            player.setSurfaceHold(null);
        }
        // A null holder makes startPlay return early until a new surface is created.
        surfaceHolder = null;
    }
}
