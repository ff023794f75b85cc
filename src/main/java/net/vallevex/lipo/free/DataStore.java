/*
 * Keeps akkus, models, an action log and flying places in four public lists, reads them from and
 * writes them to data.xml, and derives counters from the log. load reads the external-storage copy
 * first, falls back to the app-private copy when that yields no akkus, models or actions, and then
 * calls updateStatistics. updateStatistics sorts the lists, rebuilds per-akku and per-model values
 * by replaying the actions in order, and asks three screens to refresh. The static saveSettings
 * and loadSettings move a separate set of preferences between settings.xml and fields of
 * ValleVexActivity.instance, which loading, saving and updateStatistics also read, so that
 * singleton must exist before any of them runs. Actions refer to akkus, models and places by
 * integer ids rather than by object reference.
 */
package net.vallevex.lipo.free;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Environment;
import android.util.Xml;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * Holds the in-memory akkus, models, actions and places, loads and saves them as XML, and derives
 * statistics from the action log. The lists hold Flight, ModelEntity, LogEntry and MapPoint2
 * elements.
 */
public final class DataStore
{
  /**
   * Filled by loadData, addPlace and assignPlaces. Each place's sortOrder is the id that actions
   * point to through placeId.
   */
  public List<MapPoint2> places;
  /**
   * Set to true by saveDataInteractive just before it starts an external save.
   */
  public boolean saving = false;
  /**
   * Akkus are matched by sequence, which actions reference through id and linkedId. loadData keeps
   * only akkus with a positive sequence.
   */
  public List<Flight> akkus;
  /**
   * Actions are replayed by updateStatistics in the order their compareTo gives after sorting, so
   * that order decides the final akku modes and charges.
   */
  public List<LogEntry> actions;
  public static DataStore instance = null;
  /**
   * Models are matched by number, which actions reference through modelId and which getModelName
   * and findModel search for.
   */
  public List<ModelEntity> models;  
  
  /**
   * Starting with empty lists lets the find and get methods iterate safely before anything has
   * been loaded.
   */
  public DataStore()
  {
  	initLists();
  }

  /**
   * Reads one data.xml into freshly emptied lists. The source is the bundled demo resource in demo
   * mode, the app-private file when loadExtern is false, and otherwise the file under external
   * storage. A single pull-parser pass handles the file: a container start tag creates an element
   * and makes it current, child tags fill the first non-null current element, and the container's
   * end tag adds it to its list and clears it. A failure inside one event shows a toast and
   * parsing resumes at the next event. A failure before the loop, such as a missing file, leaves
   * the lists empty.
   */
  @SuppressWarnings("unchecked")
private void loadData(Context myView, boolean loadExtern)
  {
 	// Replacing the lists first means a second call, as in load's fallback, starts from empty
 	// instead of appending to the first result.
 	initLists();
    XmlPullParser parser = Xml.newPullParser();
    // Container tag names, compared ignoring case. The plural wrappers written by saveData (akkus,
    // models, actions, places) do not equal these and are passed over.
    String AKKU = "akku";		
    String MODEL = "model";		
    String ACTION = "action";	
    String PLACE = "place";	
   
    // At most one of these is expected to be set at a time. The child-tag routing below checks
    // them in the fixed order akku, model, action, place.
    Flight currentAkku = null;
    ModelEntity currentModel = null;
    LogEntry currentAction = null;
    MapPoint2 currentPlace = null;
    try
    {
    	// Same folder and file name that saveData writes to when loadExtern is true, so an
    	// external save is what a later external load reads.
    	String android = Environment.getExternalStorageDirectory().getAbsolutePath();
    	String appPath = "/Android/data/net.vallevex.lipo/files";
    	String outerDir = android + appPath;
    	File inFile = new File(outerDir  + "/data.xml");

    	InputStream dataStream;
    	// Demo mode takes precedence over loadExtern, so both loadData calls made by load read the
    	// bundled resource in that mode.
    	if (ValleVexActivity.instance.demoMode)
    	{
    		dataStream = myView.getResources().openRawResource(R.raw.demodata);
       	}
        else
          if (loadExtern == false) 
            dataStream = myView.openFileInput("data.xml");
          else
            dataStream = new FileInputStream(inFile);
        // A null encoding makes the pull parser work out the encoding from the XML declaration or
        // the byte order mark.
        parser.setInput(dataStream, null);

      int eventType = parser.getEventType();
      // Each pass handles the current event and then advances with next(). Text and other event
      // types fall through the switch without matching a case.
      while ( eventType != XmlPullParser.END_DOCUMENT )
      {
        // This try wraps a single event, so one unparsable number or unknown enum name costs only
        // that field, not the rest of the file.
        try
        {
          switch (eventType) 
          {
          case XmlPullParser.START_DOCUMENT:
            break;
          case XmlPullParser.END_DOCUMENT:
            break;
          case XmlPullParser.START_TAG:
        	String name = parser.getName();
        	// A container start tag always replaces the matching current pointer with a fresh
        	// entity bound to this store. Its other fields keep whatever the entity's constructor
        	// set until child tags overwrite them.
        	if (name.equalsIgnoreCase(AKKU))
  					  currentAkku = newAkku();
        	else        	
        	if (name.equalsIgnoreCase(MODEL))
        		currentModel = newModel();
        	else        	
        	if (name.equalsIgnoreCase(ACTION))
  					currentAction = newAction();
        	else        	
        	if (name.equalsIgnoreCase(PLACE))
        		currentPlace = newPlace();
        	else        	
  				if (currentAkku != null)
            {
  					  // Child tags of an akku. Dates (buy, kill) are stored as epoch milliseconds
  					  // and rebuilt with new Date(long). Tags not listed here are ignored. After
  					  // nextText the parser sits on the child's end tag, so the END_TAG case below
  					  // only ever sees container names that matter.
  					  if (name.equalsIgnoreCase("id"))
                currentAkku.sequence = Integer.parseInt(parser.nextText());
  					  else
                if (name.equalsIgnoreCase("name"))
                  currentAkku.note = parser.nextText();
                else
                  if (name.equalsIgnoreCase("type"))
                    currentAkku.type = parser.nextText();
                  else
                    if (name.equalsIgnoreCase("active"))
                      currentAkku.active = Boolean.parseBoolean(parser.nextText());
                    else
                      if (name.equalsIgnoreCase("buy"))
                        currentAkku.createdAt = new Date(Long.parseLong(parser.nextText()));
                      else
                        if (name.equalsIgnoreCase("kill"))
                          currentAkku.killDate = new Date(Long.parseLong(parser.nextText()));
                        else
                          if (name.equalsIgnoreCase("capa"))
                            currentAkku.group = Integer.parseInt(parser.nextText());
                          else
                            if (name.equalsIgnoreCase("cells"))
                              currentAkku.category = Integer.parseInt(parser.nextText());
                            else
                              if (name.equalsIgnoreCase("discrate"))
                                currentAkku.dischargeRate = Integer.parseInt(parser.nextText());
                              else
                                if (name.equalsIgnoreCase("loadrate"))
                                  currentAkku.chargeRate = Integer.parseInt(parser.nextText());
                                else
                                  if (name.equalsIgnoreCase("startcycles"))
                                    currentAkku.startCycles = Integer.parseInt(parser.nextText());
                                  else
                                    if (name.equalsIgnoreCase("cost"))
                                      currentAkku.cost = Double.parseDouble(parser.nextText());
  				}
          	    else
          	      if (currentModel != null)
          	      {
  					  // Child tags of a model. placetype goes through PlaceType.valueOf, which
  					  // throws IllegalArgumentException for a name the enum lacks. The per-event
  					  // catch then toasts and leaves placeType as constructed. The gear and rpm
  					  // tags (cells, kv, cellvolt, maingear, pinion, minrpm, maxrpm) continue the
  					  // same else chain.
  					  if (name.equalsIgnoreCase("id"))
                currentModel.number = Integer.parseInt(parser.nextText());
                else
                  if (name.equalsIgnoreCase("name"))
                    currentModel.model = parser.nextText();
                  else
                    if (name.equalsIgnoreCase("type"))
                      currentModel.type = parser.nextText();
                    else
                      if (name.equalsIgnoreCase("active"))
                        currentModel.active = Boolean.parseBoolean(parser.nextText());
                      else
                        if (name.equalsIgnoreCase("use2akkus"))
                          currentModel.twoBatteries = Boolean.parseBoolean(parser.nextText());
                        else
                          if (name.equalsIgnoreCase("noakku"))
                            currentModel.noBattery = Boolean.parseBoolean(parser.nextText());
                          else
                            if (name.equalsIgnoreCase("buy"))
                              currentModel.buyDate = new Date(Long.parseLong(parser.nextText()));
                            else
                              if (name.equalsIgnoreCase("kill"))
                                currentModel.killDate = new Date(Long.parseLong(parser.nextText()));
                              else
                                if (name.equalsIgnoreCase("startcycles"))
                                  currentModel.startCycles = Integer.parseInt(parser.nextText());
                                else
                                  if (name.equalsIgnoreCase("cost"))
                                    currentModel.cost = Double.parseDouble(parser.nextText());
                                  else
                                    if (name.equalsIgnoreCase("placetype"))
                                      currentModel.placeType = PlaceType.valueOf(parser.nextText());
                                    else
                                      if (name.equalsIgnoreCase("setup")) 
                                        currentModel.setup = parser.nextText();
                                        else
                                          if (name.equalsIgnoreCase("postedpic"))
                                            currentModel.picturePosted = Boolean.parseBoolean(parser.nextText());
  							else
                  if (name.equalsIgnoreCase("cells"))
                    currentModel.cells = Integer.parseInt(parser.nextText());
                  else
                    if (name.equalsIgnoreCase("kv"))
                      currentModel.kv = Integer.parseInt(parser.nextText());
                    else
                      if (name.equalsIgnoreCase("cellvolt"))
                        currentModel.cellVoltage = Double.parseDouble(parser.nextText());
                      else
                        if (name.equalsIgnoreCase("maingear"))
                          currentModel.mainGear = Double.parseDouble(parser.nextText());
                        else
                          if (name.equalsIgnoreCase("pinion"))
                            currentModel.pinion = Integer.parseInt(parser.nextText());
                          else
                            if (name.equalsIgnoreCase("minrpm"))
                              currentModel.minRpm = Integer.parseInt(parser.nextText());
                            else
                              if (name.equalsIgnoreCase("maxrpm"))
                                currentModel.maxRpm = Integer.parseInt(parser.nextText());

          	      }
          	      else
          		if (currentAction != null)
          		{
  					  // gpsx is the longitude and gpsy the latitude.
  					  if (name.equalsIgnoreCase("actiontype"))
                currentAction.kind = ActionType.valueOf(parser.nextText());
                else
                  if (name.equalsIgnoreCase("akkuid"))
                    currentAction.id = Integer.parseInt(parser.nextText());
                  else
                    if (name.equalsIgnoreCase("akkuid2"))
                      currentAction.linkedId = Integer.parseInt(parser.nextText());
                    else
                      if (name.equalsIgnoreCase("modelid"))
                        currentAction.modelId = Integer.parseInt(parser.nextText());
                      else
                        if (name.equalsIgnoreCase("capa"))
                          currentAction.capacity = Integer.parseInt(parser.nextText());
                        else
                          if (name.equalsIgnoreCase("date"))
                            currentAction.date = new Date(Long.parseLong(parser.nextText()));
                          else
                            if (name.equalsIgnoreCase("time"))
                              currentAction.flightTime = Long.parseLong(parser.nextText());
                            else
                              if (name.equalsIgnoreCase("loadrate"))
                                currentAction.chargeRate = Integer.parseInt(parser.nextText());
                              else
                                if (name.equalsIgnoreCase("ri"))
                                  currentAction.ri = Integer.parseInt(parser.nextText());
                                else
                                  if (name.equalsIgnoreCase("remark"))
                                    currentAction.note = parser.nextText();
                                  else
                                    if (name.equalsIgnoreCase("gpsx"))
                                      currentAction.longitude = Double.parseDouble(parser.nextText());
                                    else
                                      if (name.equalsIgnoreCase("gpsy"))
                                        currentAction.latitude = Double.parseDouble(parser.nextText());
                                      else
                                        if (name.equalsIgnoreCase("gpsac"))
                                          currentAction.accuracy = Double.parseDouble(parser.nextText());
                                        else
                                          if (name.equalsIgnoreCase("cost"))
                                            currentAction.cost = Double.parseDouble(parser.nextText());
                                          else
                                            if (name.equalsIgnoreCase("number"))
                                              currentAction.number = Integer.parseInt(parser.nextText());
          		} 
          	      else
          		if (currentPlace != null)
          		{
  					// Child tags of a place. id fills sortOrder and remark fills label, the same
  					// tag names saveData writes for places.
  					if (name.equalsIgnoreCase("placetype"))
                currentPlace.type = PlaceType.valueOf(parser.nextText());
                else
                  if (name.equalsIgnoreCase("rating"))
                    currentPlace.rating = Integer.parseInt(parser.nextText());
                  else
                    if (name.equalsIgnoreCase("id"))
                      currentPlace.sortOrder = Integer.parseInt(parser.nextText());
                    else
                      if (name.equalsIgnoreCase("remark"))
                        currentPlace.label = parser.nextText();
                      else
                        if (name.equalsIgnoreCase("gpsx"))
                          currentPlace.longitude = Double.parseDouble(parser.nextText());
                        else
                          if (name.equalsIgnoreCase("gpsy"))
                            currentPlace.latitude = Double.parseDouble(parser.nextText());
                          else
                            if (name.equalsIgnoreCase("gpsac"))
                              currentPlace.accuracy = Double.parseDouble(parser.nextText());
                 }
  			// Without this break the START_TAG case would run on into the END_TAG handling for the
  			// same tag name.
  			break;
        
          // End tags of child fields never arrive here, because nextText already consumed them.
          // Only container and wrapper end tags reach this case.
          case XmlPullParser.END_TAG:
        	name = parser.getName();
        	// An akku whose sequence is 0 or negative, for example one whose id tag is missing or
        	// failed to parse, is dropped. The pointer is cleared either way, so the next child
        	// tags do not land on it.
        	if (name.equalsIgnoreCase(AKKU))
            {
              if (currentAkku != null)
              {
                if (currentAkku.sequence > 0)
        	  akkus.add(currentAkku);
        	currentAkku = null;
              }
  			}
  			// Models follow the same rule as akkus: only a positive number is kept.
  			if (name.equalsIgnoreCase(MODEL))
            {
            if (currentModel != null)
         	{
              if (currentModel.number > 0)
              	models.add(currentModel);
              currentModel = null;
         	}
  			}
  			// Actions are added with no id check, so an action referring to an unknown akku or
  			// model still enters the log and is simply unmatched during the replay.
  			if (name.equalsIgnoreCase(ACTION))
            {
              if (currentAction != null)
              {
        	actions.add(currentAction);
        	currentAction = null;
              }
  			}
  			// Places are added as read. saveData already filters out places without a positive id
  			// or with rating 0, so such places only appear if the file was produced another way.
  			if (name.equalsIgnoreCase(PLACE))
            {
              if (currentPlace != null)
              {
        	places.add(currentPlace);
        	currentPlace = null;
              }
  			} 
  			break;
          }
        }
          catch (Exception be)
          {
        	  // Shown once per failing event, so a file with several bad values produces several
        	  // toasts.
        	  Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.loaderror) + ":" + be.getMessage(), Toast.LENGTH_SHORT).show();
          }
        // Advancing here also moves past the end tag that nextText left the parser on.
        eventType = parser.next();
      }
      // Reached only when the loop ran to END_DOCUMENT. Any exception thrown outside the per-event
      // try jumps straight to the outer catch.
      dataStream.close();
      // The load-success toast appears only for an external load. The private-file fallback in
      // load stays silent on success.
      if (loadExtern)
      {
    	// Stays "?" when the package lookup fails, since the empty catch below swallows the
    	// exception.
    	String info = "?";	
    	try
    	{
    	  PackageManager manager = myView.getPackageManager();
    	  PackageInfo packageInfo = manager.getPackageInfo(myView.getPackageName(), 0);
    	  info = "\nApp Version:" + packageInfo.versionName;
    	}
    	catch (Exception iq) {}
    	  
    	// The suffix depends on proUnlocked, which updateStatistics can clear when an akku note
    	// contains /nopro.
    	if (ValleVexActivity.instance.proUnlocked) 
    	  info += " ProBier ";
    	  else
    	    info += "  ";
    	  
        // LENGTH_LONG is used here, unlike the short error toasts.
        Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.loadok) + info, Toast.LENGTH_LONG).show();
      }
   }
    catch ( Exception e ) 
    {
      // Catches failures that happen before or after the parse loop, such as a missing file
      // (FileNotFoundException) or a failing close. The lists are then left as they were when the
      // failure occurred, which is empty when the file could not be opened, and load relies on
      // that emptiness to try the private file.
      Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.loaderror) + ":" + e.getMessage(), Toast.LENGTH_SHORT).show();
    }
  }   
  
  /**
   * Writes preference fields of ValleVexActivity.instance to the app-private settings.xml, one
   * child element per field under a data root. MODE_PRIVATE replaces the previous file. Tag order
   * does not matter to loadSettings, which matches tags by name ignoring case, but every tag name
   * must stay equal, ignoring case, to the one loadSettings checks.
   */
  public static void saveSettings(Context myView)
  {
	try
	{
	  //Create a new XmlSerializer
	 XmlSerializer  serializer = Xml.newSerializer();
	 // Still null if openFileOutput throws. The catch then toasts and nothing is written.
	 FileOutputStream outStream = null;
	 //Set the OutputStream for the serializer
	 outStream = myView.openFileOutput("settings.xml", Context.MODE_PRIVATE);
	 // The output encoding given here must agree with the UTF-8 declared in startDocument below.
	 serializer.setOutput(outStream, "UTF-8");
	 //Write <?xml declaration
	 serializer.startDocument("UTF-8", true);
	 //Start
	 serializer.startTag("", "data");
	 serializer.startTag("", "whatsnew");
	 // Boxing the int field to Integer gives access to toString. The same idiom is used for the
	 // other int settings.
	 serializer.text(((Integer) ValleVexActivity.instance.newsVersion).toString());
	 serializer.endTag("", "whatsnew");
	 serializer.startTag("", "flightbook");
	 // The flightbook tag carries emptyState. loadSettings reads it back with
	 // Boolean.parseBoolean.
	 serializer.text(ValleVexActivity.instance.emptyState.toString());
	 serializer.endTag("", "flightbook");
	 serializer.startTag("", "showpoi");
	 serializer.text(ValleVexActivity.instance.showPoi.toString());
	 serializer.endTag("", "showpoi");
	 serializer.startTag("", "loadall");
	 serializer.text(ValleVexActivity.instance.loadAll.toString());
	 serializer.endTag("", "loadall");
	 serializer.startTag("", "akkussort");
	 // Sort choice for the akku list, stored as an int.
	 serializer.text(((Integer) ValleVexActivity.instance.akkuSort).toString());
	 serializer.endTag("", "akkussort");
	 serializer.startTag("", "uuid");
   // The uuid that loadSettings may later replace with a device id or a random UUID.
   serializer.text(ValleVexActivity.instance.uuid);
	 serializer.endTag("", "uuid");
	 serializer.startTag("", "nickname");
	 // The nickname tag carries registrationCode.
	 serializer.text(ValleVexActivity.instance.registrationCode);
	 serializer.endTag("", "nickname");
	 serializer.startTag("", "rotbackup");
	 // sessionCounter is also the number saveData puts into the backup file name data_sav<n>.xml,
	 // so this value decides which backup slot the next external save overwrites.
	 serializer.text(((Integer) ValleVexActivity.instance.sessionCounter).toString());
	 serializer.endTag("", "rotbackup");
	 serializer.startTag("", "folded");
	 // Stored as raw text and read back unchanged by loadSettings.
	 serializer.text(ValleVexActivity.instance.foldedGroups);
	 serializer.endTag("", "folded");
	 serializer.startTag("", "mapsel");
	 serializer.text(ValleVexActivity.instance.mapSelection);
	 serializer.endTag("", "mapsel");
	 // Written as lastStat in mixed case. loadSettings checks "laststat" with equalsIgnoreCase, so
	 // the two still match.
	 serializer.startTag("", "lastStat");
	 serializer.text(((Integer) ValleVexActivity.instance.lastStat).toString());
	 serializer.endTag("", "lastStat");
	 serializer.startTag("", "lowresslider");
	 serializer.text(ValleVexActivity.instance.lowResSlider.toString());
	 serializer.endTag("", "lowresslider");
	 serializer.startTag("", "pilotinfo");
	 serializer.text(ValleVexActivity.instance.pilotInfo);
 	 serializer.endTag("", "pilotinfo");
	 serializer.startTag("", "homepage");
	 serializer.text(ValleVexActivity.instance.homepage);
 	 serializer.endTag("", "homepage");
	 serializer.startTag("", "email");
	 serializer.text(ValleVexActivity.instance.email);
 	 serializer.endTag("", "email");
	 serializer.startTag("", "postedpilot");
	 serializer.text(ValleVexActivity.instance.pilotPosted.toString());
	 serializer.endTag("", "postedpilot");
	 serializer.startTag("", "allowemail");
	 serializer.text(ValleVexActivity.instance.allowEmail.toString());
	 serializer.endTag("", "allowemail");
	 serializer.startTag("", "showplaces");
	 serializer.text(ValleVexActivity.instance.showPlaces.toString());
	 serializer.endTag("", "showplaces");
	 serializer.startTag("", "showmodel");
	 serializer.text(ValleVexActivity.instance.showModels.toString());
	 serializer.endTag("", "showmodel");
   serializer.startTag("", "postedpilotpic");
   serializer.text(ValleVexActivity.instance.pilotPicturePosted.toString());
	 serializer.endTag("", "postedpilotpic");
	 serializer.startTag("", "onlinebackup");
	 serializer.text(ValleVexActivity.instance.onlineBackup.toString());
	 serializer.endTag("", "onlinebackup");
	 serializer.startTag("", "askrate");
	 serializer.text(ValleVexActivity.instance.rateDialogShown.toString());
	 serializer.endTag("", "askrate");
	 // Closes the data root opened above. endDocument then flushes any pending output before the
	 // stream is closed.
	 serializer.endTag("", "data");
	 serializer.endDocument();
	 // The null check guards the close, although reaching this line already implies openFileOutput
	 // succeeded.
	 if (outStream != null)
	   outStream.close();
	}
	catch ( Exception ie ) 
	{
	  // Shows both the exception's class text and its message, unlike the other error toasts,
	  // which show only the message.
	  Toast.makeText(myView,ie.toString() + "\n" + ie.getMessage(), Toast.LENGTH_SHORT).show();  
    }   
  }

  /**
   * Reads settings.xml into the matching fields of ValleVexActivity.instance. Tags it does not
   * know are ignored, and a missing file leaves every field at its prior value, since the outer
   * catch is empty. After that it settles the uuid in three steps. For example, a stored uuid of
   * length 0 with no usable device id gets a random 36-character UUID and triggers saveSettings,
   * and the next launch reads that UUID back and keeps it.
   */
  public static void loadSettings(Context myView)
  {
	XmlPullParser parser = Xml.newPullParser();
    try
    {
      // On a first run the file does not exist, so openFileInput throws FileNotFoundException,
      // which the empty catch below absorbs.
      InputStream settingsStream = myView.openFileInput("settings.xml");
      parser.setInput(settingsStream, null);
	  // Same event loop as loadData: one try per event, with a toast and a move to the next event
	  // on failure.
	  int eventType = parser.getEventType();
	  while ( eventType != XmlPullParser.END_DOCUMENT )
	  {
	    try
	    {
	      switch (eventType)
	      {
	        case XmlPullParser.START_DOCUMENT: break;
	        case XmlPullParser.END_DOCUMENT: break;
	        case XmlPullParser.START_TAG:
	  	  String name = parser.getName();
	  	  // Each branch parses nextText into the field's type. A failing Integer.parseInt or other
	  	  // parse leaves that field unchanged and toasts.
	  	  if (name.equalsIgnoreCase("uuid"))
	  		ValleVexActivity.instance.uuid = parser.nextText();
	  	  else
	  	    if (name.equalsIgnoreCase("nickname"))
	          ValleVexActivity.instance.registrationCode = parser.nextText();
	  	    else
	          if (name.equalsIgnoreCase("flightbook"))
	            ValleVexActivity.instance.emptyState = Boolean.parseBoolean(parser.nextText());
	          else
	            if (name.equalsIgnoreCase("showpoi"))
	              ValleVexActivity.instance.showPoi = Boolean.parseBoolean(parser.nextText());
	            else
	              if (name.equalsIgnoreCase("loadall"))
	                ValleVexActivity.instance.loadAll = Boolean.parseBoolean(parser.nextText());
	              else
	                if (name.equalsIgnoreCase("akkussort"))
	                  ValleVexActivity.instance.akkuSort = Integer.parseInt(parser.nextText());
	                else
	                  if (name.equalsIgnoreCase("whatsnew"))
	                    ValleVexActivity.instance.newsVersion = Integer.parseInt(parser.nextText());
	                  else
	                    if (name.equalsIgnoreCase("rotbackup"))
	                      ValleVexActivity.instance.sessionCounter = Integer.parseInt(parser.nextText());
	                    else
	                      if (name.equalsIgnoreCase("folded"))
	                        ValleVexActivity.instance.foldedGroups = parser.nextText();
                        else
                          if (name.equalsIgnoreCase("mapsel"))
                            ValleVexActivity.instance.mapSelection = parser.nextText();
	                      else
	                        if (name.equalsIgnoreCase("laststat"))
	                          ValleVexActivity.instance.lastStat = Integer.parseInt(parser.nextText());
	                        else
	                          if (name.equalsIgnoreCase("lowresslider"))
	                            ValleVexActivity.instance.lowResSlider = Boolean.parseBoolean(parser.nextText());
	                          else
	                            if (name.equalsIgnoreCase("postedpilot"))
	                              ValleVexActivity.instance.pilotPosted = Boolean.parseBoolean(parser.nextText());
	                            else
	                              if (name.equalsIgnoreCase("postedpilotpic"))
	                                ValleVexActivity.instance.pilotPicturePosted = Boolean.parseBoolean(parser.nextText());
	                              else
    	                            if (name.equalsIgnoreCase("showplaces"))
	                                  ValleVexActivity.instance.showPlaces = Boolean.parseBoolean(parser.nextText());
	                                else
	                                  if (name.equalsIgnoreCase("onlinebackup"))
	                                    ValleVexActivity.instance.onlineBackup = Boolean.parseBoolean(parser.nextText());
	                                  else
	                                    if (name.equalsIgnoreCase("showmodel"))
	                                      ValleVexActivity.instance.showModels = Boolean.parseBoolean(parser.nextText());
	                                    else
	                                      if (name.equalsIgnoreCase("allowemail"))
	                                        ValleVexActivity.instance.allowEmail = Boolean.parseBoolean(parser.nextText());
	                                      else
	                                        if (name.equalsIgnoreCase("homepage"))
	                                          ValleVexActivity.instance.homepage = parser.nextText();
	                                        else
                                            if (name.equalsIgnoreCase("email"))
                                              ValleVexActivity.instance.email = parser.nextText();
                                            else
	                                          if (name.equalsIgnoreCase("pilotinfo"))
	                                            ValleVexActivity.instance.pilotInfo = parser.nextText();
	                                          else
	                                            if (name.equalsIgnoreCase("askrate"))
	                                              ValleVexActivity.instance.rateDialogShown = Boolean.parseBoolean(parser.nextText());
	                 // Only START_TAG does any work. Every other event type falls through the
	                 // switch without matching.
	                 break;
	      }
	    } 
	    catch (Exception be)
	    {
	  	  // Reached per failing tag, so one bad value does not stop the remaining settings from
	  	  // loading.
	  	  Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.loaderror) + ":" + be.getMessage(), Toast.LENGTH_SHORT).show();
	    }
	    // After nextText the parser sits on the field's end tag, and next() moves past it.
	    eventType = parser.next();
      }
	  // Closed only on the normal path. An exception before this line ends at the empty outer
	  // catch.
	  settingsStream.close();
	}
    catch (Exception ie) { }
    // Geräte-Id bevorzugen, sonst eine zufällige UUID erzeugen und speichern
    String id = null;
    // The DeviceIdFactory constructor is called only for its effect on the factory, and the id is
    // then fetched statically. Any exception here leaves id null, which sends the code to the
    // stored or random uuid.
    try {
      new DeviceIdFactory(myView);
      id = DeviceIdFactory.getDeviceId().toString();
    }
    catch (Exception he) {}
    // A device id needs at least 30 characters to replace the stored uuid. It is set in memory
    // only, and reaches settings.xml the next time saveSettings runs. A random UUID string has 36
    // characters, so once generated and saved it passes the length check on later launches.
    if (id != null && id.length() >= 30)
      ValleVexActivity.instance.uuid = id;
    else 
      if (ValleVexActivity.instance.uuid.length() < 30)
      {
        ValleVexActivity.instance.uuid = UUID.randomUUID().toString();
        DataStore.saveSettings(myView);
      }
  }  
  
  /**
   * Linear search that returns the first model whose number matches. An unknown id comes back as
   * its decimal text, for example 7 gives "7", so callers always get a printable label.
   */
  public final String getModelName(int modelid)
  {
 	    for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext();)
 	    {
 	      ModelEntity current =  iterator.next();
 	      if (current.number == modelid)
 	    	return current.model;
 	    }
  	  return ((Integer) modelid).toString();
  }

  /**
   * Merges a place into the first existing one of the same type within 200 m, or appends it if
   * none is found. On a merge the existing point keeps its position and id and takes the remote
   * pilots, id, flights and rating of the new one.
   */
  public final void addPlace(MapPoint2 place)
  {
 	// Searches in list order and stops at the first match. Further near points of the same type
 	// later in the list are left untouched.
 	for (Iterator<MapPoint2> iterator = places.iterator(); iterator.hasNext();)
	{
 	  MapPoint2 current =  iterator.next();
 	  // The type must match before distance is checked, so a point of another place type at the
 	  // same spot never merges.
 	  if (current.type == place.type)
 		if (current.isNear(place.longitude, place.latitude))
 	    {
  	      // Only the remote-side values are copied. The existing point's position, label and local
  	      // fields stay as they were.
  	      current.count = place.count;
 	      current.remoteId = place.remoteId;
 	      current.remoteFlights = place.remoteFlights;
  	      current.remoteRating = place.remoteRating;
 	      // Farbe nur übernehmen, wenn es nicht die Standardfarbe ist
 	      if (place.color != Color.argb(120, 40, 40, 40))
 	        current.color = place.color;
 	      // On a merge the passed place object is discarded rather than stored.
 	      return;
 	    }
	}
 	// Also the path taken when the list is empty.
 	places.add(place);
  }

  /**
   * Builds a short label. 0 gives an empty string and an unknown id gives its number as text. Note
   * "Pack", group 2200, category 3 and dischargeRate 25 give "Pack 2200mAh3s25C".
   */
  public final String getAkkuDescription(int Id)
  {
    // loadData keeps only akkus with a positive sequence, so 0 could not match a loaded akku. It
    // is treated as "no akku" and gives an empty string.
    if (Id != 0)
    {
 	  // The first akku with a matching sequence wins, and its fields are concatenated without
 	  // separators after the note.
 	  for (Iterator<Flight> iterator = akkus.iterator(); iterator.hasNext();)
      {
 	    Flight current =  iterator.next();
 	    if (current.sequence == Id)
 		  return current.note + " " + current.group + "mAh" + current.category + "s" + current.dischargeRate + "C";
      }
 	  // An id that matches no akku is returned as its number, for example 12 gives "12".
 	  return ((Integer) Id).toString();
    }
    return "";
  }

  /**
   * Entry point for a user-triggered save. In demo mode nothing is written, but updateStatistics
   * still runs so the screens refresh. Otherwise it saves to external storage, where saveData also
   * shows the save-ok toast and finishes with updateStatistics.
   */
  public final void saveDataInteractive(Context myView)
  {
    if (ValleVexActivity.instance.demoMode) { 
       Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.demomode), Toast.LENGTH_SHORT).show(); 
       updateStatistics(); 
       return; 
    }
    saving = true;
    saveData(myView, true); 
  }

  /**
   * Each factory passes this store to the new entity, so every entity created through these
   * methods knows the store it belongs to.
   */
  public final Flight newAkku() {return new Flight(this);}
  public final ModelEntity newModel() {return new ModelEntity(this);}
  public final LogEntry newAction() {return new LogEntry(this);}
  public final MapPoint2 newPlace() {return new MapPoint2(this); }

  /**
   * The external file is tried first. The private file is read only when the external attempt left
   * akkus, models and actions all empty, whether because the file was missing, unreadable or held
   * no entries; places are not part of this test. updateStatistics then runs once on whichever
   * result remains.
   */
  public final void load(Context myView)
  {
    loadData(myView, true);
    if (actions.size() == 0 && models.size() == 0 && akkus.size() == 0)
      loadData(myView, false);
    updateStatistics();
  }
  
  /**
   * Sorts the lists, resets derived akku and model values, replays every action in sorted order,
   * re-sorts the akkus and then asks the akku, model and action screens to refresh. It is safe to
   * call repeatedly because every derived value is rebuilt from stored fields on each call. It
   * also runs at the end of load, saveData and a demo-mode saveDataInteractive.
   */
  public final void updateStatistics()
  {
	// The lists are sorted by their compareTo before the replay below. Actions are applied in that
	// order, so later matches overwrite an akku's mode and time. Akkus are sorted again after the
	// replay, as sorting by time needs the times it sets.
	Collections.sort(akkus);
	// Actions are sorted before the replay because the Load and Store rules below depend on each
	// akku's previous mode, which is set by the action applied before it.
	Collections.sort(actions);
	Collections.sort(models);

    // Derived akku values are rebuilt from scratch on every call. count restarts at the stored
    // startCycles, chargedTotal and charge at 0, time at now and mode at Discharge (as a new akku) until
    // a matching action overrides them.
    for (Iterator<Flight> iterator = akkus.iterator(); iterator.hasNext(); ) 
    {
      Flight current = iterator.next();
  	  current.count = current.startCycles;
      current.chargedTotal = 0;
      current.charge = 0;
      current.time = new Date();
      current.mode = ActionType.Discharge;
      // Markers in an akku note switch app flags, compared in lower case so /DEBUG also counts.
      // Each marker only sets its flag, and nothing in this method sets the flag back, so removing
      // a marker does not undo it within this method.
      if (current.note.toLowerCase().contains("/debug"))
    	  ValleVexActivity.instance.debugMode = true;
      if (current.note.toLowerCase().contains("/nopro"))
    	  ValleVexActivity.instance.proUnlocked = false;
      if (current.note.toLowerCase().contains("/map2"))
    	  ValleVexActivity.instance.useMap2Script = true;
    } 		

    // Model counters restart at their stored base. totalCost starts at the purchase cost and each
    // matching Service adds its cost. For example, cost 120 with services costing 15 and 30 gives
    // a totalCost of 165.
    for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext(); ) 
    {
      ModelEntity current = iterator.next();
      current.flights = current.startCycles;
      current.flightTime = 0;
      current.totalCost = current.cost;
      current.flightsSinceService = 0;
      current.services = 0;
    } 		

    // Every action kind, not only Flight and Service, also updates the matching akkus' mode and
    // time in the primary-akku step below.
    for (Iterator<LogEntry> iterationen = actions.iterator(); iterationen.hasNext(); ) 
    {
      LogEntry curiteration = iterationen.next();
      // A Flight adds one start and its flight time to the first model whose number equals the
      // action's modelId.
      if (curiteration.kind == ActionType.Flight)
  		for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext(); ) 
        {
          ModelEntity current = iterator.next();
          if (current.number == curiteration.modelId)
          {
        	current.flights++;
        	current.flightTime += curiteration.flightTime;
        	current.flightsSinceService++;
        	break;
          }
        } 		
      // Service resets the service interval, adds the action's cost and counts the service on the
      // first model with a matching number.
      if (curiteration.kind == ActionType.Service)  // bringt ins model
    		for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext(); ) 
            {
              ModelEntity current = iterator.next();
              if (current.number == curiteration.modelId)
              {
              	// flightsSinceService is incremented by each Flight and reset here.
              	current.flightsSinceService = 0;
              	current.totalCost += curiteration.cost;
                current.services++;
              	break;
              }
            } 		
  	  // ***** primary Akkus
        ActionType copy =  ActionType.Discharge;
        // copy is the matched akku's mode before this action. If id and linkedId match two
        // different akkus, both get the new mode and time, while copy and current2 end up
        // describing the later one in list order, which is the akku the Load and Store rules below
        // update.
        boolean found = false;
        Flight current2 = null;
        for (Iterator<Flight> iterator = akkus.iterator(); iterator.hasNext(); ) 
        {
          Flight current = iterator.next();
          // Matching on linkedId lets one action update a second akku, for example a model flown
          // with two batteries. Since loaded akkus have positive sequences, a linkedId of 0
          // matches none.
          if (current.sequence == curiteration.id || current.sequence == curiteration.linkedId)
          {
            copy = current.mode;
            current.mode = curiteration.kind;
            current.time = curiteration.date;
            found = true;
            current2 = current;
          }
        }
        // A Load adds its capacity to chargedTotal and bumps count. charge keeps growing when the
        // akku's previous mode was Store and restarts otherwise. For example, charge 500 left by
        // a Store followed by a Load with capacity 1500 gives 2000; after a Flight the same Load
        // would give 1500.
        if (curiteration.kind == ActionType.Load && found)
        {
          current2.chargedTotal += curiteration.capacity;
          current2.count++;
          if (copy == ActionType.Store)
          	current2.charge += curiteration.capacity;
          else
          	current2.charge = curiteration.capacity;
        }
        // A Store counts only when the previous mode was Flight or Discharge. A Store right after
        // a Load leaves chargedTotal and charge unchanged.
        if (curiteration.kind == ActionType.Store && found)
        {
          if (copy == ActionType.Flight || copy == ActionType.Discharge)
          {
             current2.chargedTotal += curiteration.capacity;
             current2.charge = curiteration.capacity;
          }
        }
    }
    // Akkus are sorted again here because their time and mode have only just been set by the
    // replay.
    Collections.sort(akkus);
    
    // The three refresh calls come last so the screens read the final counters. They are static
    // and need no screen instance from this class.
    AkkusActivity.refreshList();
    ModellActivity.showModelListIfIdle();
    VorgangActivity.requestRefresh();
 }

  /**
   * Writes all four lists as one XML document. In demo mode it returns at once, without writing
   * and without updateStatistics. With loadExtern false it overwrites the private data.xml. With
   * loadExtern true it turns the current external data.xml into the backup
   * data_sav<sessionCounter>.xml and writes a new data.xml beside it. updateStatistics runs
   * afterwards in every non-demo case, including after a failed write.
   */
  public final void saveData(Context myView, boolean loadExtern)
  {	
    if (ValleVexActivity.instance.demoMode) return;
   	XmlSerializer  serializer = Xml.newSerializer();
    String AKKUS = "akkus";
    String MODELS = "models";
    String AKKU = "akku";		
    String MODEL = "model";		
    String ACTION = "action";	
    String PLACE = "place";	
   	FileWriter fwriter = null;
    FileOutputStream outstream = null;
   	try
   	{
      if (loadExtern == false) {
	      // MODE_PRIVATE replaces any existing private data.xml in place. No backup is kept for
	      // this target.
	      outstream = myView.openFileOutput("data.xml", Context.MODE_PRIVATE);
	      serializer.setOutput(outstream, "UTF-8");
      }
      else {
      // SD-Card sichern in einem privaten Verzeichnis, so damit die Daten nach Restart neu geladen werden können!
    	String aandroid = Environment.getExternalStorageDirectory().getAbsolutePath();
       	
      	String appPath = "/Android/data/net.vallevex.lipo/files";
      	// For example, a sessionCounter of 3 gives data_sav3.xml, so the backup slot changes only
      	// when the counter stored in settings changes.
      	String inVerDir = aandroid + appPath + "/data_sav" + ValleVexActivity.instance.sessionCounter + ".xml";
      	String inDirectory = aandroid + appPath;
      	// bisherige data.xml wird zur Sicherungskopie data_sav<n>.xml
      	File inFile = new File(inDirectory  + "/" + "data" + ".xml");
       	File inVerFile = new File(inVerDir);
       	// Any earlier backup with the same number is deleted before the rename, so each counter
       	// value holds only the most recent previous file.
       	inVerFile.delete();
       	inFile.renameTo(inVerFile);

    	File outar = new File(inDirectory);
      	// Creates the folder on a first save. The rename above does nothing when no data.xml
      	// exists yet.
      	outar.mkdirs();
    	// A FileWriter encodes with the platform default charset, which on Android is UTF-8 and so
    	// agrees with the declaration written below.
    	fwriter = new FileWriter(outar.getPath() + "/data.xml");
    	serializer.setOutput(fwriter);
      }
	  // Both targets share the same document structure from here on, so loadData reads either one
	  // the same way.
	  serializer.startDocument("UTF-8", true);
      serializer.startTag("", "data");
   	  
      serializer.startTag("", AKKUS);
      // The number attribute records the list size, but loadData does not read it. It matches only
      // the singular container tags.
      serializer.attribute("", "number", String.valueOf(akkus.size()));
      for (Iterator<Flight> iterator = akkus.iterator(); iterator.hasNext();)
      {
    	Flight current =  iterator.next();
    	 // Tag names are the file format and must match the branches in loadData. Several map to
    	 // fields of another name: capa to group, cells to category.
    	 serializer.startTag("", AKKU);
    	 serializer.startTag("", "id");
    	 serializer.text(new Integer(current.sequence).toString());
    	 serializer.endTag("", "id");
    	 serializer.startTag("", "name");
    	 serializer.text(current.note);
    	 serializer.endTag("", "name");
    	 serializer.startTag("", "type");
    	 serializer.text(current.type);
    	 serializer.endTag("", "type");
    	 serializer.startTag("", "active");
    	 serializer.text(current.active.toString());
    	 serializer.endTag("", "active");
    	 serializer.startTag("", "buy");
    	 // Dates are written as epoch milliseconds through getTime, the form loadData turns back
    	 // into Date objects.
    	 serializer.text(new Long(current.createdAt.getTime()).toString());
    	 serializer.endTag("", "buy");
    	 serializer.startTag("", "kill");
    	 serializer.text(new Long(current.killDate.getTime()).toString());
    	 serializer.endTag("", "kill");
    	 serializer.startTag("", "capa");
    	 serializer.text("" + current.group);
    	 serializer.endTag("", "capa");
    	 serializer.startTag("", "cells");
    	 serializer.text("" + current.category);
    	 serializer.endTag("", "cells");
    	 serializer.startTag("", "discrate");
    	 serializer.text("" + current.dischargeRate);
    	 serializer.endTag("", "discrate");
    	 serializer.startTag("", "loadrate");
    	 serializer.text("" + current.chargeRate);
    	 serializer.endTag("", "loadrate");
       	 serializer.startTag("", "startcycles");
    	 serializer.text("" + current.startCycles);
    	 serializer.endTag("", "startcycles");
       	 serializer.startTag("", "cost");
    	 // Doubles are written with Double.toString, which Double.parseDouble in loadData reads
    	 // back.
    	 serializer.text(new Double(current.cost).toString());
    	 serializer.endTag("", "cost");
    	 serializer.endTag("", AKKU);
    	 // akku
      }
      serializer.endTag("", AKKUS);
      
      // Models are written with number as the id tag, the value that loadData requires to be
      // positive.
      serializer.startTag("", MODELS);
      serializer.attribute("", "number", String.valueOf(models.size()));
      for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext();)
      {
        ModelEntity current =  iterator.next();
    	 serializer.startTag("", MODEL);
    	 serializer.startTag("", "id");
    	 serializer.text(new Integer(current.number).toString());
    	 serializer.endTag("", "id");
    	 serializer.startTag("", "name");
    	 serializer.text(current.model);
    	 serializer.endTag("", "name");
    	 serializer.startTag("", "type");
    	 serializer.text(current.type);
    	 serializer.endTag("", "type");
    	 serializer.startTag("", "placetype");
    	 serializer.text(current.placeType.toString());
    	 serializer.endTag("", "placetype");
    	 serializer.startTag("", "active");
    	 serializer.text(current.active.toString());
    	 serializer.endTag("", "active");
    	 serializer.startTag("", "use2akkus");
    	 serializer.text(current.twoBatteries.toString());
    	 serializer.endTag("", "use2akkus");
    	 serializer.startTag("", "noakku");
    	 serializer.text(current.noBattery.toString());
    	 serializer.endTag("", "noakku");
     	 serializer.startTag("", "buy");
    	 serializer.text(new Long(current.buyDate.getTime()).toString());
    	 serializer.endTag("", "buy");
    	 serializer.startTag("", "kill");
    	 serializer.text(new Long(current.killDate.getTime()).toString());
    	 serializer.endTag("", "kill");
    	 serializer.startTag("", "startcycles"); 
    	 serializer.text("" + current.startCycles);
    	 serializer.endTag("", "startcycles");
         serializer.startTag("", "setup");
    	 serializer.text("" + current.setup);
    	 serializer.endTag("", "setup");
    	 serializer.startTag("", "cost"); // "cost"
    	 serializer.text(new Double(current.cost).toString());	
    	 serializer.endTag("", "cost");
    	 serializer.startTag("", "placetype");
    	 serializer.text(current.placeType.toString());
    	 serializer.endTag("", "placetype");
    	 serializer.startTag("", "postedpic");
    	 serializer.text(current.picturePosted.toString());
    	 serializer.endTag("", "postedpic");
    	 serializer.startTag("", "cells");
    	 serializer.text("" + current.cells);
    	 serializer.endTag("", "cells");
    	 serializer.startTag("", "kv");
    	 serializer.text("" + current.kv);
    	 serializer.endTag("", "kv");
    	 serializer.startTag("", "cellvolt");
    	 serializer.text(new Double(current.cellVoltage).toString());
    	 serializer.endTag("", "cellvolt");
      	 serializer.startTag("", "maingear");
     	 serializer.text(new Double(current.mainGear).toString());
     	 serializer.endTag("", "maingear");
       	 serializer.startTag("", "pinion");
      	 serializer.text("" + current.pinion);
      	 serializer.endTag("", "pinion");
       	 serializer.startTag("", "minrpm");
      	 serializer.text("" + current.minRpm);
      	 serializer.endTag("", "minrpm");
       	 serializer.startTag("", "maxrpm");
      	 serializer.text("" + current.maxRpm);
      	 serializer.endTag("", "maxrpm");
      	 serializer.endTag("", MODEL);
       // model
      }
      serializer.endTag("", MODELS);

      // placeId is neither written here nor read by loadData, so action-to-place links exist only
      // in memory and are rebuilt by assignPlaces.
      serializer.startTag("", "actions");
      serializer.attribute("", "number", String.valueOf(actions.size()));
      for (Iterator<LogEntry> iterator = actions.iterator(); iterator.hasNext();)
      {
    	LogEntry current =  iterator.next();
     	  serializer.startTag("", ACTION);
     	  serializer.startTag("", "akkuid");
     	  serializer.text(new Integer(current.id).toString());
    	  serializer.endTag("", "akkuid");
    	  serializer.startTag("", "akkuid2");
     	  serializer.text(new Integer(current.linkedId).toString());
     	  serializer.endTag("", "akkuid2");
    	  serializer.startTag("", "modelid");
     	  serializer.text(new Integer(current.modelId).toString());
     	  serializer.endTag("", "modelid");
     	  serializer.startTag("", "actiontype");
    	  // The written text must stay readable by ActionType.valueOf in loadData, or that action
    	  // loses its kind on the next load.
    	  serializer.text(current.kind.toString());
     	  serializer.endTag("", "actiontype");
     	  serializer.startTag("", "remark");
     	  serializer.text(current.note);
     	  serializer.endTag("", "remark");
     	  serializer.startTag("", "capa");
     	  serializer.text(((Integer) current.capacity).toString());
     	  serializer.endTag("", "capa");
     	  serializer.startTag("", "date");
     	  serializer.text(new Long(current.date.getTime()).toString());
     	  serializer.endTag("", "date");
      	  serializer.startTag("", "loadrate");
     	  serializer.text(new Integer(current.chargeRate).toString());
     	  serializer.endTag("", "loadrate");
       	  serializer.startTag("", "ri");
      	  serializer.text(new Integer(current.ri).toString());
      	  serializer.endTag("", "ri");
      	  serializer.startTag("", "time");
      	  serializer.text(new Long(current.flightTime).toString());
      	  serializer.endTag("", "time");
       	  serializer.startTag("", "gpsx");
       	  serializer.text(new Double(current.longitude).toString());
       	  serializer.endTag("", "gpsx");
       	  serializer.startTag("", "gpsy");
       	  serializer.text(new Double(current.latitude).toString());
       	  serializer.endTag("", "gpsy");
       	  serializer.startTag("", "gpsac");
       	  serializer.text(new Double(current.accuracy).toString());
       	  serializer.endTag("", "gpsac");  
       	  serializer.startTag("", "cost");
     	  serializer.text(new Double(current.cost).toString());
     	  serializer.endTag("", "cost");
       	  serializer.startTag("", "number");
     	  serializer.text(new Integer(current.number).toString());
     	  serializer.endTag("", "number");
     	  serializer.endTag("", ACTION);
     	  // action
      }
      serializer.endTag("", "actions");

      serializer.startTag("", "places");
      // The count includes places skipped by the filter below, so it can exceed the number of
      // place elements actually written.
      serializer.attribute("", "number", String.valueOf(places.size()));
      for (Iterator<MapPoint2> iterator = places.iterator(); iterator.hasNext();)
      {
    	MapPoint2 current =  iterator.next();
    	// Places without a positive id or with rating 0 are not written.
    	if (current.sortOrder > 0 && current.rating != 0)
    	{
      	  serializer.startTag("", PLACE);
      	  serializer.startTag("", "id");
      	  serializer.text(new Integer(current.sortOrder).toString());
      	  serializer.endTag("", "id");
      	  serializer.startTag("", "placetype");
      	  serializer.text(current.type.toString()); 
      	  serializer.endTag("", "placetype"); 
      	  serializer.startTag("", "remark");
      	  serializer.text(current.label);
      	  serializer.endTag("", "remark");
      	  serializer.startTag("", "rating");
      	  serializer.text(new Integer(current.rating).toString());
      	  serializer.endTag("", "rating");
       	  serializer.startTag("", "gpsx");
       	  serializer.text(new Double(current.longitude).toString());
       	  serializer.endTag("", "gpsx");
       	  serializer.startTag("", "gpsy");
       	  serializer.text(new Double(current.latitude).toString());
       	  serializer.endTag("", "gpsy");
       	  serializer.startTag("", "gpsac");
       	  serializer.text(new Double(current.accuracy).toString());
       	  serializer.endTag("", "gpsac");
     	  serializer.endTag("", PLACE);
     	  // place
      	}
      }
      serializer.endTag("", "places");
      
      serializer.endTag("", "data");
   	  serializer.endDocument();
   	  // Only the external path uses the FileWriter, so the save-ok toast appears only for external
   	  // saves.
   	  if (fwriter != null)
   	  {
        fwriter.close();
  	    Toast.makeText(myView, ValleVexActivity.instance.resString(R.string.saveok), Toast.LENGTH_SHORT).show();
      }
   	  // Closes the private-file stream. Nothing is shown for a successful private save.
   	  if (outstream != null)
        outstream.close(); 
	} catch ( Exception ie ) 
	{
	  // A failure anywhere in the write lands here. For the external target, the previous file has
	  // already been renamed to the backup by then.
	  Toast.makeText(myView, "Error: " + ie.getMessage(), Toast.LENGTH_SHORT).show();
   	} 
    // Re-sorts and re-derives the counters and refreshes the screens, even when the write failed.
    updateStatistics();
  }

	// Zuordnung
  public final void assignPlaces()
  {
    // Guards against a store whose places list was set to null from outside. initLists otherwise
    // always supplies one.
    if (places == null)
      places = new ArrayList<MapPoint2>();

    // Links each Flight action that has no place yet to a place of its model's type, creating a
    // place when none is near. Actions already linked are skipped, so repeated calls do not count
    // the same flight twice.
    for (Iterator<LogEntry> iterator = actions.iterator(); iterator.hasNext();)
    {
      LogEntry current =  iterator.next();
      // neue Zuordnung
      if (current.placeId <= 0 && current.kind == ActionType.Flight)
      {
        // The model's placeType decides which places are candidates, so an unknown model means no
        // place type and the action is left unlinked.
        ModelEntity persistent = findModel(current.modelId);

        // Skipped when the model is unknown, when both coordinates are within 0.1 of zero, or when
        // the accuracy (gpsac) is 200 or more.
        if (persistent != null && !(Math.abs(current.longitude) < 0.1 && Math.abs(current.latitude) < 0.1) && current.accuracy < 200)
        {
        int maxId = 0;
     	for (Iterator<MapPoint2> iteratt = places.iterator(); iteratt.hasNext(); )
     	{
     	  MapPoint2 curatt =  iteratt.next();
          // maxId tracks the highest sortOrder seen. The loop only runs to the end when nothing
          // matches, and only then is a place created, so the new id is the maximum plus one. Ids
          // 1, 4 and 2 give 5.
          if (curatt.sortOrder > maxId)
            maxId = curatt.sortOrder;
     	  // The first place of the right type that isNear accepts wins, even if a later one would
     	  // be closer.
     	  if (curatt.type == persistent.placeType)
     	    if (curatt.isNear(current.longitude, current.latitude))
     	    {
     	      // placeId now holds the place's sortOrder, which also ends the search through the
     	      // break below.
     	      current.placeId = curatt.sortOrder;
     	      // flights counts how many actions were assigned to this place.
     	      curatt.flights++;
     	      break;
     	    }
     	}
     	// placeId is still 0 only when the loop found no matching place, and that is when a new
     	// place is created at the action's own coordinates. Later flights near that spot then join
     	// it, because isNear is checked against this new place's position.
     	if (current.placeId == 0)
 		{
 	      MapPoint2 eintrag = newPlace();
 	      eintrag.type = persistent.placeType;
 	      eintrag.sortOrder = maxId+1;
 	      eintrag.longitude = current.longitude;
 	      eintrag.latitude = current.latitude;
 	      eintrag.accuracy = current.accuracy;
 	      places.add(eintrag);
 	      current.placeId = eintrag.sortOrder;
 	      eintrag.flights = 1;
 	      // New places start with rating 0, and saveData writes only places with a nonzero rating,
 	      // so these are skipped on save while rating stays 0.
 	      eintrag.rating = 0;
 		}
        }
      }
    }
  }


  /**
   * Returns the first akku whose sequence matches, or null when none does, so callers must check
   * the result.
   */
  public final Flight findAkku(int akkuId)
  {
	 Flight res = null;
	 for (Iterator<Flight> iterator = akkus.iterator(); iterator.hasNext();)
     {
       Flight current =  iterator.next();
       if (current.sequence == akkuId)
    	return current;
     }
     return res;
  }

  /**
   * Same search for models by number. A null result is what assignPlaces uses to skip actions of
   * unknown models.
   */
  public final ModelEntity findModel(int modelId)
  {
	 ModelEntity res = null;
	 for (Iterator<ModelEntity> iterator = models.iterator(); iterator.hasNext();)
     {
       ModelEntity current =  iterator.next();
       if (current.number == modelId)
    	return current;
     }
     return res;
  }

  /**
   * Assigns new empty ArrayLists rather than clearing the old ones. Any caller still holding a
   * previous list keeps its old contents, unaffected by later loads.
   */
  public final void initLists()
  {
	 akkus = new ArrayList<Flight>();
     models = new ArrayList<ModelEntity>();
     actions = new ArrayList<LogEntry>();
     places = new ArrayList<MapPoint2>();
  }
  
}
