/*
 * Holds five strings set once in the constructor and exposed only through getters. toString yields
 * the name, which is the text a plain ArrayAdapter row would display.
 */
package com.github.ralvinor.picturemix_up;

public class ImageInfo {
    private String name, author, origin, previewURI, imageURI;

    public ImageInfo(String name, String author, String origin, String previewURI, String imageURI) {
        this.name = name;
        this.author = author;
        this.origin = origin;
        this.previewURI = previewURI;
        this.imageURI = imageURI;
    }

    public String getName() { return name; }
    public String getAuthor() { return author; }
    public String getOrigin(){ return origin; }
    public String getPreviewURI() { return previewURI; }
    public String getImageURI() { return imageURI; }

    @Override
    public String toString() {
        return getName();
    }
}
