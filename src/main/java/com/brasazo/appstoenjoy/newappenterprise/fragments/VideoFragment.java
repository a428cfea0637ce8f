/*
 * Plays one local video file in a VideoView that loops once prepared. Tapping the video or the
 * play and pause overlays toggles playback, and the started flag tracks the first start. In
 * preview mode the full-screen button is hidden. Otherwise a tap on it is forwarded to the host
 * activity if that activity implements onVideoFullScreenTouchedListener.
 */
package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class VideoFragment extends Fragment {

    private static final String FILE_PATH = "file_path";

    private String filePath;
    public ImageButton fullScreen;
    /**
     * Boxed flag from the arguments; true hides the full-screen button.
     */
    private Boolean preview;

    private VideoView video;
    private ImageButton playButton;
    private ImageButton pauseButton;
    /**
     * Set on the first start so that a tap on the video later only toggles the pause overlay.
     */
    private boolean started = false;

    /**
     * Captured in onPrepared; resumeVideo and pauseVideo act on this player directly.
     */
    private MediaPlayer mediaPlayer;

    public VideoFragment() {
    }

    public static VideoFragment newInstance(String filePath, Boolean preview) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        args.putBoolean("preview", preview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            preview = getArguments().getBoolean("preview");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video, container, false);
        video = view.findViewById(R.id.videoViewTrimmedVideo);
        playButton = view.findViewById(R.id.playButtonVideoTrimmer);
        pauseButton = view.findViewById(R.id.pauseButtonVideoTrimmer);
        video.setVideoPath(filePath);
        video.setOnClickListener(view1 -> {
            pauseVideo();
        });
        playButton.setOnClickListener(view1 -> {
            startVideo();
        });
        pauseButton.setOnClickListener(view1 -> {
            // The pause overlay is shown while paused, so tapping it resumes playback.
            resumeVideo();
        });
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer_) {
                mediaPlayer = mediaPlayer_;
                // Looping is set once the player is prepared, so the clip restarts by itself when
                // it ends.
                mediaPlayer.setLooping(true);
            }
        });
        fullScreen = view.findViewById(R.id.fullscreenButtonFragmentVideo);
        if (!preview){
            fullScreen.setOnClickListener(view12 -> toPreview());
        } else {
            fullScreen.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    private void dismiss(){
        getActivity().finish();
    }

    public interface onVideoFullScreenTouchedListener{
        void onVideoFullScreenTouched();
    }

    private void toPreview(){
        // Hosts that do not implement the listener simply ignore full-screen taps.
        if (getActivity() instanceof onVideoFullScreenTouchedListener){
            ((onVideoFullScreenTouchedListener) getActivity()).onVideoFullScreenTouched();
        }
    }

    private void resumeVideo(){
        mediaPlayer.start();
        pauseButton.setVisibility(View.GONE);
    }

    private void startVideo() {
        video.start();
        started=true;
        playButton.setVisibility(View.GONE);
    }

    /**
     * Pauses if playing and shows the pause overlay; otherwise starts playback and hides the play
     * overlay on first start, or the pause overlay afterwards.
     */
    private void pauseVideo() {
        if (video.isPlaying()){
            mediaPlayer.pause();
            pauseButton.setVisibility(View.VISIBLE);
        }else{
            if(!started){
                video.start();
                started=true;
                playButton.setVisibility(View.GONE);
            } else {
                video.start();
                pauseButton.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
