/*
 * Fills grid cells from a list of file paths; each cell holds a thumbnail, a size label and a
 * checkbox. getView loads the thumbnail through Picasso and restores the checkbox from the set of
 * checked paths kept in RecoveryActivity. While RecoveryActivity's search flag is true, any
 * attempt to tick a box is undone. The adapter keeps the list passed to its constructor rather
 * than a copy, so removals made here are seen by the caller too.
 */
package com.es.app.recovery;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.util.ArrayList;

/**
 * Grid Adapter
 */

public class ListAdapter extends BaseAdapter {

    private Activity context;
    private ArrayList<String> imagesPaths;

    /**
     * Constructor
     *
     * @param context
     * @param imagesPaths
     */
    ListAdapter(Activity context, ArrayList<String> imagesPaths) {
        this.imagesPaths = imagesPaths;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imagesPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater =
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View gridView;

        // Reuses the recycled cell when the grid offers one, and inflates grid_list only for new
        // cells.
        if (view == null) {
            gridView = inflater.inflate(R.layout.grid_list, null);
        } else {
            gridView = view;
        }

        ImageView mImageView;
        TextView mText;
        final CheckBox cb;
        mImageView = gridView.findViewById(R.id.imageView);
        mText = gridView.findViewById(R.id.size);
        mText.setTypeface(FontLoader.getTypeface(context, 1));
        cb = gridView.findViewById(R.id.cb);

        // Guards against a position past the end of the list; such a cell is returned without
        // being filled.
        if (imagesPaths.size() > position) {
            String path = imagesPaths.get(position);
            File file = new File(path);
            // Integer division: a 20000-byte file gives 2, and any file under 8192 bytes gives 0.
            Long len = file.length() / 8192;
            String textSize = context.getString(R.string.filesize, String.valueOf(len));
            if (len == 0) {
                imagesPaths.remove(position);
                notifyDataSetChanged();
            }

            mText.setText(textSize);

            Uri uri = Uri.fromFile(new File(path));
            RequestCreator request = Picasso.with(context).load(uri);
            request.placeholder(R.mipmap.no_image);
            request.error(R.mipmap.no_image);
            request.tag(context);
            // Picasso allows centerCrop only after resize, so the thumbnail is scaled to 150 by
            // 150 and cropped to fill it; tagging with the activity groups these requests under
            // it.
            request.resize(150, 150);
            request.centerCrop();
            request.into(mImageView);
            // Stores the full path on the checkbox, so code that receives the box can tell which
            // file it belongs to.
            cb.setTag(path);
            // A recycled row keeps the previous item's state and listener, so both are cleared
            // before the box is restored from checkedItems.
            cb.setOnCheckedChangeListener(null);
            cb.setChecked(false);

            // The lookup uses the absolute path, so checkedItems must hold paths in that form for
            // the box to be restored.
            if (RecoveryActivity.checkedItems.contains(file.getAbsolutePath())) {
                cb.setChecked(true);
            }

            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Unticks the box while a search is running; because the listener is attached
                    // after restoring, the restore itself never triggers this.
                    if (isChecked && RecoveryActivity.isSearch.equals(true)) {
                        cb.setChecked(false);
                    }
                }
            });
        }

        return gridView;
    }

}
