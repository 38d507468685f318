/*
 * Checks how AccountInfoPlugin picks the player's email. Valid Google-type accounts come first,
 * then the primary email row of the device owner's profile. It gives nothing when neither holds a
 * valid address or when READ_CONTACTS is denied. A stub provider serves the profile rows from a
 * static table that each test rewrites before relaunching the app.
 */
package com.renbevo.plugins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoPluginTest {

    /** Rows of the device owner's profile: mimetype, address, is_primary. */
    static Object[][] profile = {};

    /** Stands in for the device's contacts provider: answers the profile's data rows. */
    public static class ProfileProvider extends ContentProvider {
        /**
         * Selection, arguments and sort order are ignored, so every profile row comes back
         * whatever the plugin asks for, and any filtering by kind or primary flag is up to the
         * plugin.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            // Any other URI gets an empty cursor that still has the requested columns.
            if (!uri.equals(Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, "data")))
                return cursor;
            for (Object[] row : profile) {
                MatrixCursor.RowBuilder builder = cursor.newRow();
                // Values go under the generic data columns; RowBuilder.add skips any column that
                // is not in the caller's projection.
                builder.add(Email.MIMETYPE, row[0]).add(Email.DATA, row[1]).add(Email.IS_PRIMARY, row[2]);
            }
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Granted for every test; only the last test withdraws it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        Robolectric.setupContentProvider(ProfileProvider.class, ContactsContract.AUTHORITY);
        // Reset here because the static table outlives a test; by default the profile holds one
        // primary address.
        profile = new Object[][] { { Email.CONTENT_ITEM_TYPE, "profile@example.com", 1 } };
    }

    private void addAccount(String name, String type) {
        shadowOf(AccountManager.get(app)).addAccount(new Account(name, type));
    }

    private String launchedEmail() throws Exception {
        // Relaunching makes a fresh plugin that sees the accounts and profile as they stand now.
        LaunchTest.launch();
        return AccountInfoPlugin.instance().getEmail();
    }

    @Test
    public void emailIsTheLastValidGoogleAccount() throws Exception {
        // Of these four, only the first two are valid addresses on Google-type accounts. The later
        // one wins, and it also wins over the profile's primary row left by setUp.
        addAccount("first@example.com", "com.google");
        addAccount("last@example.com", "com.google");
        addAccount("not an address", "com.google");
        addAccount("other@example.com", "com.example");

        assertEquals("last@example.com", launchedEmail());
    }

    @Test
    public void profileGivesThePrimaryEmailWhenNoAccountIsValid() throws Exception {
        addAccount("not an address", "com.google");
        // The name row is skipped by its kind, and the two non-primary emails lose to the flagged
        // one even though one comes before it.
        profile = new Object[][] {
                { StructuredName.CONTENT_ITEM_TYPE, "Player", 0 },
                { Email.CONTENT_ITEM_TYPE, "first@example.com", 0 },
                { Email.CONTENT_ITEM_TYPE, "main@example.com", 1 },
                { Email.CONTENT_ITEM_TYPE, "later@example.com", 0 } };

        assertEquals("main@example.com", launchedEmail());
    }

    @Test
    public void invalidEmptyOrForbiddenLookupsGiveNothing() throws Exception {
        // Each launch here starts a fresh plugin; the first two cases have no account at all.
        profile = new Object[][] { { Email.CONTENT_ITEM_TYPE, "not an address", 1 } };
        assertEquals("", launchedEmail());

        profile = new Object[0][];
        assertEquals("", launchedEmail());

        // A valid account is added, yet with the permission denied the result is still empty, so
        // the denial also stops the account lookup.
        addAccount("player@example.com", "com.google");
        shadowOf(app).denyPermissions(Manifest.permission.READ_CONTACTS);
        assertEquals("", launchedEmail());
    }
}
