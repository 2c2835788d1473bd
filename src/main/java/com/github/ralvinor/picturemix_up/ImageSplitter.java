/*
 * Loads a picture in the background, crops it to a centred square, stretches it to the screen size
 * and cuts it into a rows-by-columns grid of bitmaps. doInBackground calls getScaledBitmap for the
 * chosen URI. If that throws or yields nothing, it calls getScaledBitmap again for a bundled
 * drawable. getScaledBitmap keeps the last decoded picture in app-private storage, with a second
 * file recording the URI it came from, and reuses it when the URI matches. When the task finishes,
 * onPostExecute hands this object to the caller, which reads the pieces, piece size and any stored
 * exception through the getters.
 */
package com.github.ralvinor.picturemix_up;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

public class ImageSplitter extends AsyncTask<Void, Void, Void>
{
    /**
     * App-private file holding the last decoded picture as PNG.
     */
    public final static String localFile = "PictureMixUp.png";
    /**
     * App-private file whose first line is the URI string of the picture cached in localFile.
     */
    private final static String localFileDescription = "PictureMixUp_Content.txt";

    private int rows, columns;
    private int screenWidth, screenHeight;

    /**
     * Size of one grid cell in pixels, computed in doInBackground.
     */
    private int pieceWidth, pieceHeight;

    private Uri imageUri;

    /**
     * Filled row by row, left to right within each row.
     */
    private ArrayList<Bitmap> imagePieces = new ArrayList<>();

    private ImageSplitterCallerInterface caller;

    /**
     * Failure from loading the chosen picture; it stays set even when the bundled fallback then
     * loads.
     */
    private Exception ex=null;

    public ImageSplitter(ImageSplitterCallerInterface caller, int rows, int columns, int screenWidth, int screenHeight, Uri imageUri)
    {
        super();
        this.caller = caller;
        this.rows = rows;
        this.columns = columns;
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        this.imageUri = imageUri;
    }

    /**
     * Meaningful only once imageSplitCompleted has been called.
     */
    public ArrayList<Bitmap> getImagePieces(){return this.imagePieces;}
    public int getPieceWidth(){return pieceWidth;}
    public int getPieceHeight(){return pieceHeight;}
    public Exception getException(){return ex;}

    @Override
    protected Void doInBackground(Void... param)
    {
        Bitmap source=null;

        // With no positive screen width nothing is loaded, and the pieces list stays empty.
        if (screenWidth > 0)
        {
            try
            {
                source = getScaledBitmap(imageUri);
            }
            catch (IOException e)
            {
                ex = e;
            }
            catch (SecurityException e)
            {
                ex = e;
            }
            finally
            {
                // fall back to the bundled default picture
                if (source==null)
                {
                    // Runs both after a caught exception and when getScaledBitmap returned null,
                    // for example for an undecodable stream. An IOException here is only printed,
                    // so source can remain null and no pieces are made.
                    try
                    {
                        Resources resources = caller.getContext().getResources();
                        // Builds an android.resource URI, so the drawable goes through the same
                        // ContentResolver and cache path as a user picture.
                        String imageUriStr = ContentResolver.SCHEME_ANDROID_RESOURCE + "://" +
                                resources.getResourcePackageName(R.drawable.arnisee) + '/' + resources.getResourceTypeName(R.drawable.arnisee) + '/' +
                                resources.getResourceEntryName(R.drawable.arnisee);

                        source = getScaledBitmap(Uri.parse(imageUriStr));
                    }
                    catch (IOException e1)
                    {
                        e1.printStackTrace();
                    }
                }
            }


            if (source != null)
            {
                int width  = source.getWidth();
                int height = source.getHeight();

                //crop source down for square area
                int cropSide = Math.min(width, height);
                // Example: 2000x1500 gives cropSide 1500, xpad 250, ypad 0, keeping the horizontal
                // centre. The square is then stretched to screenWidth x screenHeight.
                int xpad = width / 2 - cropSide / 2;
                int ypad = height / 2 - cropSide / 2;

                source = Bitmap.createBitmap(source, xpad, ypad,cropSide, cropSide);

                //scale source to fit in view
                source = Bitmap.createScaledBitmap(source, screenWidth, screenHeight, false);

                //find out with and height a piece need be
                pieceWidth = screenWidth / columns;
                // Integer division drops any remainder pixels at the right and bottom edges.
                pieceHeight = screenHeight / rows;

                Bitmap imageSlice = null;
                //split source in rows x columns pieces
                for(int i=0; i<rows; i++)
                {
                    for(int j=0; j<columns; j++)
                    {
                        // After cancellation, each remaining row's inner loop breaks at once, so
                        // no further slices are made.
                        if (isCancelled()) break;
                        // Each slice is one pixel narrower and shorter than its cell. Example:
                        // 1080 wide with 3 columns gives cells at x 0, 360 and 720, each 359
                        // pixels wide.
                        imageSlice = Bitmap.createBitmap(source, j * pieceWidth, i * pieceHeight, pieceWidth-1, pieceHeight-1);

                        //add piece to board
                        imagePieces.add(imageSlice);
                    }
                }
                // Recycled after slicing, so the full bitmap must not be touched afterwards.
                source.recycle();
            }
        }
        return null;
    }

    /**
     * Returns a bitmap reduced by a power-of-two sample size, or null if the stream cannot be
     * decoded. It reads from the cache when it holds this exact URI, and otherwise decodes and
     * refreshes the cache.
     */
    private Bitmap getScaledBitmap(Uri imageUri) throws IOException
    {
        Bitmap source;
        int newSampleSize;

        boolean inCache=false;
        boolean fullUrlInContent =false;
        // A cache hit needs both files present and the recorded URI to match.
        String[] cachedFiles = caller.getContext().fileList();
        for(String cachedFile : cachedFiles)
        {
            if (cachedFile.equals(localFile)) inCache=true;
            if (cachedFile.equals(localFileDescription)) fullUrlInContent=true;
        }

        if ((inCache) && (fullUrlInContent))
        {
            InputStreamReader isr = null;
            BufferedReader br = null;
            FileInputStream fis = null;
            try
            {
                fis = caller.getContext().openFileInput(localFileDescription);
                isr = new InputStreamReader(fis);
                br = new BufferedReader(isr);

                //read file content
                String firstLine = br.readLine();

                // Exact string match on the first line. Any read error counts as a miss.
                if ((firstLine != null) && (firstLine.equals(imageUri.toString())))
                {
                    inCache = true;
                }
                else
                {
                    inCache = false;
                }
            }
            catch (IOException e)
            {
                inCache = false;
            }
            finally
            {
                if (br!=null) br.close();
                if (isr!=null) isr.close();
                if (fis!=null) fis.close();
            }

        }
        else
        {
            inCache = false;
        }


        if (!inCache)
        {
            //calculates scaling factor
            int scale = 1;
            InputStream is = caller.getContext().getContentResolver().openInputStream(imageUri);
            BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
            onlyBoundsOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(is, null, onlyBoundsOptions);
            is.close();

            // A size of -1 means the bounds pass could not decode the stream.
            if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1))
                return null;

            int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;
            // Example: a 4000x3000 image on a 1080x1920 screen gives originalSize 4000 and screen
            // 1080. Integer division gives scale 3.
            int screen       = (screenHeight< screenWidth) ? screenHeight : screenWidth;

            if (originalSize > screen)
            {
                scale = originalSize/screen;
            }

            //decode file to bitmap
            BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
            // Rounds down to a power of two, so a scale of 3 becomes a sample size of 2 and the
            // image decodes at 2000x1500.
            newSampleSize = Integer.highestOneBit(scale);
            bitmapOptions.inSampleSize = (newSampleSize !=0) ? newSampleSize : 1;
            is = caller.getContext().getContentResolver().openInputStream(imageUri);
            source = BitmapFactory.decodeStream(is,null,bitmapOptions);
            if (source == null)
            {
                is.close();
                return null;
            }

            // Overwrites any earlier cached picture with the subsampled bitmap.
            FileOutputStream fos = caller.getContext().openFileOutput(localFile, Context.MODE_PRIVATE);

            // Write the compressed bitmap at the destination specified by filename.
            source.compress(Bitmap.CompressFormat.PNG, 100 /* ignored for PNG */, fos);
            fos.close();
            is.close();

            //write in file content
            FileOutputStream fos2 = null;
            OutputStreamWriter osw = null;
            BufferedWriter bw = null;
            try
            {
                // Written only after the PNG succeeds, so a failed image write leaves no new URI
                // record.
                fos2 = caller.getContext().openFileOutput(localFileDescription, Context.MODE_PRIVATE);
                osw = new OutputStreamWriter(fos2);
                bw = new BufferedWriter(osw);

                bw.write(imageUri.toString());
                bw.newLine();
            }
            catch (IOException e)
            {
                throw e;
            }
            finally
            {
                if (bw!=null) bw.close();
                if (osw!=null) osw.close();
                if (fos2!=null) fos2.close();
            }
        }
        else
        {
            //decode file to bitmap
            InputStream is = caller.getContext().openFileInput(localFile);
            // Decoded without sampling, because the stored PNG was already reduced when it was
            // cached.
            source = BitmapFactory.decodeStream(is);
            is.close();
        }

        return source;
    }

    /**
     * Runs on the UI thread after doInBackground.
     */
    protected void onPostExecute(Void param)
    {
        caller.imageSplitCompleted(this);
        // Drops the caller reference so the task does not keep it alive.
        caller = null;
    }
}
