/*
 * Covers choosing the puzzle picture. The picture preference in Settings starts
 * ImageSelectorActivity for a result. The selector lists the bundled pictures and, when some app
 * answers an image GET_CONTENT, offers a gallery button that goes through a chooser and may ask
 * for the read permission. The fields settings, selectorRequest and selector are set by
 * openSelector and read by pickFromGallery and returnToMain, so tests call them in that order.
 * returnToMain hands the result to Settings and resumes the main screen, where the tests check
 * which picture was split.
 */
package com.github.ralvinor.picturemix_up;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.Preference;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectorActivityTest extends AppTest {
    /**
     * A content URI that the gallery answer hands back; only the tests that call servePicture make
     * it readable.
     */
    static final String PICKED = "content://media/external/images/media/12";
    static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    ActivityController<SettingsActivity> settings;
    ShadowActivity.IntentForResult selectorRequest;
    ActivityController<ImageSelectorActivity> selector;

    /** Main menu, Settings, then a click on the picture preference. */
    ImageSelectorActivity openSelector() {
        start();
        settings = openSettings();
        // The key must match the one Settings declares; calling the listener directly does what a
        // click on the preference would.
        Preference picture = settings.get().findPreference("prefkey_imageuri");
        picture.getOnPreferenceClickListener().onPreferenceClick(picture);
        // Consumes the started request; its intent is used later to route the selector's result
        // back to Settings.
        selectorRequest = shadowOf(settings.get()).getNextStartedActivityForResult();
        selector = Robolectric.buildActivity(ImageSelectorActivity.class, selectorRequest.intent).setup();
        return selector.get();
    }

    /** Hands the selector's result back to the settings, then goes back to the main screen. */
    void returnToMain() {
        ShadowActivity shadow = shadowOf(selector.get());
        assertTrue(selector.get().isFinishing());
        // Passing the same intent matches the pending request, so Settings gets the selector's
        // result code and data.
        shadowOf(settings.get()).receiveResult(selectorRequest.intent, shadow.getResultCode(), shadow.getResultIntent());
        selector.pause().stop().destroy();
        backToMain(settings);
    }

    static void installGallery() {
        ComponentName gallery = new ComponentName("org.example.gallery", "org.example.gallery.Pick");
        // An activity with an image GET_CONTENT filter is registered so the package manager finds
        // an app that picks pictures; without it the gallery button stays hidden.
        IntentFilter filter = new IntentFilter(Intent.ACTION_GET_CONTENT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            filter.addDataType("image/*");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            // addDataType throws a checked exception on a malformed type; wrapping it keeps the
            // helper free of throws clauses.
            throw new AssertionError(e);
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gallery);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gallery, filter);
    }

    /** Clicks btGallery and answers the chooser with the picked picture. */
    void pickFromGallery(int flags) {
        ImageSelectorActivity activity = selector.get();
        activity.findViewById(R.id.btGallery).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        Intent getContent = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, getContent.getAction());
        assertEquals("image/*", getContent.getType());
        // The flags on the answer decide the path: with FLAG_GRANT_READ_URI_PERMISSION the picture
        // is accepted at once, and with 0 the permission is requested.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse(PICKED)).addFlags(flags));
    }

    int selectorVisibility(int id) {
        return selector.get().findViewById(id).getVisibility();
    }

    @Test
    public void theSelectorListsTheBundledPicturesAndTheChosenOneIsPlayed() throws Exception {
        ListView list = openSelector().getListView();
        // Nine bundled pictures; row 1 is the blackbird, with its preview drawable and no link
        // shown.
        assertEquals(9, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Blackbird", ((TextView) row.findViewById(R.id.imagename)).getText().toString());
        assertEquals("PictureMix Up developers (placeholder)", ((TextView) row.findViewById(R.id.authorname)).getText().toString());
        assertEquals(R.drawable.blackbird_preview,
                shadowOf(((ImageView) row.findViewById(R.id.preview)).getDrawable()).getCreatedFromResId());
        assertEquals(View.GONE, row.findViewById(R.id.link).getVisibility());

        // Picking a row ends the selector with that picture's android.resource URI, which the
        // preference, the view and the cache file must all hold afterwards.
        list.performItemClick(row, 1, 1);
        returnToMain();

        String blackbird = "android.resource://com.github.ralvinor.picturemix_up/drawable/blackbird";
        assertEquals(blackbird, prefs().getString("prefkey_imageuri", null));
        assertEquals(blackbird, puzzle.getImageUri().toString());
        assertEquals(blackbird, cachedPictureUri());
        // The rotation buttons stay hidden for a bundled picture; a picked content URI shows them.
        assertEquals(View.GONE, visibility(R.id.btnClockwiseRotation));
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }

    @Test
    public void galleryButtonHidesWhenNoAppPicksPictures() {
        openSelector();
        // No installGallery here, so nothing answers the GET_CONTENT and the button is gone.
        assertEquals(View.GONE, selectorVisibility(R.id.btGallery));
    }

    @Test
    public void aGalleryPictureWithAReadGrantIsAcceptedAtOnce() {
        installGallery();
        openSelector();
        assertEquals(View.VISIBLE, selectorVisibility(R.id.btGallery));
        pickFromGallery(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        assertTrue(selector.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(selector.get()).getResultCode());
        assertEquals(PICKED, shadowOf(selector.get()).getResultIntent().getDataString());
        // With the grant on the answer, no permission is asked for.
        assertNull(shadowOf(selector.get()).getLastRequestedPermission());
    }

    @Test
    public void withoutAGrantThePermissionIsAskedAndARefusalShowsThePanel() {
        installGallery();
        openSelector();
        pickFromGallery(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(selector.get()).getLastRequestedPermission();
        // Without a grant, the selector asks for READ_EXTERNAL_STORAGE alone.
        assertArrayEquals(new String[]{READ}, asked.requestedPermissions);

        // shouldShowRequestPermissionRationale is left false, so the refusal is taken as final:
        // the panel shows the never-ask label instead of Try again.
        selector.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(View.VISIBLE, selectorVisibility(R.id.panelPermissionIssue));
        assertEquals(View.VISIBLE, selectorVisibility(R.id.lblNeverAskAgain));
        assertEquals(View.GONE, selectorVisibility(R.id.tvTryAgain));
        assertFalse(selector.get().isFinishing());

        selector.get().findViewById(R.id.tvDismiss).performClick();
        // The 600 ms let the panel's hide finish; it ends INVISIBLE, not GONE.
        idleFor(600);
        assertEquals(View.INVISIBLE, selectorVisibility(R.id.panelPermissionIssue));
    }

    @Test
    public void afterARefusalTryAgainAsksOnceMoreAndAGrantPlaysThePicture() throws Exception {
        // Served first, so the split after returning to the main screen can read PICKED.
        servePicture(Uri.parse(PICKED));
        installGallery();
        openSelector();
        // With a rationale to show, the selector shows the panel before asking, so no request is
        // made yet.
        shadowOf(selector.get().getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        pickFromGallery(0);
        assertNull(shadowOf(selector.get()).getLastRequestedPermission());
        assertEquals(View.VISIBLE, selectorVisibility(R.id.panelPermissionIssue));
        assertEquals(View.VISIBLE, selectorVisibility(R.id.tvTryAgain));
        assertEquals(View.GONE, selectorVisibility(R.id.lblNeverAskAgain));

        selector.get().findViewById(R.id.tvTryAgain).performClick();
        idleFor(600);
        assertEquals(View.INVISIBLE, selectorVisibility(R.id.panelPermissionIssue));
        ShadowActivity.PermissionsRequest asked = shadowOf(selector.get()).getLastRequestedPermission();
        // The permission is granted in the app too, so reading PICKED later passes the permission
        // check.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
        selector.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        returnToMain();

        assertEquals(PICKED, puzzle.getImageUri().toString());
        assertEquals(PICKED, cachedPictureUri());
        assertEquals(View.VISIBLE, visibility(R.id.btnClockwiseRotation));
        assertEquals(View.VISIBLE, visibility(R.id.txtViewStartGame));
    }

    @Test
    public void previewSelectorItemViewShowsItsPreviewNameAndAuthor() {
        // The first name resolves to the preview drawable; the last two show as the title and the
        // author.
        PreviewSelectorItemView item = new PreviewSelectorItemView(RuntimeEnvironment.getApplication(),
                "spacewalk_preview", "spacewalk", "Spacewalk", "An author");
        assertEquals("Spacewalk", ((TextView) item.findViewById(R.id.imagename)).getText().toString());
        assertEquals("An author", ((TextView) item.findViewById(R.id.authorname)).getText().toString());
        assertEquals(R.drawable.spacewalk_preview, shadowOf(item.getPreview().getDrawable()).getCreatedFromResId());
    }
}
