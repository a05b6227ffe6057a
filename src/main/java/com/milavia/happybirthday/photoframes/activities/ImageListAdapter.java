/*
 * Feeds a list view from a list of string maps. Each row shows the map's "name" value as its text
 * and loads the map's "image" address into a thumbnail with Picasso. The row count, the items and
 * the ids all come straight from the list given to the constructor, which is the adapter's only
 * data.
 */
package com.milavia.happybirthday.photoframes.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milavia.happybirthday.photoframes.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

public class ImageListAdapter extends BaseAdapter {
    private Activity activity;
    Context context;
    private ArrayList<HashMap<String, String>> items;
    private LayoutInflater inflater = null;
    final int placeholderResId = R.drawable.no_image;

    /**
     * The activity supplies the layout inflater. The list is kept by reference, so later edits to
     * it show up the next time the list view asks the adapter for rows.
     */
    public ImageListAdapter(Activity a, ArrayList<HashMap<String, String>> i, Context con) {
        activity = a;
        items = i;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = con;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The id is simply the position, so ids run from 0 to getCount()-1 and change whenever rows
     * shift.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        // A recycled row already holds the inflated views, so only a missing one is inflated.
        // Either way, both views are refilled below so the row shows this position's data.
        if (convertView == null)
            view = inflater.inflate(R.layout.list_item, null);

        TextView title = (TextView) view.findViewById(R.id.name);
        ImageView thumbImage = (ImageView) view.findViewById(R.id.img);

        HashMap<String, String> item = items.get(position);
        title.setText(item.get("name"));
        String imageUrl=item.get("image");
        Picasso.get().load(imageUrl).into(thumbImage);
        return view;
    }
}
