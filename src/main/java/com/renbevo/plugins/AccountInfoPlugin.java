/*
 * Looks up an email address for the device user and exposes it to the Unity side through getEmail.
 * On creation the plugin checks contacts access and, if it passes, runs one lookup. The lookup
 * first scans "com.google" accounts and, on newer devices, falls back to the user's own contacts
 * profile when that finds nothing. Both paths accept a value only if it matches the platform email
 * pattern, and they write into the shared email field.
 */
package com.renbevo.plugins;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.Patterns;

import com.unity3d.player.UnityPlayer;

import java.util.regex.Matcher;

public class AccountInfoPlugin extends UnityPlugin {

    /**
     * Lazily created single instance handed out by instance(); every caller shares the same email
     * field.
     */
    private static AccountInfoPlugin instance;

    /**
     * Starts empty and is only ever replaced by a string that matched the email pattern, so
     * getEmail never returns null.
     */
    private String email = "";

    private AccountInfoPlugin() { TAG = "AccountInfoPlugin"; }

    /**
     * Builds the plugin on the first call and returns the same object afterwards.
     */
    public static AccountInfoPlugin instance() {

        if (instance == null)
        {
            instance = new AccountInfoPlugin();
        }
        return instance;
    }

    /**
     * Passes when allowedSDK accepts LOLLIPOP_MR1 or when READ_CONTACTS has been granted to the
     * Unity activity. Either condition alone is enough.
     */
    private boolean checkContactsPermissions() {

        return allowedSDK(Build.VERSION_CODES.LOLLIPOP_MR1) ||
                (ContextCompat.checkSelfPermission(unityActivity, Manifest.permission.READ_CONTACTS) ==
                        PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onCreate(Activity activity, UnityPlayer player) {

        super.onCreate(activity, player);

        // The lookup runs only here, once per onCreate. If the check fails, email stays empty.
        if (checkContactsPermissions()) {
            getUserProfile(getRootContext());
        }
    }

    private void getUserProfile(Context context)
    {
        // On ICE_CREAM_SANDWICH and later, the account scan runs first. The profile query runs
        // only if that scan left email empty, so an account address always takes priority.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
            //ICE CREAM SANDWICH AND LATER
            getUserProfileOnGingerbDevices(context);
            if (email.length() == 0){
                getUserProfileOnIcesDevice(context);
            }
        }else{
            // GINGERBREAD
            getUserProfileOnGingerbDevices(context);
        }

    }

    /**
     * Returns nothing. Its result is the email field, written as a side effect.
     */
    private void getUserProfileOnGingerbDevices(Context context){
        try{
            Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher("");
            AccountManager manager = AccountManager.get(context);
            // Every matching account overwrites email and there is no break, so the last match
            // wins. For example, with two valid accounts listed A then B, email ends as B.
            Account[] accounts = manager.getAccountsByType("com.google");
            for (Account account : accounts) {
                // Reuses one matcher and resets it per account name, so names that are not
                // addresses are skipped.
                if(emailMatcher.reset(account.name).matches()){
                    email = account.name;
                    Log.i(TAG, "Gingerb method email:"+email);
                }
            }
        }catch(Exception e){}

    }

    /**
     * Asks the user's profile data for rows that are either email or structured-name entries, with
     * primary rows first. It keeps one email address and copies it to the field only if it is
     * non-empty and matches the pattern.
     */
    private void getUserProfileOnIcesDevice(Context context){
        try{
            Log.i(TAG, "getUserProfileOnIcesDevice");
            // This local variable shadows the field, so candidates are collected here and the
            // field changes only after validation.
            String email = null;
            ContentResolver cr = context.getContentResolver();
            Cursor c = cr.query(
                    Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI,
                            ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                    ProfileQuery.PROJECTION,
                    ContactsContract.Data.MIMETYPE + "=?" +" OR " +
                            ContactsContract.Data.MIMETYPE + "=? "
                    ,
                    new String[]{
                            ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE,
                            ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE,
                    },
                    ContactsContract.Data.IS_PRIMARY + " DESC");

            while (c.moveToNext()) {
                if (c.getString(ProfileQuery.MIME_TYPE)
                        .equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {

                    // The first email row is always taken. A later email row replaces it only when
                    // its primary flag is above zero. For example, rows X(primary 1) then Y(0)
                    // give X, while rows X(0) then Y(1) give Y.
                    if(email != null){
                        int isMainEmail = c.getInt(ProfileQuery.IS_PRIMARY_EMAIL);
                        if(isMainEmail > 0){
                            email = c.getString(ProfileQuery.EMAIL);
                        }
                    }else{
                        email = c.getString(ProfileQuery.EMAIL);
                    }
                }
            }

            c.close();

            Log.i(TAG, "Iceb method email:"+email);

            if (email != null && email.length()>0) {
                Matcher emailMatcher = Patterns.EMAIL_ADDRESS.matcher("");
                if (emailMatcher.reset(email).matches()) {
                    this.email = email;
                    Log.i(TAG, "Iceb method email:" + this.email);
                }
            }
        }catch(Exception e){}
    }

    /**
     * Returns the address found by the lookup in onCreate, or the empty string if none was found.
     */
    public String getEmail()
    {
        return email;
    }

    /**
     * These index constants must match the positions in PROJECTION. Reordering the array without
     * renumbering them makes the cursor reads return the wrong columns.
     */
    private interface ProfileQuery {
        String[] PROJECTION = {
                ContactsContract.CommonDataKinds.Email.DATA,
                ContactsContract.CommonDataKinds.Email.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
                ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.IS_PRIMARY,
                ContactsContract.CommonDataKinds.StructuredName.PHOTO_URI,
                ContactsContract.Contacts.Data.MIMETYPE,
        };

        int EMAIL = 0;
        int IS_PRIMARY_EMAIL = 1;
        int FAMILY_NAME = 2;
        int GIVEN_NAME = 3;
        int PHONE_NUMBER = 4;
        int IS_PRIMARY_PHONE_NUMBER = 5;
        int PHOTO = 6;
        int MIME_TYPE = 7;

    }
}
