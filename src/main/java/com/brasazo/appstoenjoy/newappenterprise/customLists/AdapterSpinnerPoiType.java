/*
 * Supplies spinner rows that pair an image resource with a text label, both taken by position from
 * the two parallel arrays given to the constructor. The row count comes from the names array, so
 * the images array needs at least as many entries. Each row is inflated from custom_spinner_row
 * and filled in getView.
 */
package com.brasazo.appstoenjoy.newappenterprise.customLists;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brasazo.appstoenjoy.newappenterprise.R;

public class AdapterSpinnerPoiType extends BaseAdapter{
    private Context context;
    private int[] images;
    private String[] rowNames;
    private LayoutInflater inflater;


    public AdapterSpinnerPoiType(Context ctx, int[] images, String[] rowNames){
        this.context = ctx;
        this.images = images;
        this.rowNames = rowNames;
        inflater = LayoutInflater.from(ctx);
    }
    @Override
    public int getCount() {
        // The label array alone sets the count. With three names and two images, row 2 would read
        // past the images array.
        return rowNames.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A fresh row is inflated on every call, and the passed-in view is not reused.
        view = inflater.inflate(R.layout.custom_spinner_row, null);
        ImageView logoView = view.findViewById(R.id.imageViewCustomSpinner);
        TextView name = view.findViewById(R.id.textViewCustomSpinner);
        logoView.setImageResource(images[i]);
        name.setText(rowNames[i]);
        return view;
    }
}
