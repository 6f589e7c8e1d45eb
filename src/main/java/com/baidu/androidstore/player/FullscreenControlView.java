/*
 * Builds a video-player control overlay from a layout and forwards button clicks to callbacks
 * inherited from MediaControllerBase. Playback updates store the position and total time in
 * milliseconds and map them onto a 0–100 seek bar and a "position/duration" label. When the user
 * finishes dragging, the bar value is turned back into milliseconds for the control listener.
 * createView must run before the other methods, because they use the views it looks up. The local
 * fullscreen flag is set only by setPlaying and is read by show and hide.
 */
package com.baidu.androidstore.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.androidstore.R;

import java.util.Formatter;
import java.util.Locale;

public class FullscreenControlView extends MediaControllerBase implements View.OnClickListener,
        android.widget.SeekBar.OnSeekBarChangeListener {

    private boolean fullscreen;

    /**
     * userChanged records whether the latest seek-bar change came from touch. tracking is true
     * while the user is dragging, and it stops playback updates from moving the thumb.
     */
    private boolean userChanged = false;
    private boolean tracking = false;

    private ImageButton playButton;
    private ImageButton screenModeButton;
    private ProgressBar loadingBar;
    private TextView timeText;
    private SeekBar seekBar;

    private View bottomContainer;
    private View centerPlayButton;
    private View backButton;

    private View retryContainer;
    private View retryButton;

    private StringBuilder formatBuilder = new StringBuilder();
    private Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());

    /**
     * Both values are in milliseconds. setBufferProgress sets duration and setProgress sets
     * position.
     */
    private int duration;
    private int position;

    public FullscreenControlView(boolean isOverlay) {
        super(isOverlay);
    }

    /**
     * Splits the time into hours, minutes and seconds, and drops the hours field when it is zero.
     * For example, 3725000 ms is 3725 s, which gives "1:02:05", while 65000 ms gives "01:05".
     */
    private String formatTime(int timeMs) {
        formatBuilder = new StringBuilder();
        formatter = new Formatter(formatBuilder, Locale.getDefault());
        int seconds = timeMs / 1000 % 60;
        int minutes = timeMs / 1000 / 60 % 60;
        int hours = timeMs / 1000 / 60 / 60;
        formatBuilder.setLength(0);
        return (hours > 0 ? formatter.format("%d:%02d:%02d",
                hours, minutes, seconds) : formatter.format("%02d:%02d",
                minutes, seconds)).toString();
    }

    /**
     * Returns early unless the inherited mFullscreen flag is set. Otherwise it hides the controls
     * when the inherited mVisible flag is set and shows them when it is not.
     */
    final void toggleControls() {
        if (!mFullscreen) {
            return;
        }
        if (mVisible) {
            hide(true, true);
        } else {
            show(true, true);
        }
    }

    private void updateTimeText() {
        int allTime = duration;
        String playText = formatTime(position) + "/" + formatTime(allTime);
        timeText.setText(playText);
    }

    @Override
    public View createView(Context context) {
        // Inflated without a parent, so the returned view is not attached to anything yet.
        View controlView = LayoutInflater.from(context).inflate(R.layout.player_fullscreen_control,
                null, false);

        playButton = (ImageButton) controlView.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        screenModeButton = (ImageButton) controlView.findViewById(R.id.btn_screen_mode);
        screenModeButton.setOnClickListener(this);

        loadingBar = (ProgressBar) controlView.findViewById(R.id.progressBar);
        setLoading(false);

        timeText = (TextView) controlView.findViewById(R.id.txt_time);

        seekBar = (SeekBar) controlView.findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(this);
        // A fixed 0–100 scale, so the bar value is a percentage of the duration.
        seekBar.setMax(100);

        bottomContainer = controlView.findViewById(R.id.bottom_container);

        centerPlayButton = controlView.findViewById(R.id.center_player_button);
        centerPlayButton.setOnClickListener(this);

        backButton = controlView.findViewById(R.id.btn_back);
        backButton.setOnClickListener(this);

        // Stays disabled until setBufferProgress supplies a positive time.
        seekBar.setEnabled(false);

        retryContainer = controlView.findViewById(R.id.retry_container);
        retryButton = controlView.findViewById(R.id.retry_play);
        retryButton.setOnClickListener(this);
        // Taps on the overlay outside the buttons toggle the controls.
        controlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleControls();
            }
        });
        return controlView;
    }

    @Override
    public void updateUi() {
        // Switches to the retry state, in which only the retry container is visible;
        // updateControls hides it again.
        retryContainer.setVisibility(View.VISIBLE);
        bottomContainer.setVisibility(View.GONE);
        loadingBar.setVisibility(View.GONE);
        centerPlayButton.setVisibility(View.GONE);
    }

    @Override
    public void setBufferProgress(int time) {
        // The argument becomes the total time used for scaling. A value of zero or less disables
        // the seek bar.
        this.duration = time;
        seekBar.setEnabled(time > 0);
        updateTimeText();
    }

    @Override
    public void setProgress(int time) {
        this.position = time;
        // Skipped while the user drags, but position is still stored. For example, 30000 of 120000
        // ms gives 0.25 × 100 = 25. With a zero duration the float division gives NaN for position
        // 0, which casts to 0, and Infinity otherwise, which casts to Integer.MAX_VALUE.
        if (!tracking) {
            int progress = (int) (((float) this.position / duration) * 100);
            seekBar.setProgress(progress);
            updateTimeText();
        }
    }

    @Override
    public void setFullscreen(boolean fullscreen) {
        super.setFullscreen(fullscreen);
        if (fullscreen) {
            playButton.setImageResource(R.drawable.player_btn_pause_selector);
            centerPlayButton.setVisibility(View.GONE);
        } else {
            playButton.setImageResource(R.drawable.player_btn_play_selector);
            centerPlayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void show(boolean animate, boolean repeat) {
        bottomContainer.setVisibility(View.VISIBLE);
        // The local fullscreen flag decides whether the back button shows and hides along with the
        // bottom bar.
        if (fullscreen) {
            backButton.setVisibility(View.VISIBLE);
        }
        super.show(animate, repeat);
    }

    @Override
    public void hide(boolean animate, boolean stickAtEnd) {
        bottomContainer.setVisibility(View.GONE);
        if (fullscreen) {
            backButton.setVisibility(View.GONE);
        }
        super.hide(animate, stickAtEnd);
    }

    @Override
    public void setPlaying(boolean playing) {
        // The argument is stored as the fullscreen flag that show and hide read. It also picks the
        // close or expand icon and the center button's size.
        fullscreen = playing;
        if (playing) {
            screenModeButton.setImageResource(R.drawable.player_btn_close_selector);
            // The back button reappears only if the bottom bar is currently shown, which keeps it
            // in step with show().
            if (bottomContainer.getVisibility() == View.VISIBLE) {
                backButton.setVisibility(View.VISIBLE);
            }
        } else {
            screenModeButton.setImageResource(R.drawable.player_btn_expand_selector);
            backButton.setVisibility(View.GONE);
        }
        updateCenterButtonSize(playing);
    }

    @Override
    public boolean isSeekable() {
        // True only while the retry container is visible.
        return retryContainer.getVisibility() == View.VISIBLE;
    }

    @Override
    public void updateControls() {
        retryContainer.setVisibility(View.GONE);
    }

    @Override
    public void setLoading(boolean loading) {
        loadingBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * 更换播放暂停按钮的尺寸
     */
    public void updateCenterButtonSize(boolean fullScreen) {
        // In full screen the button sizes itself from its content; otherwise its width and height
        // come from dimension resources.
        ViewGroup.LayoutParams playSize = centerPlayButton.getLayoutParams();
        if (fullScreen) {
            playSize.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            playSize.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            playSize.width = centerPlayButton.getResources()
                    .getDimensionPixelSize(R.dimen.player_window_center_play_btn_width);
            playSize.height = centerPlayButton.getResources()
                    .getDimensionPixelSize(R.dimen.player_window_mode_height);
        }

        centerPlayButton.setLayoutParams(playSize);
        centerPlayButton.requestLayout();
    }

    @Override
    public void onClick(View view) {
        // The play and center buttons first show the controls and then call onFullscreenClicked.
        // The screen-mode button calls onPlayPauseClicked, the back button calls
        // onPreviousClicked, and the retry button calls onNextClicked.
        if (view == playButton || view == centerPlayButton) {
            show(true, false);
            onFullscreenClicked();
        } else if (view == screenModeButton) {
            onPlayPauseClicked();
        } else if (view == backButton) {
            onPreviousClicked();
        } else if (retryButton == view) {
            onNextClicked();
        }
    }

    @Override
    public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {
        // Overwritten on every change, so only the last change before the drag ends decides
        // whether a seek is sent.
        userChanged = fromUser;
    }

    @Override
    public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
        tracking = true;
        cancelHide();
    }

    @Override
    public void onStopTrackingTouch(android.widget.SeekBar seekBar) {
        // The controls are shown again, and tracking is cleared so that setProgress moves the bar
        // again.
        show(true, true);
        tracking = false;
        if (userChanged && mControlListener != null) {
            // With no known duration, the thumb is reset to 0 and no seek is sent.
            if (duration <= 0) {
                seekBar.setProgress(0);
            } else {
                int nProgress = seekBar.getProgress();
                // Scales the bar value back to milliseconds. For example, 40 with a duration of
                // 120000 gives 0.4 × 120000 = 48000 ms.
                int position = (int) ((nProgress / 100f) * duration);
                mControlListener.onSeekTo(position);
            }
        }

    }
}
