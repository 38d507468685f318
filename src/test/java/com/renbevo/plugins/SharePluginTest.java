/*
 * Checks the intents SharePlugin starts through the launched activity. These are a mail chooser,
 * whose file attachment becomes a content URI with a read grant, a direct SMS intent, a share
 * chooser whose extra entries depend on the installed apps, and the clipboard. install() fakes
 * apps by registering activities, and shareContent() unpacks the chooser's labelled intents by
 * package so each target can be checked.
 */
package com.renbevo.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.LabeledIntent;
import android.net.Uri;
import android.os.Parcelable;
import android.os.StrictMode;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SharePluginTest {

    private MainActivity activity;
    private SharePlugin share;

    @Before
    public void setUp() throws Exception {
        activity = LaunchTest.launch().get();
        share = SharePlugin.instance();
    }

    private Intent started() {
        // SharePlugin starts activities on the activity it was handed, so that activity's shadow
        // records them in order.
        return shadowOf(activity).getNextStartedActivity();
    }

    private void install(String packageName, String activityName) throws Exception {
        ShadowPackageManager packages = shadowOf(activity.getPackageManager());
        ComponentName component = new ComponentName(packageName, activityName);
        // addActivityIfNotPresent keeps a second install of the same component from adding a
        // duplicate.
        packages.addActivityIfNotPresent(component);
        // Every fake app gets this same image send filter, so which apps are offered depends on
        // the plugin's own package and activity checks, not on the filter.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(component, filter);
    }

    /** Shares and returns the labelled intents of the chooser by package; the chooser goes to chooser[0]. */
    private Map<String, Intent> shareContent(Intent[] chooser) {
        // No image is passed, so the chooser carries text only.
        share.shareContent("Subject", "http://games.example/share", "Header", "Text", null);
        chooser[0] = started();
        Map<String, Intent> byPackage = new HashMap<>();
        // Entries with the same source package would overwrite each other; each fake app here has
        // one activity.
        for (Parcelable extra : chooser[0].getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)) {
            LabeledIntent labelled = (LabeledIntent) extra;
            byPackage.put(labelled.getSourcePackage(), labelled);
        }
        return byPackage;
    }

    @Test
    public void sendEmailStartsAMailChooser() {
        share.sendEmail("Subject", "Header", "Body", null);
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's title is checked first, then the send intent it wraps under EXTRA_INTENT.
        assertEquals("Send mail ...", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The header and body are joined with a newline into one text extra.
        assertEquals("Header\nBody", mail.getStringExtra(Intent.EXTRA_TEXT));

        // As on a device from Android 7 on, a file URI that leaves the app throws.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            // The path names a file that is never created; the call only builds a URI from it.
            share.sendEmail("Subject", "Header", "Body", new File(activity.getFilesDir(), "icon.png").getPath());
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        mail = started().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", mail.getType());
        // The file under the app's files directory maps to the files/ path of the app's
        // FileProvider, so no file URI leaves the app and StrictMode did not throw.
        Uri icon = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://com.mirelor.hotvegas.slots.vegas.android.free.fileprovider/files/icon.png", icon.toString());
        assertEquals("image/png", activity.getContentResolver().getType(icon));
        // Masked because other flags may be set; only the read grant is required.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    }

    @Test
    public void sendSmsStartsAnSmsIntent() {
        share.sendSMS("Subject", "Header");
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // The empty smsto: target leaves the choice of recipient to the user; the subject and
        // header form the body, joined by a newline.
        assertEquals("smsto:", sms.getDataString());
        assertEquals("Subject\nHeader", sms.getStringExtra("sms_body"));
    }

    @Test
    public void shareContentOffersEachMatchingShareApp() throws Exception {
        install("com.google.android.gm", "com.google.android.gm.ComposeActivityGmail");
        install("com.android.email", "com.android.email.activity.Compose");
        install("com.facebook.katana", "com.facebook.katana.ShareActivity");
        install("org.example.notes", "org.example.notes.NoteActivity");
        Intent[] chooser = new Intent[1];
        // Of the four installs, the notes app matches none of the plugin's targets and is left
        // out.
        Map<String, Intent> offered = shareContent(chooser);

        assertEquals("Slots", chooser[0].getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        Intent base = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser's base intent is bound to the second install, the plain email client, rather
        // than offering that client as a labelled entry.
        assertEquals("com.android.email", base.getPackage());
        assertEquals("Text\nhttp://games.example/share", base.getStringExtra(Intent.EXTRA_TEXT));
        // Two labelled entries, from the first and third installs.
        assertEquals(2, offered.size());
        Intent gmail = offered.get("com.google.android.gm");
        // The first install is targeted at its compose activity explicitly and gets the text plus
        // the url, with the header as subject.
        assertEquals("com.google.android.gm.ComposeActivityGmail", gmail.getComponent().getClassName());
        assertEquals("Text\nhttp://games.example/share", gmail.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Header", gmail.getStringExtra(Intent.EXTRA_SUBJECT));
        Intent facebook = offered.get("com.facebook.katana");
        // The third install gets plain text holding only the url, without the text line.
        assertEquals("text/plain", facebook.getType());
        assertEquals("http://games.example/share", facebook.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void driveUploadIsSkippedAndNoAppsLeaveOnlyTheMail() throws Exception {
        Intent[] chooser = new Intent[1];
        // With nothing installed there are no labelled entries, and the base intent is bound to no
        // package.
        assertEquals(0, shareContent(chooser).size());
        assertNull(((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());

        // The package whose activity is an upload screen is installed here, but the assertions
        // below show it is not offered.
        install("com.google.android.apps.docs", "com.google.android.apps.docs.UploadSharedItemActivity");
        install("com.whatsapp", "com.whatsapp.ContactPicker");
        Map<String, Intent> offered = shareContent(chooser);
        assertEquals(1, offered.size());
        // This app's text starts with the subject, whereas the first install in the previous test
        // gets the text argument.
        assertEquals("Subject\nhttp://games.example/share", offered.get("com.whatsapp").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void copyToClipboardSetsTheClip() {
        share.copyToClipboard("Code", "LUCKY7");
        // Read back from the clipboard service, the clip carries the label and the text exactly as
        // given.
        ClipData clip = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        assertEquals("Code", clip.getDescription().getLabel().toString());
        assertEquals("LUCKY7", clip.getItemAt(0).getText().toString());
    }
}
