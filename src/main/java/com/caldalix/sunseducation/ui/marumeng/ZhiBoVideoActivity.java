/*
 * Plays one video from the video_url extra and, for live classes, polls playback once a second to
 * award points near the end. onCreate sets up the player and starts playCheck only for live_type 0
 * or 1 with a meeting id. playCheck calls addJiFen once, and the server's reply decides whether
 * the message goes back as an activity result or through the static fields before the screen
 * closes. onDestroy removes any pending check.
 */
package com.caldalix.sunseducation.ui.marumeng;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.caldalix.sunseducation.R;
import com.caldalix.sunseducation.bean.BaseBean;
import com.caldalix.sunseducation.http.MrmService;
import com.caldalix.sunseducation.http.RetrofitApiKt;
import com.caldalix.sunseducation.ui.marumeng.tools.ToastAlone;
import com.cylalor.mvpretrofitrxdemo.view.player.BaseVideoPlayer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.shuyu.gsyvideoplayer.GSYBaseActivityDetail;
import com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 直播/回放/讲解视频播放页。Plays extra "video_url". For a live class (live_type "0" live, "1"
 * replay, with "meetingid") the points are earned once, 1 to 3 seconds before the end, as the
 * other video screens do. The points message goes back as "jifen" with RESULT_OK when the screen
 * was started for a result, otherwise through isadd_ok / zhibo_jifen, which MainActivity shows on
 * resume; the screen then closes.
 */
public class ZhiBoVideoActivity extends GSYBaseActivityDetail {
    /**
     * Set with zhibo_jifen when points were earned and no caller waits for a result; the reader
     * clears it.
     */
    public static boolean isadd_ok = false;
    /**
     * Message text paired with isadd_ok; it is written only when no calling activity waits for a
     * result.
     */
    public static String zhibo_jifen = "";

    private BaseVideoPlayer videoPlayer;
    private String liveType = "";
    private String meetingId = "";
    /**
     * Latches after the first award, so the check cannot fire twice.
     */
    private boolean isHasCount = false;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Checks the remaining time once a second, like VideoPlayCheckTask.
     */
    private final Runnable playCheck = new Runnable() {
        @Override
        public void run() {
            // Whole seconds left, with each value truncated first: a duration of 125400 ms and a
            // position of 122900 ms give 125 - 122 = 3, which triggers the award. Before the
            // player knows its duration both values are 0, giving 0, so polling continues.
            int left = videoPlayer.getDuration() / 1000 - videoPlayer.getCurrentPositionWhenPlaying() / 1000;
            if (left >= 1 && left <= 3 && !isHasCount) {
                isHasCount = true;
                addJiFen();
                // Returning without reposting stops the polling, so the award is tried once even
                // if the request fails.
                return;
            }
            // Otherwise it checks again a second later, until the window is hit or onDestroy
            // removes the callback.
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhibo_video);
        videoPlayer = findViewById(R.id.zhibo_video_player);
        String videoUrl = getIntent().getStringExtra("video_url");
        // A null or empty url closes the screen before any player setup, so liveType and meetingId
        // keep their empty defaults.
        if (TextUtils.isEmpty(videoUrl)) {
            ToastAlone.showToast(this, "暂无视频资源");
            finish();
            return;
        }
        liveType = getIntent().getStringExtra("live_type") == null ? "" : getIntent().getStringExtra("live_type");
        meetingId = getIntent().getStringExtra("meetingid") == null ? "" : getIntent().getStringExtra("meetingid");

        videoPlayer.setEnlargeImageRes(R.mipmap.iv_video_player_fullscreen);
        videoPlayer.setShrinkImageRes(R.mipmap.iv_video_player_fullscreen);
        videoPlayer.setUp(videoUrl, false, "");
        // The check ignores case, so a url ending in .MP3 also shows the audio icon.
        videoPlayer.showMp3PlayerIcon(videoUrl.toLowerCase().endsWith(".mp3"));
        orientationUtils = new OrientationUtils(this, videoPlayer);
        videoPlayer.startPlayLogic();
        videoPlayer.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Rotation is off here, so the fullscreen button closes the screen like back.
        videoPlayer.getFullscreenButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both conditions are needed: a live or replay type without a meeting id, or a plain video
        // such as a one-to-one explanation, never starts the check.
        if (("0".equals(liveType) || "1".equals(liveType)) && !TextUtils.isEmpty(meetingId)) {
            handler.postDelayed(playCheck, 1000);
        }
    }

    /**
     * 直播间增加积分
     */
    private void addJiFen() {
        MrmService.Companion.getInstance().ADDLiveJiFen(RetrofitApiKt.getUserId(), liveType, meetingId).enqueue(new Callback<JsonObject>() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (response.body() == null) {
                    return;
                }
                BaseBean bean = new Gson().fromJson(response.body().toString(), BaseBean.class);
                // A failed award, or a screen that is already closing, ends here with no result or
                // flag set.
                if (!bean.isSuccess() || isFinishing()) {
                    return;
                }
                // Non-null only when this screen was started for a result, so the caller gets
                // jifen directly; otherwise the static fields carry the message.
                if (getCallingActivity() != null) {
                    Intent intent = new Intent();
                    intent.putExtra("jifen", bean.getMsg());
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    zhibo_jifen = bean.getMsg();
                    isadd_ok = true;
                }
                finish();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Removes playCheck so it cannot run against a destroyed player.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public BaseVideoPlayer getGSYVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public GSYVideoOptionBuilder getGSYVideoOptionBuilder() {
        // Playback is configured directly through setUp in onCreate, so no option builder is
        // supplied.
        return null;
    }

    @Override
    public void clickForFullScreen() {
    }

    @Override
    public boolean getDetailOrientationRotateAuto() {
        return false;
    }
}
