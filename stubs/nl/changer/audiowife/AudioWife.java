// Stand-in for nl.changer.audiowife.AudioWife (audio player helper library, not served): plays one Uri with
// android.media.MediaPlayer; its play view starts and its pause view pauses, the two swapping visibility as it plays,
// and a seek bar follows and moves the position.
package nl.changer.audiowife;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Locale;

/**
 * One shared instance from getInstance holds the player and controls; call init before setSeekBar
 * and setTotalTimeView, which read the duration once and see 0 without a playable player. While
 * playing, a main-thread tick moves the bar every 100 ms until pause, completion or release stops
 * it; completion sets the bar to 0 and shows the play view.
 */
public class AudioWife {
    private static AudioWife instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (seekBar != null) seekBar.setProgress(player.getCurrentPosition());
            handler.postDelayed(this, 100);
        }
    };
    private MediaPlayer player;
    private View playView, pauseView;
    private SeekBar seekBar;

    public static AudioWife getInstance() {
        if (instance == null) instance = new AudioWife();
        return instance;
    }

    /** Releases any previous player and prepares uri; a uri that can't be played leaves the controls inert. */
    public AudioWife init(Context context, Uri uri) {
        release();
        player = MediaPlayer.create(context, uri);
        if (player != null) player.setOnCompletionListener(mp -> {
            handler.removeCallbacks(tick);
            if (seekBar != null) seekBar.setProgress(0);
            showPlaying(false);
        });
        return this;
    }

    public AudioWife setPlayView(View view) {
        playView = view;
        view.setOnClickListener(v -> play());
        return this;
    }

    public AudioWife setPauseView(View view) {
        pauseView = view;
        view.setOnClickListener(v -> pause());
        return this;
    }

    public AudioWife setSeekBar(SeekBar bar) {
        seekBar = bar;
        bar.setMax(duration());
        bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar s, int progress, boolean fromUser) {
                if (fromUser && player != null) player.seekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar s) {}

            @Override
            public void onStopTrackingTouch(SeekBar s) {}
        });
        return this;
    }

    /** Shows the length as m:ss. */
    public AudioWife setTotalTimeView(TextView view) {
        int seconds = duration() / 1000;
        view.setText(String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60));
        return this;
    }

    private int duration() {
        return player == null ? 0 : player.getDuration();
    }

    private void play() {
        if (player == null || player.isPlaying()) return;
        player.start();
        handler.post(tick);
        showPlaying(true);
    }

    public void pause() {
        if (player == null || !player.isPlaying()) return;
        player.pause();
        handler.removeCallbacks(tick);
        showPlaying(false);
    }

    public void release() {
        handler.removeCallbacks(tick);
        if (player != null) player.release();
        player = null;
    }

    private void showPlaying(boolean playing) {
        if (playView != null) playView.setVisibility(playing ? View.GONE : View.VISIBLE);
        if (pauseView != null) pauseView.setVisibility(playing ? View.VISIBLE : View.GONE);
    }
}
