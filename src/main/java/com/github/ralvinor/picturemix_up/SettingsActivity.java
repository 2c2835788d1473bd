/*
 * Shows and edits the app's settings, with general options such as puzzle size and image, plus
 * scoring options. Because isSimplePreferences always returns true, the activity builds one
 * single-pane screen in onPostCreate, adding the general and scoring XML in order with a category
 * header between them. The header-based fragment path is declared but never entered. A shared
 * static listener keeps each bound preference's summary showing its current value. Choosing an
 * image launches ImageSelectorActivity, and the returned URI string is written to the default
 * SharedPreferences under the image URI key.
 */
package com.github.ralvinor.picturemix_up;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.RingtonePreference;
import android.text.TextUtils;
import android.view.MenuItem;

import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    private static final boolean ALWAYS_SIMPLE_PREFS = true;
    private static final int INTENT_SELECTIMAGE = 1;
    /**
     * One shared listener is used by every bound preference, in both the activity and the
     * fragments. For a ListPreference it shows the entry label, not the stored value. For example,
     * a stored value found at index 1 shows entries[1], while a value not in the list gives index
     * -1 and clears the summary to null.
     */
    private static Preference.OnPreferenceChangeListener sBindPreferenceSummaryToValueListener = new Preference.OnPreferenceChangeListener() {
        public boolean onPreferenceChange(Preference preference, Object value) {
            String stringValue = value.toString();

            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                int index = listPreference.findIndexOfValue(stringValue);
                preference.setSummary(index >= 0 ? listPreference.getEntries()[index] : null);
            } else if (preference instanceof RingtonePreference) {
                // An empty ringtone value means the user picked silence, so the summary is blanked
                // rather than looked up.
                if (TextUtils.isEmpty(stringValue)) {
                    preference.setSummary("");
                } else {
                    Ringtone ringtone = RingtoneManager.getRingtone(preference.getContext(), Uri.parse(stringValue));
                    // A URI that RingtoneManager cannot resolve yields null, which clears the
                    // summary instead of showing a stale title.
                    if (ringtone == null) {
                        preference.setSummary(null);
                    } else {
                        String name = ringtone.getTitle(preference.getContext());
                        preference.setSummary(name);
                    }
                }
            } else {
                preference.setSummary(stringValue);
            }
            // Returning true accepts the change, so the new value is saved as well as displayed.
            return true;
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // While this screen is in front, the hardware volume keys adjust the music stream rather
        // than the ringer.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setupActionBar();
    }

    protected boolean isValidFragment(String fragmentName) {
        // Only these two nested fragments may be created by class name, so any other fragment name
        // passed to this activity is rejected.
        return GeneralPreferenceFragment.class.getName().equals(fragmentName) ||
                ScoringPreferenceFragment.class.getName().equals(fragmentName);
    }

    private void setupActionBar() {
        getActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up button goes back to the screen that opened the settings.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The screen is built here, after onCreate has run and the action bar is set up.
        setupSimplePreferencesScreen();
    }

    private void setupSimplePreferencesScreen() {
        if (!isSimplePreferences(this)) {
            return;
        }
        // The general preferences load first and the scoring ones are appended at the end, which
        // fixes their order on the merged screen.
        addPreferencesFromResource(R.xml.pref_general);
        Preference puzzlePrefs = findPreference(getString(R.string.prefkey_puzzlesize));
        bindPreferenceSummaryToValue(puzzlePrefs);

        //Pref Image
        Preference pref = findPreference(getString(R.string.prefkey_imageuri));
        // Tapping the image preference does not open an editor. It starts the selector for a
        // result, and onActivityResult stores the choice.
        pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(SettingsActivity.this, ImageSelectorActivity.class);
                startActivityForResult(intent, INTENT_SELECTIMAGE);
                return true;
            }
        });
        try
        {
            pref = findPreference("pref_version");

            // The summary becomes versionName, " - ", versionCode, for example "1.2 - 12". If the
            // lookup or the preference fails, the catch leaves the summary unchanged.
            pref.setSummary(getPackageManager().getPackageInfo(getPackageName(), 0).versionName + " - " + getPackageManager().getPackageInfo(getPackageName(), 0).versionCode);
        }
        catch (Exception e)
        {
        }
        // On a single screen the scoring preferences would otherwise follow the general ones with
        // no heading, so a category is inserted just before they are added.
        PreferenceCategory categoryHeaderScoring = new PreferenceCategory(this);
        categoryHeaderScoring.setTitle(R.string.pref_header_scoring);
        getPreferenceScreen().addPreference(categoryHeaderScoring);
        addPreferencesFromResource(R.xml.pref_scoring);
    }

    public boolean onIsMultiPane() {
        // Because isSimplePreferences returns true, this always returns false and the settings
        // never use the two-pane layout.
        return isXLargeTablet(this) && !isSimplePreferences(this);
    }

    private static boolean isXLargeTablet(Context context) {
        // Despite the name, "large" screens count here as well as "xlarge" ones.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private static boolean isSimplePreferences(Context context) {
        // Returning a fixed true makes every header and multi-pane branch in this class
        // unreachable.
        return true;
    }

    public void onBuildHeaders(List<Header> target) {
        // With simple preferences the header list is left empty, so no header screen is shown.
        if (!isSimplePreferences(this))
            loadHeadersFromResource(R.xml.pref_headers, target);
    }

    private static void bindPreferenceSummaryToValue(Preference preference) {
        // On définit le listener, c'est lui qui gère le changement
        preference.setOnPreferenceChangeListener(sBindPreferenceSummaryToValueListener);

        // On le déclenche immédiatement
        sBindPreferenceSummaryToValueListener.onPreferenceChange(preference,
                PreferenceManager.getDefaultSharedPreferences(preference.getContext()).getString(preference.getKey(), ""));
    }

    /**
     * Only a successful return from the image selector request writes anything. A cancel or any
     * other request code leaves the saved image URI as it was.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Result code is RESULT_OK only if the user selects an Image
        if ((resultCode == RESULT_OK) && (requestCode == INTENT_SELECTIMAGE))
        {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putString(getString(R.string.prefkey_imageuri), imageReturnedIntent.getDataString());
            // apply() writes in the background, so the call does not block the UI thread.
            editor.apply();
        }
    }

    /**
     * Loads only the scoring preferences, for use when settings are shown as separate header
     * pages.
     */
    public static class ScoringPreferenceFragment extends PreferenceFragment {

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_scoring);

        }

    }

    /**
     * Repeats the activity's general-section setup so the header mode would behave like the single
     * screen.
     */
    public static class GeneralPreferenceFragment extends PreferenceFragment {
        private static final int INTENT_SELECTIMAGE = 1;

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.pref_general);
            Preference puzzlePrefs = findPreference(getString(R.string.prefkey_puzzlesize));
            bindPreferenceSummaryToValue(puzzlePrefs);

            //Pref Image
            Preference pref = findPreference(getString(R.string.prefkey_imageuri));
            pref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), ImageSelectorActivity.class);
                    // Starting the selector from the fragment sends the result back to this
                    // fragment's onActivityResult, not the activity's.
                    startActivityForResult(intent, INTENT_SELECTIMAGE);
                    return true;
                }
            });

            try
            {

                pref = findPreference("pref_version");
                // The version summary is built as in the activity, going through getActivity() for
                // the package manager and name.
                pref.setSummary(getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName + " - " + getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionCode);

            }
            catch (Exception e) {
            }
        }

        public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
            super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

            // Result code is RESULT_OK only if the user selects an Image
            if ((resultCode == RESULT_OK) && (requestCode == INTENT_SELECTIMAGE))
            {
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
                SharedPreferences.Editor editor = sharedPref.edit();
                editor.putString(getString(R.string.prefkey_imageuri), imageReturnedIntent.getDataString());
                editor.apply();
            }
        }
    }

    /**
     * Shows the selected entry label of a list preference as its summary, the same way the shared
     * listener does for lists.
     */
    public static class PuzzleTypeChangeListener implements Preference.OnPreferenceChangeListener {
        private Preference prefImageURI;

        public PuzzleTypeChangeListener(Preference prefImageURI) {
            this.prefImageURI = prefImageURI;
        }

        public boolean onPreferenceChange(Preference preference, Object newValue) {
            String stringValue = newValue.toString();

            // The cast assumes the listener is attached only to a ListPreference, and it throws
            // ClassCastException for any other type.
            ListPreference listPreference = (ListPreference) preference;
            int index = listPreference.findIndexOfValue(stringValue);
            CharSequence prefValue = index >= 0 ? listPreference.getEntries()[index] : null;
            preference.setSummary(prefValue);
            return true;
        }
    }
}
