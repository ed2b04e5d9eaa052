/*
 * Embeds a Hikvision player in a React Native view, for live preview or recorded playback on a
 * TextureView. Props arrive through the setters, and startPlay runs once the surface is available
 * and the inputs are complete. Playback spans the first playbackList entry's beginTime to the last
 * entry's endTime. Player start, seek and stop calls run on new threads. Results come back through
 * onPlayerStatus, which updates playerStatus and posts a coded Message to UIHandler, so the
 * progress bar and hint text are only touched from the handler's thread.
 */
package com.gartavan;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.hikvision.open.hikvideoplayer.HikVideoPlayer;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerCallback;
import com.hikvision.open.hikvideoplayer.HikVideoPlayerFactory;

import hik.common.isms.hpsclient.AbsTime;

import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.Calendar;

public class HikVideo extends RelativeLayout implements HikVideoPlayerCallback, TextureView.SurfaceTextureListener {
    private HikVideoPlayer player;
    private UIHandler handler;
    private ProgressBar progressBar;
    private TextureView textureView;
    private TextView playHintText;

    /**
     * Stream address given to both startRealPlay and startPlayback; startPlay does nothing while
     * it is null.
     */
    private String uri;
    /**
     * Null means live preview; any non-null value, true or false alike, selects playback in
     * startPlay.
     */
    private Boolean isHist;
    /**
     * Entries are read as maps with "beginTime" (first entry) and "endTime" (last entry) strings;
     * required before playback can start.
     */
    private ReadableArray playbackList;
    /**
     * Last requested seek position, kept so startPlayback can seek to it once playback has
     * started.
     */
    private String currentTime;
    private static final String TAG = "HikVideo";
    /**
     * Written by startPlay and stopPlay and by onPlayerStatus, which may run on player or worker
     * threads; the surface callbacks read it to decide whether to start or stop.
     */
    private PlayerStatus playerStatus = PlayerStatus.IDLE;

    /**
     * 构造函数
     */
    public HikVideo(Context context) {
        // UIHandler is built here with Handler's no-argument constructor, so its messages run on
        // the Looper of the thread that creates this view.
        super(context);

        // 加载播放器布局
        LayoutInflater.from(context).inflate(R.layout.hkplayer, this, true);
        // 初始化视图
        initView();
        // 生成播放器
        player = HikVideoPlayerFactory.provideHikVideoPlayer();

        // 生成消息处理器
        handler = new UIHandler(this);
    }

    /**
     * 视图处理
     */
    private void initView() {
        textureView = findViewById(R.id.texture_view);
        progressBar = findViewById(R.id.progress_bar);
        playHintText = findViewById(R.id.result_hint_text);

        // From here on, surface availability and destruction drive starting and stopping.
        textureView.setSurfaceTextureListener(this);
    }

    /*
      视频流uri的set方法
     */
    public void setUri(String newUri) {
        Log.i(TAG, "设置视频流地址: " + newUri);
        // A null uri is ignored, so the previous address stays in effect.
        if (newUri == null) {
            return;
        }
        String preUri = this.uri;

        this.uri = newUri;

        // Setting the same uri again does not restart. If the surface is not ready yet,
        // onSurfaceTextureAvailable starts play later with the stored uri.
        if (textureView.isAvailable() && !newUri.equals(preUri)) {
            startPlay();
        }
    }

    public void setHist(final Boolean isHist) {
        this.isHist = isHist;
    }

    public void setPlaybackList(ReadableArray playbackList) {
        this.playbackList = playbackList;
        // Unlike setUri, this restarts on every call while the surface is ready, even with an
        // unchanged list.
        if (textureView.isAvailable()) {
            startPlay();
        }
    }

    public void setCurrentTime(final String currentTime) {
        this.currentTime = currentTime;
        // A null value only clears the stored time. Otherwise the string is converted to an
        // AbsTime and the seek runs on a worker thread.
        if (currentTime != null) {
            new Thread(() -> {
                player.seekAbsPlayback(CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToABSTime(currentTime), this);
            }).start();
        }
    }

    /*
      启动播放过程
     */
    public void startPlay() {
        Log.i(TAG, "开始播放");
        // 获取到uri
        if (uri == null || (isHist != null && playbackList == null)) {
            return;
        }

        // 播放状态设置为LOADING
        playerStatus = PlayerStatus.LOADING;

        // 播放指示条显示 播放指示文字隐藏
        progressBar.setVisibility(VISIBLE);
        playHintText.setVisibility(GONE);

        // 在player上设置surfaceTexture
        player.setSurfaceTexture(textureView.getSurfaceTexture());

        if (isHist == null) {
            Log.i(TAG, "开始预览");
            // 如果是实时预览
            new Thread(() -> {
                // 播放失败
                if (!player.startRealPlay(uri, HikVideo.this)) {
                    onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, player.getLastError());
                }
            }).start();
        } else {
            // 开始进行回放
            startPlayback();
        }
    }

    private void startPlayback() {
        Log.i(TAG, "开始回放");
        // 计算视频的起始时间
        ReadableMap beginMap = playbackList.getMap(0);
        ReadableMap endMap = playbackList.getMap(playbackList.size() - 1);
        Calendar beginCalendar = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToCalendar(beginMap.getString("beginTime"));
        Calendar endCalendar = CalendarUtil.yyyy_MM_dd_T_HH_mm_SSSZToCalendar(endMap.getString("endTime"));
        AbsTime beginTime = CalendarUtil.calendarToABS(beginCalendar);
        AbsTime endTime = CalendarUtil.calendarToABS(endCalendar);

        // 开始播放
        new Thread(() -> {
            // 处理播放错误情况
            if (!player.startPlayback(uri, beginTime, endTime, HikVideo.this)) {
                onPlayerStatus(HikVideoPlayerCallback.Status.FAILED, player.getLastError());
            } else {
                // 设置播放时间
                String cT = currentTime;
                if (cT != null) {
                    setCurrentTime(cT);
                }
            }
        }).start();

    }

    /**
     * 停止播放处理
     */
    public void stopPlay() {
        Log.i(TAG, "准备停止播放" + playerStatus);
        // Stops when a start may be in progress or running, or the stream broke (EXCEPTION). IDLE
        // and FAILED leave the player alone.
        if (playerStatus == PlayerStatus.LOADING || playerStatus == PlayerStatus.SUCCESS || playerStatus == PlayerStatus.STOPPING
                || playerStatus == PlayerStatus.EXCEPTION) {
            Log.i(TAG, "停止播放");
            // 隐藏指示条 显示播放情况文字
            progressBar.setVisibility(GONE);
            playHintText.setVisibility(VISIBLE);
            playHintText.setText("");
            // No longer SUCCESS, so a surface made available again starts play anew.
            playerStatus = PlayerStatus.STOPPING;

            // 停止播放
            new Thread(() -> {
                player.stopPlay();
            }).start();
        }
    }

    /**
     * 播放状态回调，通过消息通知界面
     *
     * @param status    通知状态
     * @param errorCode error code
     */
    @Override
    public void onPlayerStatus(HikVideoPlayerCallback.Status status, int errorCode) {
        Log.i(TAG, "播放状态: " + status.toString());
        // 消息用于通知界面
        Message message = handler.obtainMessage();
        switch (status) {
            case SUCCESS: {
                // 播放成功
                message.what = 1;
                playerStatus = PlayerStatus.SUCCESS;
                break;
            }
            case FAILED: {
                // 播放失败
                message.what = 2;
                playerStatus = PlayerStatus.FAILED;
                break;
            }
            case EXCEPTION: {
                // 播放发生异常
                message.what = 3;
                playerStatus = PlayerStatus.EXCEPTION;
                break;
            }
        }
        // The int is boxed into an Integer; UIHandler casts it back to int for display.
        message.obj = errorCode;
        handler.sendMessage(message);
    }

    /**
     * 当surface创建后的回调函数
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // 如果播放器尚未播放成功，那么就开始播放
        if (playerStatus != PlayerStatus.SUCCESS) {
            startPlay();
            Log.i(TAG, "onSurfaceTextureAvailable");
        }
    }

    /**
     * 当surface销毁后的回调函数
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // 如果播放器已经在播放那么就终止
        if (playerStatus == PlayerStatus.SUCCESS) {
            stopPlay();
            Log.i(TAG, "onSurfaceTextureDestroyed");
        }

        // Nothing else holds the SurfaceTexture, so TextureView releases it.
        return true;
    }

    /**
     * 当surface的size发生变化的回调
     */
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    /**
     * 当surface更新时的回调函数
     */
    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * IDLE is the start value; startPlay sets LOADING; onPlayerStatus sets SUCCESS, FAILED or
     * EXCEPTION; stopPlay sets STOPPING.
     */
    public enum PlayerStatus {
        IDLE, LOADING, SUCCESS, STOPPING, FAILED, EXCEPTION, FINISH
    }

    private static class UIHandler extends Handler {
        /**
         * Held weakly, so a queued message does not keep a dropped view alive; once the view is
         * collected, messages are discarded.
         */
        private final WeakReference<HikVideo> mTarget;

        UIHandler(HikVideo hvp) {
            mTarget = new WeakReference<>(hvp);
        }

        @Override
        public void handleMessage(Message msg) {
            HikVideo target = mTarget.get();
            if (target == null) {
                return;
            }
            // Each message, including any with what left at 0, ends the loading state.
            target.progressBar.setVisibility(GONE);
            switch (msg.what) {
                case 1: {
                    // 隐藏播放情况文字
                    target.playHintText.setVisibility(GONE);
                    // textureView设置为不灭屏
                    target.textureView.setKeepScreenOn(true);
                    break;
                }
                case 2: {
                    // 播放失败
                    target.playHintText.setVisibility(VISIBLE);
                    // The code is shown in hexadecimal, e.g. errorCode 255 displays as "ff".
                    target.playHintText.setText(MessageFormat.format("播放失败，错误码：{0}", Integer.toHexString((int) msg.obj)));
                    break;
                }
                // stopPlay runs first because it clears the hint text; setting the text after it
                // keeps the exception message visible.
                case 3: {
                    // 停止播放
                    target.stopPlay();
                    // 显示取流异常
                    target.playHintText.setVisibility(VISIBLE);
                    target.playHintText.setText(MessageFormat.format("取流发生异常，错误码：{0}", Integer.toHexString((int) msg.obj)));
                    break;
                }
            }
        }
    }
}
