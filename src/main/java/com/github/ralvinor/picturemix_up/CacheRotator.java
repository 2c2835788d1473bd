/*
 * Rotates the image cached in the app's private file ImageSplitter.localFile by a given number of
 * degrees off the UI thread. It writes the result back over the same file as a full-quality PNG.
 * When the background work returns, including when the file is missing or does not decode, the
 * owning PuzzleView is told through cacheRotationCompleted on the UI thread and the reference to
 * it is dropped.
 */
package com.github.ralvinor.picturemix_up;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CacheRotator extends AsyncTask<Void, Void, Void> {
    private PuzzleView pView;
    private int rotation;
    public CacheRotator(PuzzleView view, int rotation) {
        this.pView = view;
        this.rotation = rotation;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        InputStream fis = null;
        FileOutputStream fos = null;
        Bitmap original;
        Matrix matrix = new Matrix();
        // With rotation 90 the image turns a quarter turn clockwise; createBitmap applies the
        // matrix with filtering, so width and height swap for 90 or 270.
        matrix.postRotate(rotation);
        try {
            fis = pView.getContext().openFileInput(ImageSplitter.localFile);
            original = BitmapFactory.decodeStream(fis);
            // A cache that does not decode is left as it is.
            if (original == null) return null;
            original = Bitmap.createBitmap(original,0,0,original.getWidth(),original.getHeight(),matrix,true);
            // The file is opened for writing only after it has been decoded, since MODE_PRIVATE
            // replaces its contents.
            fos = pView.getContext().openFileOutput(ImageSplitter.localFile,Context.MODE_PRIVATE);
            original.compress(Bitmap.CompressFormat.PNG,100,fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } finally {
            if (fis!=null) {
                try {
                    fis.close();
                    if (fos!=null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        pView.cacheRotationCompleted();
        // Cleared so the finished task does not keep the view alive.
        pView = null;
    }
}
