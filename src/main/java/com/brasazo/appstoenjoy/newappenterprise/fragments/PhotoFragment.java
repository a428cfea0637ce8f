package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.brasazo.appstoenjoy.newappenterprise.R;

import id.zelory.compressor.Compressor;

import java.io.File;

/**
 * Use the {@link PhotoFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class PhotoFragment extends Fragment {
    private static final String FILE_PATH = "filePath";

    private String filePath;
    public ImageView imageView;
    private Boolean preview;



    public PhotoFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Path of the file to show.
     * @param preview Whether the photo is shown as a preview.
     * @return A new instance of fragment PhotoFragment.
     */
    public static PhotoFragment newInstance(String param1, Boolean preview) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, param1);
        args.putBoolean("preview", preview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            filePath = getArguments().getString(FILE_PATH);
            // A missing "preview" key reads as false, so the image behaves as a clickable
            // thumbnail.
            preview = getArguments().getBoolean("preview");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        imageView = (ImageView) view.findViewById(R.id.fragmentImageView);

        // Only the ".pdf" suffix is checked, and the match is case-sensitive. PDFs are never
        // decoded and always show the fixed icon.
        if(filePath.endsWith(".pdf")){
            imageView.setImageResource(R.drawable.pdf_icon);

        }else {
            try {
                // The image is decoded scaled down to fit within 1280 x 1280, so a large photo
                // never loads at full resolution.
                Bitmap compresedImage = new Compressor(getActivity())
                        .setMaxWidth(1280)
                        .setMaxHeight(1280)
                        .compressToBitmap(new File(filePath));
                imageView.setImageBitmap(compresedImage);
            }catch (Exception e){
                Log.d("CompressionError", e.getMessage());
                imageView.setImageResource(R.drawable.no_image_avaliable);
            }
        }

        // Only thumbnails crop and react to taps. In preview mode the layout's scale type is kept
        // and taps do nothing.
        if(!preview){
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(v->{
                toPreview();
            });
        }



        return view;
    }

    private void toPreview(){
        // If the host activity does not implement the listener, the tap is ignored.
        if (getActivity() instanceof OnTouchPhotoListener){
            ((OnTouchPhotoListener)getActivity()).onTouchPhoto();
        }
    }

    private void dismiss(){
        getActivity().finish();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }




    public interface OnTouchPhotoListener {
        void onTouchPhoto();
    }
}
