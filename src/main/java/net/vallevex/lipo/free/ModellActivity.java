/*
 * Shows the model list, the model editor and the pilot profile editor inside one activity. It
 * swaps layouts with setContentView and tracks which screen is up through the editingModel and
 * pilotMode flags. The list reads models from DataStore.instance and pilot settings from
 * ValleVexActivity.instance, and the separate click and dialog listener classes call back into the
 * methods here. Saving a profile collects ServerRequest objects, stamps each with device,
 * language, version and location data in sendRequests, and hands them all to one ModellUpdateTask.
 * Picking a picture goes through startActivityForResult, and onActivityResult stores a scaled PNG
 * named after the model number or the pilot.
 */
package net.vallevex.lipo.free;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class ModellActivity extends Activity
{

	/**
	 * Model chosen in the list's option dialog; when it is null, showModelEditor creates a new
	 * model instead of editing one.
	 */
	ModelEntity selectedModel = null;
	/**
	 * Number given to the model that showModelEditor creates; it is only written there.
	 */
	int newModelNumber = 0;
	/**
	 * True while the model editor layout is shown; read by onBackPressed, onActivityResult and
	 * showModelListIfIdle.
	 */
	boolean editingModel = false;
	/**
	 * Set to the editor's main gear field each time showModelEditor builds the layout.
	 */
	EditText mainGearField = null;
	/**
	 * File path taken from the media store DATA column in onActivityResult; preferred over
	 * photoPath as the image source.
	 */
	private String pictureFile;
	/**
	 * Path part of the picked image's URI, used as the source when the media store query gives no
	 * path.
	 */
	private String photoPath;
	/**
	 * versionName from the package manager, looked up by sendRequests on first use and reused
	 * after that.
	 */
	private String appVersion = null;
	/**
	 * True while the pilot profile editor is shown.
	 */
	private boolean pilotMode;
	/**
	 * Only ever set to true in this class, just before profile requests are sent.
	 */
	boolean uploading;
	/**
	 * Set in onCreate; static callers such as showModelListIfIdle reach the activity through it,
	 * and the profile methods set uploading on it.
	 */
	public static ModellActivity instance = null;

	/**
	 * The list is built before instance is set, so static callers only see an activity whose
	 * layout already exists.
	 */
	@Override
	public void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		showModelList();
		instance = this;
	}

	/**
	 * Any text that Integer.parseInt rejects, including null, empty or "1.5", gives 0 instead of
	 * an exception; "12" gives 12.
	 */
	static public int parseIntOrZero(String text)
	{
		int r;
		try
		{
			r = Integer.parseInt(text);
		}
		catch (Exception e)
		{
			r = 0;
		}
		return r;
	}

	/**
	 * Adds uuid, language, app version and location params to every request, then starts one
	 * ModellUpdateTask with all of them so they go out together. If anything throws, including the
	 * version lookup, nothing is sent, the error appears as a toast, and the profile update button
	 * is enabled again if it is on screen. The return value is always the empty string.
	 */
	private String sendRequests(ServerRequest... requests)
	{
		android.content.pm.PackageInfo pi;
		try
		{
			for (ServerRequest srq : requests)
			{
				srq.addParam("uuid", ValleVexActivity.instance.uuid);
				srq.addParam("lang", java.util.Locale.getDefault().getLanguage());
				// Only the first request triggers the package manager lookup; later ones reuse the
				// cached appVersion.
				if (appVersion == null)
				{
					pi = getPackageManager().getPackageInfo(getPackageName(), 0);
					appVersion = pi.versionName;
				}
				if (appVersion != null) srq.addParam("version", appVersion);
				if (ValleVexActivity.instance.lastLocation != null)
				{
					srq.addParam("ugpsx", ValleVexActivity.instance.lastLocation.getLongitude() + "");
					srq.addParam("ugpsy", ValleVexActivity.instance.lastLocation.getLatitude() + "");
					srq.addParam("ugpsac", ValleVexActivity.instance.lastLocation.getAccuracy() + "");
				}
				else
				{
					// Without a known location, all three gps params are sent as "0" so the
					// request still carries them.
					srq.addParam("ugpsx", "0");
					srq.addParam("ugpsy", "0");
					srq.addParam("ugpsac", "0");
				}
			}
			new ModellUpdateTask(this).execute(requests);
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
			View v = findViewById(R.id.btUpdateProfile);
			if (v != null)
			{
				Button bt = (Button) v;
				bt.setEnabled(true);
			}
		}
		return "";
	}

	/**
	 * Rebuilds the list from a static context, but only when an activity exists and neither editor
	 * is open, so open edits are not replaced.
	 */
	public static void showModelListIfIdle()
	{
		if (instance != null && !instance.editingModel && !instance.pilotMode) instance.showModelList();
	}

	/**
	 * Builds one pprofile request of type 2 per model, using the model number as line, plus a type
	 * 99 request when online backup is on. With a caller's list, the requests are appended for the
	 * caller to send.
	 */
	private void addProfileRequests(ArrayList list)
	{

		String path;
		String pext;
		int bal;
		// without a caller's list the requests are sent right away
		boolean sendNow = (list == null);
		if (list == null) list = new ArrayList();
		for (ModelEntity me : (List<ModelEntity>) DataStore.instance.models)
		{
			ServerRequest srq = new ServerRequest(this, "pprofile");
			srq.addParam("line", "" + me.number);
			srq.addParam("type", "2");
			// The model picture is attached only while it has not been posted, and only if its
			// PNG, named m plus the model number, exists in the app files folder.
			if (!me.picturePosted)
			{
				path = Environment.getExternalStorageDirectory().getAbsolutePath();
				pext = path + "/Android/data/net.vallevex.lipo/files/m" + me.number + ".png";
				if (new File(pext).exists()) srq.filePath = pext;
			}
			// The remark holds the model name (marked R.I.P. when inactive), the setup line when
			// it is longer than one character, and the flight range.
			pext = me.model;
			if (!me.active) pext += " R.I.P.";
			pext += "\n";
			if (me.setup.length() > 1) pext += me.setup + "\n";
			// flight count as a range in steps of 50
			bal = me.flights / 50;
			pext += (bal * 50) + " - " + (bal * 50 + 50)
					+ " " + getResources().getString(R.string.flights);
			
			srq.addParam("remark", pext);
			list.add(srq);
		}
		// The request is added even when data.xml does not exist; it then carries only the Backup
		// remark and no file.
		if (ValleVexActivity.instance.onlineBackup)
		{
			// backup database online
			ServerRequest srq = new ServerRequest(this, "pprofile");
			srq.addParam("line", "0");
			srq.addParam("type", "99");
			path = Environment.getExternalStorageDirectory().getAbsolutePath();
			pext = path + "/Android/data/net.vallevex.lipo/files/data.xml";
			if (new File(pext).exists()) srq.filePath = pext;
			srq.addParam("remark", "Backup:");
			list.add(srq);
		}
		if (sendNow)
		{
			ServerRequest[] srs = (ServerRequest[]) (list.toArray(new ServerRequest[list.size()]));
			instance.uploading = true;
			sendRequests(srs);
		}
	}

	/**
	 * Falls back to parseIntOrZero, so any text Double.parseDouble rejects, including null, ends
	 * up as 0.0.
	 */
	static public double parseDoubleOrZero(String text)
	{
		double r;
		try
		{
			r = Double.parseDouble(text);
		}
		catch (Exception e)
		{
			r = parseIntOrZero(text);
		}
		return r;
	}

	/**
	 * Offers to open the pilot's web profile, but only once the registration code has at least
	 * three characters. Any exception, such as a null registration code, is swallowed and no
	 * dialog appears.
	 */
	void askOpenProfile()
	{
		try
		{
			if (ValleVexActivity.instance.registrationCode.length() >= 3)
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(this);
				ab.setTitle("www.modelpilots.example/pilot/" + ValleVexActivity.instance.registrationCode);
				ab.setMessage(getResources().getString(R.string.openProfile));
				ab.setPositiveButton(R.string.Yes, new ModelDialogCancelListener(this));
				ab.setNegativeButton(R.string.No, new ModellActivityDialogListener(this));
				ab.show();
			}
		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Falls back to the bundled pilot drawable when the saved pilot.png is missing or cannot be
	 * decoded, so the result is never null from this path.
	 */
	static Drawable loadPilotPicture()
	{
		Drawable d = null;
		try
		{
			String path = Environment.getExternalStorageDirectory().getAbsolutePath();
			d = Drawable.createFromPath(path + "/Android/data/net.vallevex.lipo/files/pilot.png");
		}
		catch (Exception ef)
		{
		}
		if (d == null)
		{
			d = ValleVexActivity.instance.getResources().getDrawable(R.drawable.pilot);
		}
		return d;
	}

	/**
	 * Switches to the model editor and fills it from selectedModel or, when that is null, from a
	 * fresh model made by DataStore. It then wires the picture, start headspeed, save, cancel and
	 * main gear buttons to their listeners.
	 */
	void showModelEditor()
	{
		editingModel = true;
		ValleVexActivity.setScanPanelVisible(false);
		setContentView(R.layout.newmodel);
		ModelEntity me = selectedModel;
		if (me == null)
		{
			// new model gets the next free number
			me = DataStore.instance.newModel();
			// The value starts at 1 and moves one past any model numbered at or above it, scanning
			// in list order; models numbered 1, 4, 2 take it to 2, then 5, and it stays 5.
			me.number = 1;
			for (ModelEntity other : (List<ModelEntity>) DataStore.instance.models)
			{
				if (other.number >= me.number) me.number = other.number + 1;
			}
			me.active = true;
			newModelNumber = me.number;
		}
		Spinner sp = (Spinner) findViewById(R.id.spPlaceType);
		sp.setAdapter(new ArrayAdapter(sp.getContext(), android.R.layout.simple_spinner_dropdown_item,
				getResources().getStringArray(R.array.placetype)));
		// The position is the index of me.placeType in PlaceType.values(), so the placetype string
		// array must follow the enum's order; with no match the spinner keeps its default
		// selection.
		int pos = 0;
		for (PlaceType pt : PlaceType.values())
		{
			if (pt == me.placeType)
			{
				sp.setSelection(pos);
				break;
			}
			pos++;
		}
		((EditText) findViewById(R.id.teId)).setText("" + me.number);
		((EditText) findViewById(R.id.teName)).setText("" + me.model);
		try
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(me.buyDate);
			int year = cal.get(Calendar.YEAR);
			int month = cal.get(Calendar.MONTH);
			int day = cal.get(Calendar.DAY_OF_MONTH);
			// A year past 2100 is shown as 2011. Any failure here, such as a null buy date, leaves
			// the picker at its layout default.
			if (year > 2100) year = 2011;
			((DatePicker) findViewById(R.id.dpBuy)).init(year, month, day, null);
		}
		catch (Exception e)
		{
		}
		((CheckBox) findViewById(R.id.cbActive)).setChecked(me.active);
		// When both flags are set, two batteries wins over no battery; otherwise the one-battery
		// button is checked.
		if (me.twoBatteries) ((RadioButton) findViewById(R.id.modTwoBat)).setChecked(true);
		else if (me.noBattery) ((RadioButton) findViewById(R.id.modNoBat)).setChecked(true);
		else ((RadioButton) findViewById(R.id.modOneBat)).setChecked(true);
		((EditText) findViewById(R.id.teCost)).setText("" + me.cost);
		((EditText) findViewById(R.id.teStartcycles)).setText("" + me.startCycles);
		((EditText) findViewById(R.id.etModelSetup)).setText(me.setup);
		((EditText) findViewById(R.id.etModelKv)).setText("" + me.kv);
		((EditText) findViewById(R.id.etModelCells)).setText("" + me.cells);
		// A voltage under 1.0, such as an unset 0, is replaced on the model itself with 3.8 before
		// it is shown.
		if (me.cellVoltage < 1.0) me.cellVoltage = 3.8;
		((EditText) findViewById(R.id.etCellvoltage)).setText("" + me.cellVoltage);
		mainGearField = (EditText) findViewById(R.id.teMaingear);
		((EditText) findViewById(R.id.teMaingear)).setText("" + me.mainGear);
		((EditText) findViewById(R.id.teMaxRpm)).setText("" + me.maxRpm);
		((EditText) findViewById(R.id.teMinRpm)).setText("" + me.minRpm);
		((EditText) findViewById(R.id.tePinion)).setText("" + me.pinion);
		// an existing model keeps its number
		if (selectedModel != null) ((EditText) findViewById(R.id.teId)).setEnabled(false);
		// The pick listener is the same one the pilot editor uses; onActivityResult tells the two
		// apart through editingModel and pilotMode.
		ImageButton ib = (ImageButton) findViewById(R.id.ibNewModelPicture);
		ib.setImageDrawable(me.getImage());
		ib.setOnClickListener(new ModellActivityPickClickListener(this));
		((ImageButton) findViewById(R.id.ibStartheadspeed)).setOnClickListener(new ValleVexModelClickListener(this));
		((Button) findViewById(R.id.btSavenewakku)).setOnClickListener(new ModelSaveClickListener(this));
		((Button) findViewById(R.id.btCancelnewakku)).setOnClickListener(new ModellActivityCloseClickListener(this));
		((Button) findViewById(R.id.btSelmaingear)).setOnClickListener(new ModellActivityEditClickListener(this));
	}

	/**
	 * Switches to the pilot card layout and fills it from the settings on
	 * ValleVexActivity.instance. The nickname field can only be edited while the registration code
	 * is shorter than three characters.
	 */
	final void showPilotEditor()
	{
		pilotMode = true;
		ValleVexActivity.setScanPanelVisible(false);
		setContentView(R.layout.pilotcard);
		EditText et = (EditText) findViewById(R.id.teName);
		et.setText(ValleVexActivity.instance.registrationCode);
		et.setEnabled(ValleVexActivity.instance.registrationCode.length() < 3);
		et = (EditText) findViewById(R.id.teEmail);
		et.setText(ValleVexActivity.instance.email);
		et = (EditText) findViewById(R.id.teHomepage);
		et.setText(ValleVexActivity.instance.homepage);
		et = (EditText) findViewById(R.id.etPilotInfo);
		et.setText(ValleVexActivity.instance.pilotInfo);
		CheckBox cb = (CheckBox) findViewById(R.id.cbAllowEmail);
		cb.setChecked(ValleVexActivity.instance.allowEmail);
		cb = (CheckBox) findViewById(R.id.cbShowModel);
		cb.setChecked(ValleVexActivity.instance.showModels);
		cb = (CheckBox) findViewById(R.id.cbShowPlaces);
		cb.setChecked(ValleVexActivity.instance.showPlaces);
		cb = (CheckBox) findViewById(R.id.cbOnlineBackup);
		cb.setChecked(ValleVexActivity.instance.onlineBackup);
		TextView tv = (TextView) findViewById(R.id.profileUrl);
		String url = "http://www.modelpilots.example/pilot/" + ValleVexActivity.instance.registrationCode;
		tv.setText(url);

		ImageButton ib = (ImageButton) findViewById(R.id.ibNewModelPicture);
		Drawable d = loadPilotPicture();
		ib.setImageDrawable(d);
		ib.setOnClickListener(new ModellActivityPickClickListener(this));
		Button bt = (Button) findViewById(R.id.btUpdateProfile);
		bt.setOnClickListener(new ModelValidateClickListener(this));
	}

	/**
	 * Collects every request into one list so a single task sends them in this order: register,
	 * per-model entries and backup, pilot info with picture, homepage, then publish flags. Edited
	 * values are written back to ValleVexActivity.instance and saved with DataStore.saveSettings
	 * before sending. Returns false only for a rejected nickname; an exception is shown as a toast
	 * and still returns true.
	 */
	final boolean savePilotProfile()
	{
		try
		{
			ArrayList list = new ArrayList();
			ServerRequest srq;
			ServerRequest[] srs;
			// Registration is requested only while the code has fewer than two characters.
			if (ValleVexActivity.instance.registrationCode.length() < 2)
			{
				EditText et = (EditText) findViewById(R.id.teName);
				String name = et.getText().toString().trim();
				// The trimmed nickname must be 4 to 20 characters; for example "abc" is refused
				// with the nicklen toast and nothing is sent.
				if (name.length() < 4 || name.length() > 20)
				{
					Toast.makeText(getBaseContext(), getResources().getString(R.string.nicklen), Toast.LENGTH_SHORT).show();
					return false;
				}
				srq = new ServerRequest(this, "register");
				srq.addParam("nickname", name);
				list.add(srq);
			}
			// Passing the list makes addProfileRequests append instead of sending, which keeps the
			// register request first.
			addProfileRequests(list);
			// pilot info
			EditText et = (EditText) findViewById(R.id.etPilotInfo);
			ValleVexActivity.instance.pilotInfo = et.getText().toString();
			// Homepage
			et = (EditText) findViewById(R.id.teHomepage);
			ValleVexActivity.instance.homepage = et.getText().toString();
			srq = new ServerRequest(this, "pprofile");
			srq.addParam("type", "1");
			srq.addParam("line", "1");
			srq.addParam("remark", ValleVexActivity.instance.pilotInfo);
			// The pilot picture is attached only until it is posted; picking a new one in
			// onActivityResult clears pilotPicturePosted.
			if (!ValleVexActivity.instance.pilotPicturePosted)
			{
				String path = Environment.getExternalStorageDirectory().getAbsolutePath();
				String pext = path + "/Android/data/net.vallevex.lipo/files/pilot.png";
				if (new File(pext).exists()) srq.filePath = pext;
			}
			list.add(srq);
			srq = new ServerRequest(this, "pprofile");
			srq.addParam("type", "1");
			srq.addParam("line", "2");
			srq.addParam("remark", ValleVexActivity.instance.homepage);
			list.add(srq);
			srq = new ServerRequest(this, "publish");
			et = (EditText) findViewById(R.id.teEmail);
			ValleVexActivity.instance.email = et.getText().toString();
			srq.addParam("email", et.getText().toString());
			CheckBox cb = (CheckBox) findViewById(R.id.cbAllowEmail);
			ValleVexActivity.instance.allowEmail = cb.isChecked();
			srq.addParam("allowcontact", (cb.isChecked() ? "1" : "0"));
			cb = (CheckBox) findViewById(R.id.cbShowModel);
			ValleVexActivity.instance.showModels = cb.isChecked();
			srq.addParam("showmodel", (cb.isChecked() ? "1" : "0"));
			cb = (CheckBox) findViewById(R.id.cbShowPlaces);
			ValleVexActivity.instance.showPlaces = cb.isChecked();
			srq.addParam("showplaces", (cb.isChecked() ? "1" : "0"));
			cb = (CheckBox) findViewById(R.id.cbOnlineBackup);
			ValleVexActivity.instance.onlineBackup = cb.isChecked();
			srq.addParam("onlinebackup", (cb.isChecked() ? "1" : "0"));
			list.add(srq);
			srs = (ServerRequest[]) list.toArray(new ServerRequest[list.size()]);
			// pilotPosted is set and the settings are saved before sending starts, and nothing
			// here resets them if the upload fails.
			ValleVexActivity.instance.pilotPosted = true;
			DataStore.saveSettings(this);
			instance.uploading = true;
			sendRequests(srs);
		}
		catch (Exception e)
		{
			Log.w("EX", e.getStackTrace().toString());
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
		}
		return true;
	}

	/**
	 * Lists the maingears resource entries; MaingearSelectListener handles the choice.
	 */
	protected final void showMainGearDialog(View v)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Main Gear");
		builder.setItems(getResources().getStringArray(R.array.maingears), new MaingearSelectListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Posts one file as multipart form data in the field uploadedfile, with sFileTitle as the file
	 * name. The response is read to its end before the streams close. Returns true only when no
	 * exception occurred.
	 */
	public static boolean uploadFile(String sFileName, String sFileTitle)
	{
		try
		{
			FileInputStream fileInputStream = new FileInputStream(sFileName);
			String BOUNDARY = "*****";
			String twoHyphens = "--";
			String lineEnd = "\r\n";
			URL connectURL = new URL("http://www.modelpilots.example/map.php");
			HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
			DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
			dos.writeBytes(twoHyphens + BOUNDARY + lineEnd);
			dos.writeBytes("Content-Disposition: form-data; name=\"uploadedfile\";filename=\"" + sFileTitle + "\"" + lineEnd);
			dos.writeBytes(lineEnd);
			// Each chunk size follows available(), capped at 1024 bytes, and the loop ends once
			// read returns 0 or -1.
			int bytesAvailable = fileInputStream.available();
			int maxBufferSize = 1024;
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0)
			{
				dos.write(buffer, 0, bufferSize);
				bytesAvailable = fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fileInputStream.read(buffer, 0, bufferSize);
			}
			dos.writeBytes(lineEnd);
			// The closing boundary carries trailing hyphens, which ends the multipart body.
			dos.writeBytes(twoHyphens + BOUNDARY + twoHyphens + lineEnd);
			fileInputStream.close();
			dos.flush();
			InputStream is = conn.getInputStream();
			StringBuffer b = new StringBuffer();
			for (int ch = is.read(); ch != -1; ch = is.read())
			{
				b.append((char) ch);
			}
			dos.close();
			is.close();
			conn.disconnect();
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}

	/**
	 * Handles the picture chosen through onPickClick with request code 1. Scaled copies are saved
	 * in the app files folder as m plus the editor's model number, or as pilot. Errors appear as a
	 * toast.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		try
		{
			if (resultCode == RESULT_OK && requestCode == 1)
			{
				Uri uri = data.getData();
				photoPath = uri.getPath();
				String[] projection =
				{ android.provider.MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(uri, projection, null, null, null);
				String result1 = null;
				if (cursor != null)
				{
					int column_index = cursor.getColumnIndexOrThrow(android.provider.MediaStore.Images.Media.DATA);
					cursor.moveToFirst();
					result1 = cursor.getString(column_index);
				}
				pictureFile = result1;
				String src = (pictureFile != null) ? pictureFile : ((photoPath != null) ? photoPath : null);
				BitmapFactory.Options bmpf = null;
				String dest = null;
				// The name comes from the id field as it currently reads, so a non-numeric id
				// saves as m0.
				if (editingModel) dest = "m" + parseIntOrZero(((EditText) findViewById(R.id.teId)).getText().toString());
				else if (pilotMode)
				{
					// Clearing the flag makes the next profile save upload the new pilot picture.
					ValleVexActivity.instance.pilotPicturePosted = false;
					dest = "pilot";
				}
				if (src != null && dest != null)
				{
					ImageButton iv = (ImageButton) findViewById(R.id.ibNewModelPicture);
					/* Read dimensions of full-scale bitmap */
					BitmapFactory.Options o = new BitmapFactory.Options();
					// This first decode reads only the dimensions, without loading any pixels.
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(src, o);
					int size = (o.outHeight < o.outWidth ? o.outWidth : o.outHeight);
					// The longer side is divided by 360 and, after adding 0.9, truncated. A 3000
					// px side gives 8.33 and a sample size of 9, while 360 px or less gives 1.
					double scale = (double) size / 360.0;
					o.inJustDecodeBounds = false;
					/* Decode with inSampleSize */
					o.inSampleSize = (int) (scale + 0.9);
					bmpf = o;
					Bitmap bmp = BitmapFactory.decodeFile(src, bmpf);
					if (bmp != null)
					{
						String path = Environment.getExternalStorageDirectory().getAbsolutePath();
						String pext = path + "/Android/data/net.vallevex.lipo/files/" + dest + ".png";
						FileOutputStream fos = new FileOutputStream(pext);
						// The saved bitmap is also shown on the picture button right away.
						bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
						fos.close();
						iv.setImageBitmap(bmp);
					}
				}
			}
		}
		catch (Exception e)
		{
			Toast.makeText(this, e.toString() + "\n" + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onBackPressed()
	{
		// Back from either editor returns to the list without saving. On the list it first leaves
		// demo mode, and it closes the activity only outside demo mode.
		if (editingModel || pilotMode) showModelList();
		else
		{
			if (ValleVexActivity.instance.demoMode)
			{
				ValleVexActivity.instance.disableDemo();
			}
			else
			{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Resets both editor flags and rebuilds the whole list layout on each call. Outside demo mode
	 * the first row shows the pilot profile, or a create-profile prompt until a code of two or
	 * more characters has been posted. Each model then gets a picture cell and a text cell.
	 */
	public final void showModelList()
	{
		editingModel = false;
		pilotMode = false;
		ValleVexActivity.setScanPanelVisible(true);
		setContentView(R.layout.model);
		try
		{
			// Hiding the keyboard is best effort; a missing tab host or service is ignored.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(ValleVexActivity.tabHost.getApplicationWindowToken(), 0);
		}
		catch (Exception e)
		{

		}
		Button bt = (Button) findViewById(R.id.btNewmodel);
		bt.setOnClickListener(new ModelResetClickListener(this));
		View ib = findViewById(R.id.ibModelProp);
		ib.setOnClickListener(new ModelCalcClickListener(this));
		TableLayout tl = (TableLayout) findViewById(R.id.modelTable);
		ModellDrawableTextView dq;
		ModellDrawableTextView dt;
		TableRow tr;
		if (!ValleVexActivity.instance.demoMode)
		{
			dq = new ModellDrawableTextView(this, bt.getContext(), null, true);
			dt = new ModellDrawableTextView(this, bt.getContext(), null, false);
			tr = new TableRow(this);
			dq.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty96));
			dt.setPadding(8, 0, 8, 0);
			tr.addView(dq);
			tr.addView(dt);
			if (ValleVexActivity.instance.registrationCode.length() >= 2 && ValleVexActivity.instance.pilotPosted)
			{
				dt.setText("www.modelpilots.example/pilots/" + ValleVexActivity.instance.registrationCode + "\n" + ValleVexActivity.instance.homepage + "\n" + ValleVexActivity.instance.email);
			}
			else
			{
				dt.setText(getResources().getString(R.string.createProfile));
			}
			tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			dq.setOnClickListener(new ModellActivityItemClickListener(this));
			dt.setOnClickListener(new ModellActivityViewClickListener(this));
		}
		for (ModelEntity me : (List<ModelEntity>) DataStore.instance.models)
		{
			dq = new ModellDrawableTextView(this, bt.getContext(), me, true);
			dt = new ModellDrawableTextView(this, bt.getContext(), me, false);
			tr = new TableRow(this);
			dq.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.empty96));
			dt.setPadding(8, 0, 8, 0);
			tr.addView(dq);
			tr.addView(dt);
			SimpleDateFormat df = new SimpleDateFormat(":mm:ss"); // hours counted below, past 24
			df.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			Calendar c = java.util.Calendar.getInstance();
			// Flight time is in seconds; hours come from flightTime / 3600 with two digits, and
			// the GMT formatter adds minutes and seconds, so 90061 s shows as 25:01:01.
			c.setTimeInMillis(me.flightTime * 1000L);
			// The cost line ends with the currency symbol of the default locale.
			dt.setText(me.number + " " + me.model + "\n" + me.flights
					+ " " + getResources().getString(R.string.flightduration) + " " + String.format("%02d", me.flightTime / 3600) + df.format(c.getTime()) + "\n"
					+ me.flightsSinceService + " " + getResources().getString(R.string.lservice) + "\n" + getResources().getString(R.string.lsum) + me.totalCost + java.util.Currency.getInstance(Locale.getDefault()).getSymbol());
			tl.addView(tr, new TableLayout.LayoutParams(TableLayout.LayoutParams.FILL_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
			dq.setOnClickListener(new ModelViewClickListener(this));
			dt.setOnClickListener(new ModelViewClickListener(this));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Item id 0 is help and id 9 is added only until pro is unlocked; onOptionsItemSelected
		// switches on these same ids.
		menu.add(0, 0, 0, "").setIcon(R.drawable.help);
		if (!ValleVexActivity.instance.proUnlocked)
		{
			menu.add(0, 9, 0, "Ad-free");
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case 0:
				ValleVexActivity.instance.openOnlineHelp();
				break;
			case 9:
				ValleVexActivity.instance.showSupportDialog();
				break;
		}
		return true;
	}

	/**
	 * Stores the tapped model in selectedModel for the dialog's listener; active and inactive
	 * models get different item arrays and listeners.
	 */
	protected final void showModelOptions(View v)
	{
		ModellDrawableTextView t = (ModellDrawableTextView) v;
		AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
		builder.setTitle("Model " + t.item.number);
		selectedModel = t.item;
		if (selectedModel.active)
		{
			builder.setItems(getResources().getStringArray(R.array.modelitems), new ModelActionDialogListener(this));
		}
		else
		{
			builder.setItems(getResources().getStringArray(R.array.modelitems_ina), new ModelMenuDialogListener(this));
		}
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Lists the modelSort entries; ModelTabVisibilityListener acts on the choice.
	 */
	protected final void showTabVisibilityDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("View");
		builder.setItems(getResources().getStringArray(R.array.modelSort), new ModelTabVisibilityListener(this));
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Does nothing in demo mode. Before the profile is posted it opens the pilot editor; after
	 * that it shows the profileOpt menu, titled with the registration code.
	 */
	protected final void onProfileClicked(View v)
	{

		/* create account */
		if (!ValleVexActivity.instance.demoMode)
		{
			if (ValleVexActivity.instance.pilotPosted == false)
			{
				showPilotEditor();
			}
			else
			{
				AlertDialog.Builder ab = new AlertDialog.Builder(v.getContext());
				ab.setTitle(ValleVexActivity.instance.registrationCode);
				ab.setItems(getResources().getStringArray(R.array.profileOpt), new ModelOptionsDialogListener(this));
				ab.create().show();
			}
		}
	}

	protected final void openProfileInBrowser()
	{
		try
		{
			// The registration code is URL-encoded as ISO-8859-1 and the device uuid is passed as
			// a query parameter. Failures, such as no app to handle the view intent, are ignored.
			Uri uri = Uri.parse("http://www.modelpilots.example/pilots/" + URLEncoder.encode(ValleVexActivity.instance.registrationCode, "ISO-8859-1") + ".html?uuid=" + ValleVexActivity.instance.uuid);
			Intent webIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(webIntent);
		}
		catch (Exception e)
		{
		}
	}

	protected final void onPickClick(View v)
	{
		// the reply (requestCode 1) is handled in onActivityResult
		Intent intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, 1);
	}

}
