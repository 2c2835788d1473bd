/*
 * Shows one selectable picture: a preview image, its name and its author, inflated from a layout
 * into this RelativeLayout, plus an identifier string stored alongside. The five-argument
 * constructor calls the one-argument constructor to inflate the layout and then fills every field.
 */
package com.github.ralvinor.picturemix_up;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PreviewSelectorItemView extends RelativeLayout {


    private String resourceIDString;
    private ImageView preview;
    private TextView imageName;
    private TextView author;

    public PreviewSelectorItemView(Context context) {
        super(context);

        LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.control_image_select, this, true);

        preview = findViewById(R.id.preview);
        imageName = findViewById(R.id.imagename);
        author = findViewById(R.id.authorname);

    }

    /**
     * This constructor does not inflate the layout, so the image and text accessors need one of
     * the other constructors.
     */
    public PreviewSelectorItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreviewSelectorItemView(Context context, String previewUri, String resourceIDString, String imageName, String author) {
        this(context);

        this.setResourceIDString(resourceIDString);
        this.setImageName(imageName);
        this.setAuthor(author);
        this.setPreviewUri(previewUri);
    }

    public String getResourceIDString() {
        return resourceIDString;
    }

    public void setResourceIDString(String resourceIDString) {
        this.resourceIDString = resourceIDString;
    }

    /**
     * Name and author are read back from their text views; no separate copy is kept.
     */
    public String getImageName() {
        return imageName.getText().toString();
    }

    public void setImageName(String imageName) {
        this.imageName.setText(imageName);
    }

    public String getAuthor() {
        return author.getText().toString();
    }

    public void setAuthor(String author) {
        this.author.setText(author);
    }

    public ImageView getPreview() {
        return preview;
    }

    public void setPreviewUri(String previewUri) {
        // Resolves the drawable by its entry name in this package; getIdentifier returns 0 when no
        // drawable has that name.
        int imageResource = getResources().getIdentifier(previewUri, "drawable", getContext().getPackageName());
        this.preview.setImageResource(imageResource);
    }



}
