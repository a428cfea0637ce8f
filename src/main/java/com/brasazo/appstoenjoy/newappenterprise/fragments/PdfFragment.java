package com.brasazo.appstoenjoy.newappenterprise.fragments;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brasazo.appstoenjoy.newappenterprise.R;

import java.io.File;
import java.io.IOException;

/**
 * A page of previews/Preview for a local PDF file: one PDF page at a time is drawn with PdfRenderer
 * into an ImageView, with "page/pages" below it. In preview mode a tap turns to the next page
 * (after the last one it starts again); otherwise only the first page is shown.
 */
public class PdfFragment extends Fragment {
    private static final String FILE_PATH = "filePath";

    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private ImageView imageView;
    private TextView pageTextView;
    private int page = 0;

    public PdfFragment() {
        // Required empty public constructor
    }

    public static PdfFragment newInstance(String filePath, boolean preview) {
        PdfFragment fragment = new PdfFragment();
        Bundle args = new Bundle();
        args.putString(FILE_PATH, filePath);
        args.putBoolean("preview", preview);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pdf, container, false);
        imageView = view.findViewById(R.id.pdfImageView);
        pageTextView = view.findViewById(R.id.pdfPageTextView);
        try {
            descriptor = ParcelFileDescriptor.open(new File(getArguments().getString(FILE_PATH)), ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
            showPage();
            if (getArguments().getBoolean("preview")) {
                imageView.setOnClickListener(v -> {
                    page = (page + 1) % renderer.getPageCount();
                    showPage();
                });
            }
        } catch (IOException e) {
            Log.d("PdfError", e.getMessage());
            imageView.setImageResource(R.drawable.pdf_icon);
        }
        return view;
    }

    // Draws the page at twice its size in points, on white, so the text stays readable.
    private void showPage() {
        PdfRenderer.Page pdfPage = renderer.openPage(page);
        Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth() * 2, pdfPage.getHeight() * 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        pdfPage.close();
        imageView.setImageBitmap(bitmap);
        pageTextView.setText((page + 1) + "/" + renderer.getPageCount());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (renderer != null) renderer.close();
            if (descriptor != null) descriptor.close();
        } catch (IOException e) {
            Log.d("PdfError", e.getMessage());
        }
        renderer = null;
        descriptor = null;
    }
}
