/*
 * Posts profile and model requests to the map server on a worker thread, then applies the XML
 * reply on the UI thread. sendRequests uploads any attached file first, posts each request's form
 * fields and keeps the last successful reply. onPostExecute shows toasts, updates the registration
 * code and opens web links. When the final toast had no error and demo mode is off, it marks the
 * pilot and every model as posted and saves. It always clears activity.uploading and refreshes the
 * model list.
 */
package net.vallevex.lipo.free;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.StringReader;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * Update main model info on server 
 */
final class ModellUpdateTask extends AsyncTask
{
	private ModellActivity activity;

	ModellUpdateTask(ModellActivity paramModellActivity)
	{
		this.activity = paramModellActivity;
	}

	/**
	 * Handles requests in order. A request with filePath first uploads that file under a random
	 * base-36 name, ending in .png for png files and .xml for anything else. The name is added as
	 * the token field only if the upload succeeds. The result is the body of the last reply with
	 * status 200, or empty if there is none. A network exception stops at that request and returns
	 * an error toast.
	 */
	@SuppressWarnings("unchecked")
	private String sendRequests(ServerRequest[] paramArrayOfServerRequest) {
		String content = "";
		for (ServerRequest request : paramArrayOfServerRequest) {
			if (request.filePath != null) {
				String name = Long.toString(Math.abs(new Random().nextLong()), 36);
				if (request.filePath.endsWith(".png")) {
					if(activity.uploadFile(request.filePath, name + ".png"))
						request.addParam("token", name);
				}
				else {
					if(activity.uploadFile(request.filePath, name + ".xml"))
						request.addParam("token", name);
				}
			}
			HttpClient localHttpClient = new DefaultHttpClient();
			HttpPost localHttpPost = new HttpPost("http://www.flightlog.example/map.php");
			try {
				localHttpPost.setEntity(new UrlEncodedFormEntity(request.params));
				HttpResponse response = localHttpClient.execute(localHttpPost);
				if (response.getStatusLine().getStatusCode() == 200)
					content = EntityUtils.toString(response.getEntity());
			} catch (Exception localException) {
				content = "<data><toast>Error: No Network ?</toast></data>";
				break;
			}
		}
		return content;
	}

	protected final Object doInBackground(Object[] params)
	{
		return sendRequests((ServerRequest[])params);
	}

	protected final void onPostExecute(Object paramObject)
	{		
		// set by the last toast; stays true if no toast arrived
		boolean failed = true;
		String content = new StringBuilder(String.valueOf((String)paramObject)).toString();
		// The update button is re-enabled before parsing, so a bad reply cannot leave it disabled.
		View localView = this.activity.findViewById(R.id.btUpdateProfile);
		if (localView != null)
		{
			((Button)localView).setEnabled(true);
		}
		
		XmlPullParser localXmlPullParser = Xml.newPullParser();
		try {
			localXmlPullParser.setInput(new StringReader(content));
			int eventType = localXmlPullParser.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType)
				{
				case XmlPullParser.START_DOCUMENT:
					break;					
				case XmlPullParser.START_TAG:
					try {
						String tag = localXmlPullParser.getName();
						if (tag.equalsIgnoreCase("toast")) {
							content = localXmlPullParser.nextText();
							// Only the last toast counts. For example, the network failure reply
							// "Error: No Network ?" contains Error, so the posted flags are left
							// unchanged.
							failed = content.contains("Error");
							Toast.makeText(this.activity.getBaseContext(), content, Toast.LENGTH_LONG).show();
						} else
						if (tag.equalsIgnoreCase("nickname"))
						{
							content = localXmlPullParser.nextText();
							// Only a changed nickname is saved; if it is longer than two
							// characters, demo mode ends.
							if (!content.equals(ValleVexActivity.instance.registrationCode))
							{
								ValleVexActivity.instance.registrationCode = content;
								DataStore.saveSettings(this.activity.getBaseContext());
								if (ValleVexActivity.instance.demoMode && ValleVexActivity.instance.registrationCode.length() > 2)
								{
									ValleVexActivity.instance.disableDemo();
								}
							}
						}
						else
						if (tag.equalsIgnoreCase("uri"))
						{
							try {
								Uri localUri = Uri.parse(localXmlPullParser.nextText());
								// only web pages: the reply comes over plain http
								if ("http".equalsIgnoreCase(localUri.getScheme()) || "https".equalsIgnoreCase(localUri.getScheme()))
									this.activity.startActivity(new Intent("android.intent.action.VIEW", localUri));
							} catch (Exception localException) {
							}
						}
					} catch (Exception ex) {
						Toast.makeText(this.activity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case XmlPullParser.END_TAG:
					try {
						localXmlPullParser.getName();
					} catch (Exception localException1) {
						Toast.makeText(this.activity.getBaseContext(), localException1.getMessage(), Toast.LENGTH_SHORT).show();
					}	
				}
				eventType = localXmlPullParser.next();
			}
		} catch (Exception localException2) {
			Toast.makeText(this.activity.getBaseContext(), localException2.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// These run on every outcome, including parse errors and failed uploads.
		this.activity.uploading = false;
		ModellActivity.showModelListIfIdle();
		// On success the pilot data, the pilot picture and every model picture are marked as
		// posted. Settings and data are then saved before the profile is offered.
		if ((!failed) && (!ValleVexActivity.instance.demoMode)) {
			ValleVexActivity.instance.pilotPosted = true;
			ValleVexActivity.instance.pilotPicturePosted = true;
			for (ModelEntity model : DataStore.instance.models) {
				model.picturePosted = true;
			}			
			DataStore.saveSettings(ModellActivity.instance);
			DataStore.instance.saveDataInteractive(ModellActivity.instance);
			this.activity.askOpenProfile();
		}
					
	}
}
