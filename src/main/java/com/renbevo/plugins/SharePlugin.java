/*
 * Opens Android share, mail and SMS screens from the Unity activity and copies text to the
 * clipboard. onCreate must run first, because it stores the context that sendEmail with an icon,
 * shareContent and copyToClipboard use. shareContent lists the apps that accept an image send,
 * builds a separate intent for each app whose package matches a filter fragment, and adds them as
 * extra targets to a chooser built around a mail intent. Every launch goes through the static
 * startActivity, which skips a null intent.
 */
package com.renbevo.plugins;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LabeledIntent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.mirelor.hotvegas.slots.vegas.android.free.resources.R;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SharePlugin extends UnityPlugin {
	/**
	 * Fragments matched with contains, so each one matches any package name that holds it
	 * anywhere.
	 */
	private String[] filterPackageName = { "android.mms", "android.apps.docs", "android.talk", "android.apps.plus", "android.email", "android.gm", "com.facebook", "com.twitter", "com.whatsapp", "android.apps.messaging" };
	private Context context;
	private static SharePlugin instance = null;

	/**
	 * Creates the object on the first call and returns that same object afterwards.
	 */
	public static SharePlugin instance()
	{
		if (instance == null)
			instance = new SharePlugin();
		return instance;
	}

	private SharePlugin()
	{
		TAG = "SharePlugin";
	}

	/**
	 * Example: a package ending in ".android.email" holds "android.email" and returns true; a name
	 * with no fragment returns false after checking all of them.
	 */
	private boolean isShareApp (String str)
	{
		for (int i=0; i<filterPackageName.length; ++i)
		{
			if (str.contains(filterPackageName[i]))
				return true;
		}
		return false;
	}

	@Override
	public void onCreate(Activity activity, UnityPlayer player) {
		super.onCreate(activity, player);

		context = getRootContext();
	}

	public void sendEmail (String subject, String header, String body, String iconPath)
	{
		Intent sendIntent = new Intent();
		sendIntent.setAction(Intent.ACTION_SEND);
		sendIntent.putExtra(Intent.EXTRA_TEXT, header + "\n" + body);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		sendIntent.setType("message/rfc822");

		if (iconPath != null) {
			// Only null is checked, so any path in the app's folders (res/xml/file_paths.xml) gets
			// attached, as a content URI that the chosen app may read, and the type switches to a
			// generic image type.
			Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(iconPath));
			if (uri != null) {
				sendIntent.setType("image/*");
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			}
		}

		startActivity(unityActivity,Intent.createChooser(sendIntent, "Send mail ..."));
	}

	public void sendSMS (String subject, String header)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO);
		// "smsto:" with no number leaves the recipient for the user to pick in the messaging app.
		sendIntent.setData(Uri.parse("smsto:"));
		sendIntent.putExtra("sms_body", subject + "\n" + header);
		startActivity(unityActivity,sendIntent);
	}

	public void shareContent(String subject, String url, String header, String text, String iconPath)
	{
		// list of items for shared intent
		List<LabeledIntent> sharedItem = new ArrayList<>();

		// eg. just text email without attachment
		Intent email_share = new Intent();
		email_share.setAction(Intent.ACTION_SEND);
		email_share.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
		email_share.putExtra(Intent.EXTRA_SUBJECT, header);
		email_share.setType("message/rfc822");

		Intent chooserIntent = Intent.createChooser(email_share, context.getResources().getText(R.string.game_name));
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.setType("image/*");

		// image is attached only below API 26
		Uri shareUri = null;
		// The image is attached as a raw file URI, and only below API 26.
		if (iconPath != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		shareUri = Uri.parse ("file://" + iconPath);

		PackageManager pm = context.getPackageManager();

		List<ResolveInfo> resInfo = pm.queryIntentActivities(shareIntent, 0);

		if (!resInfo.isEmpty()) {
			for (ResolveInfo info : resInfo) {
				String packageName = info.activityInfo.packageName;
				Log.i(TAG, packageName + " " + info.activityInfo.name);
				// The matching mail app is not added to the list; instead the chooser's base mail
				// intent is aimed at its package.
				if (packageName.contains("android.email"))
				{
					email_share.setPackage(packageName);
				}
				else if (isShareApp(packageName)) {
					Log.i(TAG, "Share using: " + info.activityInfo.name);

					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setComponent(new ComponentName(packageName, info.activityInfo.name));

					// Packages whose name holds this fragment get only the url as plain text, with
					// no subject or image.
					if (packageName.contains("facebook")) {
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_TEXT, url);
					}
					else {
						if (shareUri != null) {
							intent.setType("image/jpeg");
							intent.putExtra(Intent.EXTRA_STREAM, shareUri);
						} else {
							intent.setType("text/plain");
						}

						// skip the Drive upload activity
						if (packageName.contains("android.apps.docs") && info.activityInfo.name.contains("UploadSharedItemActivity"))
						{
							continue;
						}

						// Apps matching "android.gm" get the text and url, while the other apps
						// get the subject and url; all of them get the header as the subject.
						if (packageName.contains("android.gm")) {
							intent.putExtra(Intent.EXTRA_TEXT, text + "\n" + url);
							intent.putExtra(Intent.EXTRA_SUBJECT, header);
						} else {
							intent.putExtra(Intent.EXTRA_TEXT, subject + "\n" + url);
							intent.putExtra(Intent.EXTRA_SUBJECT, header);
						}
					}

					// The label and icon come from the resolved app, so each extra target shows
					// under its own name in the chooser.
					sharedItem.add(new LabeledIntent(intent, packageName, info.loadLabel(pm), info.icon));
				}
			}
		}
		// convert sharedItem list to array
		LabeledIntent[] extraIntents = sharedItem.toArray( new LabeledIntent[ sharedItem.size() ]);

		// add the collected app intents to the chooser
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents);

		startActivity(unityActivity,chooserIntent);
	}

	public void copyToClipboard(final String label, final String text)
	{
		Log.i(TAG, "copyToClipboard");

		// The clipboard is set on the UI thread; label and text are final so the Runnable can
		// capture them.
		unityActivity.runOnUiThread(new Runnable() {
			public void run() {
				ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
				ClipData clip = ClipData.newPlainText(label, text);
				clipboard.setPrimaryClip(clip);
			}
		});
	}

	/**
	 * Writes a fixed log line on every call, then returns without launching when intent is null.
	 */
	public static void startActivity (Activity activity, Intent intent){
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
			return;
		activity.startActivity(intent);
	}
}
