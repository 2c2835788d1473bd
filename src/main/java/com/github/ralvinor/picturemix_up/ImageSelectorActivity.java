/*
 * Lets the user choose a puzzle picture, either from a list of bundled drawables described by a
 * raw JSON resource or from any app that answers an image GET_CONTENT request. Either way the
 * choice ends up in selectedUri, and acceptSelectedUri returns it to the caller as the data of a
 * RESULT_OK intent and finishes. For gallery picks that arrive without a read grant,
 * READ_EXTERNAL_STORAGE is checked first. The activity then requests it, or shows a slide-in panel
 * that explains the denial and may offer to ask again.
 */
package com.github.ralvinor.picturemix_up;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ListActivity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageSelectorActivity extends ListActivity {

    /**
     * Request code for the gallery chooser. It shares the value 1 with the permission code below
     * without clashing, since activity results and permission results arrive through separate
     * callbacks.
     */
    public static final int INTENT_SELECTIMAGE = 1;
    public static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1;

    private ArrayList<ImageInfo> listItems = new ArrayList<>();
    private ArrayAdapter<ImageInfo> adapter;
    /**
     * Set by a list click or a gallery result and read by acceptSelectedUri, including later from
     * the permission callback, so it must be set before any permission request.
     */
    private Uri selectedUri;
    private View btGallery;
    private View panelPermissionDenied;
    private View tvDismiss;
    private View tvTryAgain;
    private View lblNeverAskAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_selector);
        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);

        btGallery = findViewById(R.id.btGallery);
        panelPermissionDenied = findViewById(R.id.panelPermissionIssue);
        // The panel starts hidden; setPermissionDeniedPanelVisibility compares against VISIBLE to
        // decide whether anything needs to change.
        panelPermissionDenied.setVisibility(View.INVISIBLE);
        tvDismiss = findViewById(R.id.tvDismiss);
        tvDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermissionDeniedPanelVisibility(false);
            }
        });
        lblNeverAskAgain = findViewById(R.id.lblNeverAskAgain);
        tvTryAgain = findViewById(R.id.tvTryAgain);
        // Retrying hides the panel and asks again; the answer comes back through
        // onRequestPermissionsResult.
        tvTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setPermissionDeniedPanelVisibility(false);
                askForPermission();
            }
        });

        Intent fileIntent = new Intent(Intent.ACTION_GET_CONTENT);
        fileIntent.setType("image/*");
        // The gallery button is hidden when no installed app can answer an image GET_CONTENT
        // request.
        if (fileIntent.resolveActivity(getPackageManager()) != null) {
            findViewById(R.id.btGallery).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.setType("image/*");
                    // Restricts the picker to content already on the device.
                    i.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(i, getResources().getString(R.string.select_image)), INTENT_SELECTIMAGE);
                }
            });
        } else {
            findViewById(R.id.btGallery).setVisibility(View.GONE);
        }

        adapter = new ImageSelectorAdapter(this, R.layout.control_image_select, listItems);
        setListAdapter(adapter);
        // The whole JSON list is read into a string in 1024-char chunks, decoded as UTF-8.
        InputStream in = getResources().openRawResource(R.raw.images);

        String content = "";
        Writer writer = new StringWriter();

        char[] buffer = new char[1024];
        try {
            Reader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            content = writer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            // A read failure leaves content null, so no JSON is parsed and the list stays empty.
            content = null;
        } catch (IOException e) {
            e.printStackTrace();
            content = null;
        } finally {
            // The stream is closed whatever happened, and a failure while closing is ignored.
            try { in.close(); } catch (IOException e) { }
        }

        JSONArray json = null;
        if (content != null) {
            try {
                json = new JSONArray(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (json != null) {
            JSONObject jsonImg;
            JSONObject jsonSources, jsonRes;
            String origin, res;
            ImageInfo info;
            // Each entry needs name, author, preview and a sources object. An entry that lacks one
            // throws JSONException and is logged and skipped, while the rest still load.
            for (int i = 0; i < json.length(); i++) {
                try {
                    jsonImg = json.getJSONObject(i);
                    jsonSources = jsonImg.getJSONObject("sources");
                    Iterator<String> iterTypes = jsonSources.keys();
                    // Use the first source that provides a resource
                    res = null;
                    // Stops at the first source, in key iteration order, whose "resource" is
                    // present; if none has one, the image URI stays null. A source that is not an
                    // object throws and drops the whole entry.
                    while (res == null && iterTypes.hasNext()) {
                        jsonRes = jsonSources.getJSONObject(iterTypes.next());
                        res = jsonRes.optString("resource", null);
                    }
                    origin = jsonImg.optString("origin", null);
                    // Only show the origin URL if it exists and an app can open it
                    if (origin != null && (new Intent(Intent.ACTION_VIEW, Uri.parse(origin))).resolveActivity(getPackageManager()) == null) {
                        origin = null;
                    }
                    // origin is null unless present and openable, which the adapter uses to hide
                    // the link.
                    info = new ImageInfo(jsonImg.getString("name"), jsonImg.getString("author"), origin, jsonImg.getString("preview"), res);
                    listItems.add(info);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The adapter shares listItems, so one notify after filling updates the whole list.
            adapter.notifyDataSetChanged();
        }
    }

    private void acceptSelectedUri() {
        Intent intent = new Intent(Intent.ACTION_PICK, selectedUri);
        // The flag passes the read grant on to the activity that receives this result.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        ImageInfo info = listItems.get(position);
        selectedUri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE+"://"+getPackageName()+"/drawable/"+info.getImageURI());
        acceptSelectedUri();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        // Any other result, such as a cancelled pick, leaves this screen open with nothing chosen.
        if (resultCode == RESULT_OK) {

            selectedUri = resultData.getData();

            // When the picker's result carries a read grant, the URI is readable without the
            // storage permission.
            if ((resultData.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0) {
                acceptSelectedUri();
                return;
            }

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // A rationale is due when the user has denied before, and then the panel is shown
                // instead of asking straight away.
                if(shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    permissionDenied();
                } else {
                    askForPermission();
                }
            } else {
                acceptSelectedUri();
            }
        }
    }

    private void askForPermission() {
        requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
    }

    private void permissionDenied() {
        // Called after a denial: no rationale then means the user chose not to be asked again, so
        // only the never-ask label is shown instead of the retry action.
        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE)){
            tvTryAgain.setVisibility(View.VISIBLE);
            lblNeverAskAgain.setVisibility(View.GONE);
        } else {
            tvTryAgain.setVisibility(View.GONE);
            lblNeverAskAgain.setVisibility(View.VISIBLE);
        }
        setPermissionDeniedPanelVisibility(true);
    }

    private void setPermissionDeniedPanelVisibility(boolean visible) {
        // Does nothing when the panel is already in the requested state, so repeated calls do not
        // restart the animation.
        if(visible == (panelPermissionDenied.getVisibility()==View.VISIBLE))
            return;

        if (visible) {
            // Puts the panel's bottom edge on the gallery button's bottom. With the button ending
            // at 800 px and a panel 200 px tall, its top becomes 600.
            int finalTop = btGallery.getBottom()-panelPermissionDenied.getMeasuredHeight();
            panelPermissionDenied.setVisibility(View.VISIBLE);
            panelPermissionDenied.setTop(finalTop);
        } else {
            // Hiding slides the top down by the panel height (600 to 800 in the example above)
            // while fading alpha to 0, both over 500 ms.
            ValueAnimator topAnimator = ObjectAnimator.ofInt(panelPermissionDenied, "top", btGallery.getBottom() - panelPermissionDenied.getMeasuredHeight(), btGallery.getBottom());
            topAnimator.setDuration(500);
            ValueAnimator alphaAnimator = ObjectAnimator.ofFloat(panelPermissionDenied, "alpha", 1.0f, 0.0f);
            alphaAnimator.setDuration(500);
            AnimatorSet animSet = new AnimatorSet();
            animSet.play(topAnimator).with(alphaAnimator);
            topAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {}

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Alpha goes back to 1 once the panel is invisible, so the next show is fully
                    // opaque. The listener sits only on the top animator, which has the same
                    // duration as the fade.
                    panelPermissionDenied.setVisibility(View.INVISIBLE);
                    panelPermissionDenied.setAlpha(1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animator) {}

                @Override
                public void onAnimationRepeat(Animator animator) {}
            });
            animSet.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // An empty result array, which Android gives for an interrupted request, counts as a
        // denial.
        if (grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            acceptSelectedUri();
        } else {
            permissionDenied();
        }
    }
}
