/*
 * Runs map-screen server requests on a worker thread and applies the XML reply to the map's places
 * on the UI thread. doInBackground passes the request array to sendRequests. That method either
 * downloads one file into the external download folder or posts form requests and keeps the reply
 * text. KMZ files are unpacked by extractKmz and writePlacemarks into a semicolon-separated .rclog
 * file beside them. onPostExecute then parses the reply: it shows toasts, updates the registration
 * code and rebuilds DataStore.instance.places from place elements before it refreshes the map.
 */
package net.vallevex.lipo.free;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Xml;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

final class MapDownloadTask extends AsyncTask
{
	MapDownloadTask(MapsActivity paramMapsActivity)
	{
		this.activity = paramMapsActivity;
	}

	private MapsActivity activity;

	/**
	 * Returns root + "/download/" + name only when the canonical file lies strictly inside the
	 * download folder. A name such as "../x" resolves outside the folder and yields null, as does
	 * an IOException; a null name becomes the text "null".
	 */
	private static String downloadPath(String root, String name)
	{
		String child = String.valueOf(name);
		try {
			File folder = new File(root + File.separator + "download").getCanonicalFile();
			File target = new File(folder, child).getCanonicalFile();
			if (target.getPath().startsWith(folder.getPath() + File.separator)) {
				return root + "/download/" + child;
			}
		} catch (IOException e) {
		}
		return null;
	}

	private static String downloadFile(ServerRequest2 paramServerRequest2)
	{
		String str1 = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The folder must exist before downloadPath canonicalises against it and before the output
		// stream opens a file inside it.
		new File(str1 + File.separator + "download").mkdirs();
		String str2 = MapDownloadTask.downloadPath(str1, paramServerRequest2.type);
		try {
			if (paramServerRequest2.tag.startsWith("file://")) {
				if (paramServerRequest2.tag.endsWith(".kmz")) {
					str2 = MapDownloadTask.downloadPath(str1, paramServerRequest2.tag.substring(7));
					if (str2 == null) {
						throw new IOException("Invalid file name");
					}
					// After conversion the .kmz is deleted, which leaves only the .rclog written
					// by extractKmz.
					MapDownloadTask.extractKmz(str2);
					File localFile = new File(str2);
					if (localFile.exists()) {
						localFile.delete();
					}
				}
			} else {
				if (str2 == null) {
					throw new IOException("Invalid file name");
				}
				DefaultHttpClient localDefaultHttpClient = new DefaultHttpClient();
				HttpGet localHttpGet = new HttpGet(paramServerRequest2.tag);
				HttpResponse localHttpResponse = localDefaultHttpClient.execute(localHttpGet);
				// Any status other than 200 aborts before a file is created, so an error page is
				// never stored as the download.
				if (localHttpResponse.getStatusLine().getStatusCode() != 200)
					throw new IOException(localHttpResponse.getStatusLine().toString());
				FileOutputStream localFileOutputStream = new FileOutputStream(new File(str2));
				localHttpResponse.getEntity().writeTo(localFileOutputStream);
				localFileOutputStream.close();
				if (str2.endsWith(".kmz")) {
					MapDownloadTask.extractKmz(str2);
					File localFile = new File(str2);
					if (localFile.exists()) {
						localFile.delete();
					}
				}
			}
			// The path variable is reused for the reply text. Both this text and the failure text
			// contain "download", so onPostExecute reloads the point files in either case.
			str2 = "<data><toast>Download ok</toast></data>";
		} catch (Exception localException) {
			// Deletes a partly written or failed download, including the .kmz when extractKmz
			// threw, so no broken file stays under that name.
			if (str2 != null) {
				File localFile = new File(str2);
				if (localFile.exists()) {
					localFile.delete();
				}
			}
			str2 = "<data><toast>Download faild No Network ?</toast></data>";
		}
	    return str2;
	}

	/**
	 * Handles requests in order and returns the body of the last one answered with status 200. A
	 * non-200 reply keeps the earlier text, and if none succeeds the result is an empty string.
	 * The first request with a tag counts as a download: its result replaces everything and later
	 * requests are skipped. A request with a type first uploads that file under a random base-36
	 * name ending in .png, and adds the name as the token field only if the upload reports
	 * success. A network exception stops the loop with a no-network toast reply.
	 */
	@SuppressWarnings("unchecked")
	private String sendRequests(ServerRequest2[] paramArrayOfServerRequest2)
	{
		String content = "";
		for (ServerRequest2 request : paramArrayOfServerRequest2) {
			if (request.tag != null) {
				content = MapDownloadTask.downloadFile(request);
				break;
			}
			if (request.type != null) {
				String name = Long.toString(Math.abs(new Random().nextLong()), 36);
				if (ModellActivity.uploadFile(request.type, name + ".png"))
					request.addParam("token", name);
			}
			// A new client is made for each request. The POST goes to the activity's scriptName,
			// with request.params as the URL-encoded form body.
			HttpClient localHttpClient = new DefaultHttpClient();
			HttpPost localHttpPost = new HttpPost("http://www.flightlog.example/" + this.activity.scriptName);
			try {
				localHttpPost.setEntity(new UrlEncodedFormEntity(request.params));
				HttpResponse response = localHttpClient.execute(localHttpPost);
				if (response.getStatusLine().getStatusCode() == 200)
					content = EntityUtils.toString(response.getEntity());
			} catch (Exception localException) {
				content = "<data><toast>No Network ?</toast></data>";
				break;
			}
		}
	    return content;
	}

	/**
	 * Streams KML and writes one line "longitude;latitude;label" per placemark. Name, description
	 * and coordinates are collected and reset at each placemark start tag. Only the first two
	 * comma-separated coordinate values are read, so "8.5,47.3,0" gives 8.5 and 47.3.
	 */
	private static void writePlacemarks(InputStream paramInputStream, OutputStreamWriter paramOutputStreamWriter)
	{
		try
		{
			XmlPullParser localXmlPullParser = Xml.newPullParser();
			localXmlPullParser.setInput(paramInputStream, null);
			int i = localXmlPullParser.getEventType();
			String str1 = "";
			double d1 = 0.0D;
			double d2 = 0.0D;
			while (i != XmlPullParser.END_DOCUMENT) {
				String str2;
				switch(i) {
				case XmlPullParser.START_TAG:
					try
					{
						String str3 = localXmlPullParser.getName();
						if (str3.equalsIgnoreCase("placemark")) {
							str1 = "";
							d1 = 0.0D;
							d2 = 0.0D;
						} else
							if (str3.equalsIgnoreCase("name")) {
								str1 = localXmlPullParser.nextText();
							} else
								if (str3.equalsIgnoreCase("description")) {
									// The description is appended to the name after a space, so
									// the label holds both.
									str1 = str1 + " " + localXmlPullParser.nextText();
								} else
									if (str3.equalsIgnoreCase("coordinates")) {
										str2 = localXmlPullParser.nextText();
										String[] parts = str2.split(",");
										d1 = Double.parseDouble(parts[0]);
										d2 = Double.parseDouble(parts[1]);
									}
						// A failure on one tag, such as coordinates that cannot be parsed, skips
						// only that tag, and parsing continues.
						break;
					} catch(Exception localException) {
						break;
					}
				case XmlPullParser.END_TAG:
					try
					{
						str2 = localXmlPullParser.getName();
						// A placemark is written only if its label is longer than two characters
						// and its coordinates are not both near zero. For example, 0.00005 and
						// 0.00003 sum to 0.00008, so that placemark is dropped.
						if ((str2.equalsIgnoreCase("placemark")) && (str1.length() > 2) && (Math.abs(d1) + Math.abs(d2) > 0.0001D)) {
							// Line breaks, tabs and semicolons become spaces so the label cannot
							// break the line or field format. The double-space replacement runs
							// only once: "a;" then a tab then "b" becomes "a  b" and then "a b".
							str1 = str1.replace("\n", " ");
							str1 = str1.replace("\r", " ");
							str1 = str1.replace("\t", " ");
							str1 = str1.replace(";", " ");
							str1 = str1.replace("  ", " ");
							paramOutputStreamWriter.write(d1 + ";" + d2 + ";" + str1 + "\n");
							d1 = 0.0D;
							d2 = 0.0D;
							str1 = "";
						}
						break;
					} catch (Exception localException1) {
						break;
					}
				}
				i = localXmlPullParser.next();
			}
		} catch (Exception localException2) {
		}
	}

	/**
	 * Converts a downloaded .kmz. Every zip entry ending in .kml, in any case, goes through
	 * writePlacemarks into paramString + ".tmp", so several KML entries append to one output.
	 * After the last entry the temporary file is renamed to paramString + ".rclog".
	 */
	private static void extractKmz(String paramString)
	{
		try {
			FileOutputStream localFileOutputStream = new FileOutputStream(paramString + ".tmp");
			OutputStreamWriter localOutputStreamWriter = new OutputStreamWriter(localFileOutputStream);
			FileInputStream localFileInputStream = new FileInputStream(paramString);
			ZipInputStream localZipInputStream = new ZipInputStream(new BufferedInputStream(localFileInputStream));
			ZipEntry localZipEntry;
			while ((localZipEntry = localZipInputStream.getNextEntry()) != null) {
				if (localZipEntry.getName().toLowerCase().endsWith(".kml")) {
					// The zip stream is positioned at this entry, so the parser reads only that
					// entry's content.
					MapDownloadTask.writePlacemarks(localZipInputStream, localOutputStreamWriter);
				}
			}
			localZipInputStream.close();
			localOutputStreamWriter.flush();
			localOutputStreamWriter.close();
			File localFile1 = new File(paramString + ".tmp");
			if (localFile1.exists()){
			    // Output keeps the .tmp name until writing has finished, so an .rclog file appears
			    // only once it is complete.
			    localFile1.renameTo(new File(paramString + ".rclog"));
			}			
		} catch (Exception localException) {
			throw new RuntimeException(localException); // the download reports the failure
		}
	}

	/**
	 * Runs on a worker thread and passes the request array to sendRequests.
	 */
	protected final Object doInBackground(Object[] paramArrayOfObject)
	{
		return sendRequests((ServerRequest2[])paramArrayOfObject);
	}

	/**
	 * Re-enables the register button before parsing, so it is usable again even when the reply
	 * cannot be parsed.
	 */
	protected final void onPostExecute(Object paramObject)
	{
		String description = new StringBuilder(String.valueOf((String)paramObject)).toString();
		View view = this.activity.findViewById(R.id.btRegisterAccept);
		if (view != null) {
			((Button)view).setEnabled(true);
		}
		
		XmlPullParser localXmlPullParser = Xml.newPullParser();
		MapPoint2 mp = null;
		// set once the stored places have been reset for the first received place
		boolean bool = false;
		try {
			localXmlPullParser.setInput(new StringReader(description));
			int i = localXmlPullParser.getEventType();
			while (i != XmlPullParser.END_DOCUMENT) {
				switch(i) {
				case XmlPullParser.START_TAG:
					try {
						description = localXmlPullParser.getName();
						if (description.equalsIgnoreCase("place")) {
							mp = DataStore.instance.newPlace();
							// The first place element replaces the stored list. Entries with
							// sortOrder 0 are removed, and the rest lose their remote statistics,
							// so only places in this reply carry server data. Walking from the end
							// keeps the indexes of unvisited entries valid during removal. A reply
							// without places leaves the stored list untouched.
							if (!bool) {
								bool = true;
								for (int k = DataStore.instance.places.size() - 1; k >= 0; k--) {
									MapPoint2 place = DataStore.instance.places.get(k);
									if (place.sortOrder == 0) {
										DataStore.instance.places.remove(k);
									} else if (place.remoteId > 0L) {
										place.remoteId = 0L;
										place.count = 0;
										place.remoteFlights = 0;
										place.remoteRating = 0.0D;
									}
								}
							}
						} else {
							if (description.equalsIgnoreCase("toast")) {
								description = localXmlPullParser.nextText();
								// A toast that mentions download, in any case, triggers
								// activity.loadPoiFiles before it is shown, stored as lastMessage
								// and reflected in the status.
								if(description.toLowerCase().contains("download"))
									this.activity.loadPoiFiles();
								Toast.makeText(this.activity.getBaseContext(), description, Toast.LENGTH_LONG).show();
								this.activity.lastMessage = description;
								this.activity.updateStatus(false);
							} else {
								if (description.equalsIgnoreCase("nickname")) {
									description = localXmlPullParser.nextText();
									// A changed nickname is stored as the registration code and
									// saved. If it is longer than two characters demo mode also
									// ends, and the views are rebuilt.
									if (!description.equals(ValleVexActivity.instance.registrationCode)) {
										ValleVexActivity.instance.registrationCode = description;
										DataStore.saveSettings(this.activity.getBaseContext());
										if ((ValleVexActivity.instance.demoMode) && ValleVexActivity.instance.registrationCode.length() > 2)
										{
											ValleVexActivity.instance.disableDemo();
										}
										this.activity.setupViews();
									}
								} else {
									if (description.equalsIgnoreCase("uri")) {
										try {
											Uri localUri = Uri.parse(localXmlPullParser.nextText());
											Intent localIntent = new Intent("android.intent.action.VIEW", localUri);
											this.activity.startActivity(localIntent);
										} catch (Exception ex) {									
										}
									} else {
										// Place fields are read only between the place start and
										// end tags, while mp is set; gpsx fills longitude and gpsy
										// fills latitude. A bad number, or a type that
										// PlaceType.valueOf rejects, drops to the catch below for
										// that tag only.
										if ((!description.equalsIgnoreCase("msg")) && (mp != null)) {
											if (description.equalsIgnoreCase("placetype")) {
												mp.type = PlaceType.valueOf(localXmlPullParser.nextText());
											} else {
												if (description.equalsIgnoreCase("remrating")) {
													mp.remoteRating = Double.parseDouble(localXmlPullParser.nextText());
												} else {
													if (description.equalsIgnoreCase("remid")) {
														mp.remoteId = Long.parseLong(localXmlPullParser.nextText());
													} else {
														if (description.equalsIgnoreCase("remflights")) {
															mp.remoteFlights = Integer.parseInt(localXmlPullParser.nextText());
														} else {
															if (description.equalsIgnoreCase("remusers")) {
																mp.count = Integer.parseInt(localXmlPullParser.nextText());
															} else {
																if (description.equalsIgnoreCase("gpsx")) {
																	mp.longitude = Double.parseDouble(localXmlPullParser.nextText());
																} else {
																	if (description.equalsIgnoreCase("gpsy")) {
																		mp.latitude = Double.parseDouble(localXmlPullParser.nextText());
																	} else {
																		if (description.equalsIgnoreCase("gpsac")) {
																			mp.accuracy = Double.parseDouble(localXmlPullParser.nextText());
																		} else {
																			if (description.equalsIgnoreCase("color")) {
																				mp.color = Integer.parseInt(localXmlPullParser.nextText());
																			}
																		} 
																	}
																}
															}
														}
													}
												}
											}
										}
									}	
								}
							}
						}				
					} catch (Exception ex) {
						// A failing tag shows its message, and parsing continues with the next
						// event.
						Toast.makeText(this.activity.getBaseContext(), ex.getMessage(), Toast.LENGTH_SHORT).show();
					}
					break;
				case XmlPullParser.END_TAG:
					try {
						description = localXmlPullParser.getName();
						// A finished place goes to DataStore.instance.addPlace and mp is cleared,
						// so fields after the end tag are ignored.
						if ((description.equalsIgnoreCase("place")) && (mp != null)){
							DataStore.instance.addPlace(mp);
							mp = null;
						}
					} catch (Exception localException3) {
						Toast.makeText(this.activity.getBaseContext(), localException3.getMessage(), Toast.LENGTH_SHORT).show();
					}
				}
				i = localXmlPullParser.next();
			}
		} catch (Exception localException32) {
			// A malformed reply ends parsing, but places added before the error remain.
			Toast.makeText(this.activity.getBaseContext(), localException32.getMessage(), Toast.LENGTH_SHORT).show();
		}
		// Filtering and redrawing run even after a parse error.
		if (this.activity.mapView != null) {
			this.activity.applyFilters();
	        this.activity.mapView.invalidate();
	    }
	}
}
