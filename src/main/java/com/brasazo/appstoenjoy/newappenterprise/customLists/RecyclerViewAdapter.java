/*
 * Grid adapter that shows a thumbnail for each file path and reports taps back through a
 * RecyclerViewCrossListener. Paths ending in .mp4 get a video frame thumbnail plus a play overlay,
 * and other paths go through the app's own photo thumbnail helper. Each bound holder keeps its
 * path in fileName. A tap on the image or the delete cross is turned back into a list index by
 * searching filePaths for that path.
 */
package com.brasazo.appstoenjoy.newappenterprise.customLists;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.brasazo.appstoenjoy.newappenterprise.R;

import java.util.ArrayList;

public class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder>{

    private ArrayList <String> filePaths;
    private Context context;
    private RecyclerViewCrossListener listener = null;



    public RecyclerViewAdapter(Context context, ArrayList<String> filePaths){
        this.filePaths= filePaths;
        this.context = context;
    }

    @Override
    public RecyclerViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.recycler_grid_image, parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // check if the given path is from a image or a video...
        String filePath = filePaths.get(position);
        // The check is case sensitive, so a name ending in .MP4 takes the photo branch.
        if (filePath.endsWith(".mp4")){
            Bitmap thumbNail = ThumbnailUtils.createVideoThumbnail(filePath, 1);
            holder.image.setImageBitmap(thumbNail);
            holder.videoWatermark.setImageResource(R.drawable.play_video);
        }
        else{
            Bitmap thumbNail = com.brasazo.appstoenjoy.newappenterprise.utils.ThumbnailUtils.createPhotoThumbnail(filePath, context);
            holder.image.setImageBitmap(thumbNail);
            // a recycled holder may still show the watermark of a video
            holder.videoWatermark.setImageDrawable(null);
        }
        holder.deleteImage.setImageResource(R.drawable.white_cross);
        // The path is stored so the tap handlers can look up the item's current index instead of
        // relying on the position it was bound at.
        holder.fileName = filePaths.get(position);


        // give the listener to the View Holder
        holder.image.setOnClickListener((v)-> viewTapped(holder));
        holder.deleteImage.setOnClickListener((v)-> crossTapped(holder));
    }

    private void crossTapped(ViewHolder holder){
        // Every index whose path equals the holder's path is reported. A path listed twice calls
        // the listener twice, and a path no longer in the list reports nothing.
        for (int i = 0; i < filePaths.size(); i ++){
            if (filePaths.get(i).equals(holder.fileName)){
                listener.onCrossTapped(i);
            }
        }

    }

    private void viewTapped(ViewHolder holder){
        for (int i = 0; i < filePaths.size(); i ++){
            if (filePaths.get(i).equals(holder.fileName)){
                listener.onRecyclerViewTapped(i);
            }
        }
    }

    public void changeFilePaths(ArrayList<String> filePaths){
        // Only the reference is swapped, and getItemCount and later binds then read the new list.
        this.filePaths = filePaths;
    }
    @Override
    public int getItemCount() {
        return filePaths.size();
    }

    /**
     * Holds the views of one grid cell together with the path last bound into it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private ImageView videoWatermark;
        private String fileName;
        private ImageButton deleteImage;
        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.imageView);
            videoWatermark = itemView.findViewById(R.id.videoWatermark);
            deleteImage = itemView.findViewById(R.id.deleteButton);

        }
    }

    public void setOnCrossTappedListener(RecyclerViewCrossListener listener){
        this.listener = listener;
    }

    /**
     * Both callbacks receive an index into filePaths found by matching the path, not the holder's
     * adapter position.
     */
    public interface RecyclerViewCrossListener{
        void onCrossTapped(int position);
        void onRecyclerViewTapped(int position);
    }
}
