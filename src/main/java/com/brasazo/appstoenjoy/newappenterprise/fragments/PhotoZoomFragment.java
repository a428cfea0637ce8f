package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brasazo.appstoenjoy.newappenterprise.R;

import id.zelory.compressor.Compressor;

import java.io.File;
import java.io.IOException;

/**
 * A page of previews/Preview for a local photo: pinching zooms it between 1x and 5x, a drag moves
 * the zoomed photo and a double tap switches between 1x and 2x. While zoomed in (or while
 * pinching) the pager does not take drags as page swipes.
 */
public class PhotoZoomFragment extends Fragment {
    private static final String FILE_PATH = "filePath";
    private static final float MAX_SCALE = 5f;

    private ImageView imageView;
    private float scale = 1f;

    public PhotoZoomFragment() {
        // Required empty public constructor
    }

    public static PhotoZoomFragment newInstance(String filePath) {
        PhotoZoomFragment fragment = new PhotoZoomFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_zoom, container, false);
        imageView = view.findViewById(R.id.zoomImageView);
        try {
            imageView.setImageBitmap(new Compressor(getActivity())
                    .setMaxWidth(2048)
                    .setMaxHeight(2048)
                    .compressToBitmap(new File(getArguments().getString(FILE_PATH))));
        } catch (IOException e) {
            Log.d("CompressionError", e.getMessage());
        }

        ScaleGestureDetector scaleDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoom(scale * detector.getScaleFactor());
                return true;
            }
        });
        GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                move(imageView.getTranslationX() - distanceX, imageView.getTranslationY() - distanceY);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoom(scale > 1f ? 1f : 2f);
                return true;
            }
        });
        // The page itself takes the touches and moves the photo inside it, so the finger positions
        // don't shift with the photo.
        view.setOnTouchListener((v, event) -> {
            scaleDetector.onTouchEvent(event);
            gestureDetector.onTouchEvent(event);
            v.getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
            return true;
        });
        return view;
    }

    private void zoom(float newScale) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        imageView.setScaleX(scale);
        imageView.setScaleY(scale);
        move(imageView.getTranslationX(), imageView.getTranslationY());
    }

    // The photo may move only as far as it sticks out of the page on each side.
    private void move(float x, float y) {
        float maxX = imageView.getWidth() * (scale - 1f) / 2f;
        float maxY = imageView.getHeight() * (scale - 1f) / 2f;
        imageView.setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        imageView.setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }
}
