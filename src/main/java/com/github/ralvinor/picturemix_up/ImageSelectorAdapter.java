/*
 * Binds each ImageInfo to a row of the picture list, reusing recycled row views. The preview is
 * looked up by drawable name at bind time, and a link view opens the image's origin URL in a
 * viewing app. Rows without an origin hide the link. The adapter keeps its own reference to the
 * list passed in, so entries the caller adds appear after notifyDataSetChanged.
 */
package com.github.ralvinor.picturemix_up;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class ImageSelectorAdapter extends ArrayAdapter<ImageInfo> {
    /**
     * Must be an Activity, because rows are inflated with its layout inflater.
     */
    private Context context;
    private int layoutResource;
    private List<ImageInfo> images;

    public ImageSelectorAdapter(Context context, int layoutResource, List<ImageInfo> images) {
        super(context, layoutResource, images);
        this.context = context;
        this.layoutResource = layoutResource;
        this.images = images;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when there is no recycled view to fill.
        if (convertView == null) {
            LayoutInflater inflater = ((Activity)context).getLayoutInflater();
            convertView = inflater.inflate(layoutResource, parent, false);
        }

        // final so the click listener below can read the entry's origin. The preview's drawable id
        // is resolved from its name through getIdentifier on every bind.
        final ImageInfo image = images.get(position);
        ((TextView) convertView.findViewById(R.id.imagename)).setText(image.getName());
        ((TextView) convertView.findViewById(R.id.authorname)).setText(image.getAuthor());
        ((ImageView) convertView.findViewById(R.id.preview)).setImageResource(context.getResources().getIdentifier(image.getPreviewURI(), "drawable", getContext().getPackageName()));

        if (image.getOrigin() != null) {
            // A recycled row may have had its link hidden
            convertView.findViewById(R.id.link).setVisibility(View.VISIBLE);
            convertView.findViewById(R.id.link).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(image.getOrigin()));
                    context.startActivity(i);
                }
            });
        } else {
            // GONE removes the link's space from the row; recycled rows are set back to VISIBLE in
            // the branch above.
            convertView.findViewById(R.id.link).setVisibility(View.GONE);
        }

        return convertView;
    }
}
