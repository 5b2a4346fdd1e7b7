/*
 * Writes one stored route as a KML document and copies the media attached to its event points into
 * folders beside it. Export stores the target directory, reads the route description and writes
 * the header. It then walks the route cursor twice: first to add a placemark with an HTML popup
 * for each event-tagged row, then to add every row to one styled path line. The popup is built
 * from eventValueCheck, which looks up media for the row and copies files through savePathCreate,
 * and from per-row formatters that read the speed and distance units from the shared preferences.
 * savePathCreate depends on the directory Export sets, so these helpers are only meant to run
 * during an Export call.
 */
package com.obdalix.OveRoad.Free.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.obdalix.OveRoad.Free.GetItemResult;
import com.obdalix.OveRoad.Free.OveRoadApplication;
import com.obdalix.OveRoad.Free.OveRoadConstant;
import com.obdalix.OveRoad.Free.R;
import com.obdalix.OveRoad.Free.db.DatabaseAdapter;
import com.obdalix.OveRoad.Free.db.ResultItemSet;
import com.obdalix.OveRoad.Free.util.Utils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ExportDataKml {
    /**
     * Event kinds passed to eventValueCheck to choose which media table to build. They only need
     * to be distinct within its switch.
     */
    private static final int EVENT_NOTE = 0;
    private static final int EVENT_PICTURE = 1;
    private static final int EVENT_VIDEO = 2;
    private static final int EVENT_VOICE = 3;

    private Context mContext;
    private DatabaseAdapter mDatabase;
    private GetItemResult mGetItem;
    /**
     * Replaced by a fresh lookup on every eventValueCheck call, so it only reflects the route id
     * of the most recent call.
     */
    private ResultItemSet mResultItem;
    /**
     * Set at the start of Export and read by savePathCreate, so media folders are created beside
     * the KML file. It is null until Export runs.
     */
    private File mKmlDirectoryPath;
    /**
     * Default shared preferences, read once per event row for the speed unit and again for the
     * distance unit.
     */
    private SharedPreferences mPreferences;

    /**
     * The application context must be the app's OveRoadApplication, or the cast throws
     * ClassCastException.
     */
    public ExportDataKml(Context context) {
        mContext = context;
        mDatabase = ((OveRoadApplication) mContext.getApplicationContext()).getDatabase();
        mGetItem = new GetItemResult(mDatabase);
        mResultItem = new ResultItemSet();
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Exports KML file.
     * 
     * @param fileName Name of the KML file; the part before the first '_' is used as title.
     * @param filePath Files saving path.
     * @param kmlId Kml file unique Id.
     */
    public void Export(String fileName, File filePath, long kmlId) {
        // Must be stored before any eventValueCheck call, because the media copies resolve their
        // folders from it.
        mKmlDirectoryPath = filePath;
        File kmlFile = new File(filePath, fileName);
        // Example: "Morning_walk.kml" gives titleName[0] "Morning". A name with no underscore
        // keeps the whole name as the title.
        String[] titleName = fileName.split("_");
        // Stays empty when selectKml returns null or no row, and the description box is then
        // written empty.
        String description = "";
        Cursor cur = mDatabase.selectKml(kmlId);
        if (cur != null) {
            if (cur.moveToFirst())
                description = cur.getString(cur.getColumnIndex("KmlDescription"));
            // Closed right after reading, whether or not a row was found.
            cur.close();
        }

        BufferedWriter bufferedWriter = null;
        Cursor routeCursor = null;
        // The FileWriter is opened with append false, so an earlier file of the same name is
        // replaced rather than extended.
        try {
            // Create the stream
            bufferedWriter = new BufferedWriter(new FileWriter(kmlFile, false));

            // Header information
            bufferedWriter.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            bufferedWriter.newLine();
            bufferedWriter.write("<kml xmlns=\"http://www.opengis.net/kml/2.2\">");
            bufferedWriter.newLine();
            bufferedWriter.write("<Document>");
            bufferedWriter.newLine();

            // These hold the values of the current row. The placemark loop fills them, and the
            // path loop reuses lat, lon and alt.
            double lon, lat, alt;
            String tagType;
            long routeId = 0;
            float tspeed = 0, tcalorie = 0, tdistance = 0;
            String tactivity = "";
            long tSaveDate = 0;
            // The same cursor is walked twice, first for the event placemarks and then, rewound,
            // for the path line, so it must stay open until the second pass ends.
            routeCursor = mDatabase.selectRoute(kmlId);
            // A null cursor skips both passes, leaving a document whose only placemark is the path
            // line with no coordinates.
            if (routeCursor != null) {
                if (routeCursor.moveToFirst()) {
                    do {
                        routeId = routeCursor.getLong(routeCursor.getColumnIndex("RouteId"));
                        lat = routeCursor.getDouble(routeCursor.getColumnIndex("RouteLatitude"));
                        lon = routeCursor.getDouble(routeCursor.getColumnIndex("RouteLongitude"));
                        alt = routeCursor.getDouble(routeCursor.getColumnIndex("RouteAltitude"));
                        tspeed = routeCursor.getFloat(routeCursor.getColumnIndex("RouteSpeed"));
                        tcalorie = routeCursor.getFloat(routeCursor.getColumnIndex("CalorieValue"));
                        tactivity = routeCursor.getString(routeCursor.getColumnIndex("ActivityStatus"));
                        tdistance = routeCursor.getFloat(routeCursor.getColumnIndex("RouteTotalDistance"));
                        tSaveDate = routeCursor.getLong(routeCursor.getColumnIndex("SaveTheDate"));
                        tagType = routeCursor.getString(routeCursor.getColumnIndex("RouteEventDataTag"));
                        // Only rows tagged as events get a placemark with an HTML popup. Every
                        // row, tagged or not, still goes into the path line below.
                        if (tagType.equals(OveRoadConstant.EVENT_TRUE)) {
                            // Placemark
                            bufferedWriter.write("<Placemark>");
                            // The description that follows wraps HTML in a CDATA section so the
                            // markup is not read as KML. Each eventValueCheck call adds a table
                            // only when that kind of media exists for routeId, and adds an empty
                            // string otherwise.
                            bufferedWriter.newLine();
                            // Description tag info
                            bufferedWriter
                                    .write("<description><![CDATA[" + mContext.getString(R.string.export_kml_title)
                                            + "<br><textarea rows='1' cols='39'>" + titleName[0]
                                            + "</textarea><p>" + mContext.getString(R.string.export_kml_description)
                                            + "<br><textarea rows='3' cols='39'>" + description + "</textarea><p>"
                                            + eventValueCheck(EVENT_NOTE, routeId)
                                            + eventValueCheck(EVENT_PICTURE, routeId)
                                            + eventValueCheck(EVENT_VIDEO, routeId)
                                            + eventValueCheck(EVENT_VOICE, routeId) + "<p>"

                                            + "<table border='1' cellspacing='0' width='300' bordercolor='#8EC1DA'>"
                                            + "<th colspan='2' bgcolor='#8EC1DA'>"
                                            + mContext.getString(R.string.export_kml_route_information) + "</th>"

                                            + "<tr align='center'><td>"
                                            + mContext.getString(R.string.export_kml_route_info_latitude)
                                            + "</td><td>" + lat + "</td></tr>"

                                            + "<tr align='center'><td>"
                                            + mContext.getString(R.string.export_kml_route_info_longitude)
                                            + "</td><td>" + lon + "</td></tr>"

                                            + "<tr align='center'><td>"
                                            + mContext.getString(R.string.export_kml_route_info_altitude)
                                            + "</td><td>" + alt + "</td></tr>" + speedValueCheck(tspeed)
                                            + calorieValueCheck(tcalorie) + activityValueCheck(tactivity)
                                            + distanceValueCheck(tdistance) + savedateValueCheck(tSaveDate)

                                            + "</table>]]></description>");
                            bufferedWriter.newLine();

                            // Geo point info
                            bufferedWriter.write("<Point><coordinates>" + lon + "," + lat + "," + alt
                                    + "</coordinates></Point>");
                            // The point above lists longitude before latitude, because KML
                            // coordinates are ordered lon,lat,alt. Swapping them would move the
                            // pin.
                            bufferedWriter.newLine();
                            // Placemark
                            bufferedWriter.write("</Placemark>");
                            bufferedWriter.newLine();
                        }
                    } while (routeCursor.moveToNext());
                }
            }

            // Placemark
            bufferedWriter.write("<Placemark>");
            // A second placemark holds the whole route as one styled LineString. It is written
            // even when no row is tagged as an event.
            bufferedWriter.newLine();
            // Style
            bufferedWriter.write("<Style>");
            bufferedWriter.newLine();
            // LineStyle
            bufferedWriter.write("<LineStyle>");
            bufferedWriter.newLine();
            // color
            bufferedWriter.write("<color>80ff0000</color>"); // Blue
            // The color value follows KML's aabbggrr order, with alpha first.
            bufferedWriter.newLine();
            // width
            bufferedWriter.write("<width>5</width>");
            bufferedWriter.newLine();
            // LineStyle
            bufferedWriter.write("</LineStyle>");
            bufferedWriter.newLine();
            // Style
            bufferedWriter.write("</Style>");
            bufferedWriter.newLine();
            // LineString
            bufferedWriter.write("<LineString>");
            bufferedWriter.newLine();
            // coordinates
            bufferedWriter.write("<coordinates>");
            // Second pass: moveToFirst rewinds the cursor the placemark loop left at its end. Each
            // row adds one lon,lat,alt line.
            if (routeCursor != null) {
                if (routeCursor.moveToFirst()) {
                    do {
                        lon =routeCursor.getDouble(routeCursor.getColumnIndex("RouteLongitude"));
                        lat = routeCursor.getDouble(routeCursor.getColumnIndex("RouteLatitude"));
                        alt = routeCursor.getDouble(routeCursor.getColumnIndex("RouteAltitude"));
                        bufferedWriter.write(lon + "," + lat + "," + alt);
                        bufferedWriter.newLine();
                    } while (routeCursor.moveToNext());
                }
                // Closed here once both passes are done. The finally block closes it again for the
                // failure path.
                routeCursor.close();
            }
            bufferedWriter.write("</coordinates>");
            bufferedWriter.newLine();
            // LineString
            bufferedWriter.write("</LineString>");
            bufferedWriter.newLine();
            // Placemark
            bufferedWriter.write("</Placemark>");
            bufferedWriter.newLine();
            // Document
            bufferedWriter.write("</Document>");
            bufferedWriter.newLine();
            // kml
            bufferedWriter.write("</kml>");

            bufferedWriter.flush();
            // Closing inside the try means a failure while flushing the last buffered bytes
            // reaches the catch, so the file is deleted rather than left half written.
            bufferedWriter.close();

            // Shown only after every write succeeded. On IOException the partial file is deleted
            // and a failure toast appears instead.
            Toast.makeText(mContext, R.string.toast_export_success, Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            // Logs the error, removes the incomplete file so no partial KML remains, then shows
            // the save-failure toast.
            Log.e(OveRoadConstant.TAG, "IOExpception : " + e.toString());
            kmlFile.delete();
            Toast.makeText(mContext, R.string.toast_record_save_fails, Toast.LENGTH_SHORT).show();
        } finally {
            // Closing again after the success path does nothing.
            if (routeCursor != null)
                routeCursor.close();
            // Covers the failure path, where the writer may still be open. A second failure here
            // is only logged.
            try {
                if (bufferedWriter != null)
                    bufferedWriter.close();
            } catch (IOException e) {
                Log.e(OveRoadConstant.TAG, "IOExpception : " + e.toString());
            }
        }

    }

    /**
     * Returns value which has wrote in the kml file by checking if Value is exists or Not. 
     * 
     * @param event Event kind value.
     * @param routeId ROUTE_ID of table which is included in DATABASE.
     * @return HTML fragment for the event, or an empty string if the event has no data.
     */
    private String eventValueCheck(int event, long routeId) {
        // Starts empty, so a kind with no data adds nothing to the description.
        String result = "";
        // Queries the item data for routeId on every call. Export calls this four times per event
        // row, so one placemark runs four lookups.
        mResultItem = mGetItem.itemValueCheck(routeId);
        Uri uriPath = null;
        // Only the first entry of each list is used, so extra notes or media for the same point
        // are not exported.
        switch (event) {
            case EVENT_NOTE:
                if (mResultItem.hasNoteMemo())
                    result = "<table border='1' cellspacing='0' width='300' bordercolor='#8EC1DA'>"
                            + "<th colspan='2' bgcolor='#8EC1DA'>" + mContext.getString(R.string.export_kml_note)
                            + "</th>" + "<tr align='center'><td colspan='2'>" + mResultItem.getNoteMemo().get(0)
                            + "</td></tr></table>";
                break;
            case EVENT_PICTURE:
                // The picture table is built only when a picture path exists. Its caption is taken
                // from index 0 of the picture memo list.
                if (mResultItem.hasPicturePath()) {
                    uriPath = Utils.convertStringPath(mResultItem.getPicturePath().get(0));
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    // The destination is Image/<last path segment> under the export directory,
                    // which matches the relative src written below.
                    File filePath = new File(savePathCreate("Image"), uriPath.getLastPathSegment());
                    try {
                        fis = new FileInputStream(uriPath.getPath());
                        fos = new FileOutputStream(filePath);
                        FileChannel fcin = fis.getChannel();
                        FileChannel fcout = fos.getChannel();

                        long size = fcin.size();
                        // transferTo copies the source channel's full size, starting at position
                        // 0, straight into the destination channel.
                        fcin.transferTo(0, size, fcout);

                        fcout.close();
                        fcin.close();
                        fos.close();
                        fis.close();
                    } catch (IOException e) {
                        // A failed copy is only logged. The HTML below is still built and
                        // returned.
                        Log.e(OveRoadConstant.TAG, "IOException : " + e.toString());
                    }
                    // The image src is relative to the KML file, so the Image folder must stay
                    // next to it for a viewer to show the picture, drawn at 100 by 100.
                    result = "<p>"
                            + "<table border='1' cellspacing='0' width='300' bordercolor='#8EC1DA'>"
                            + "<tr>"
                            + "<th colspan='2' bgcolor='#8EC1DA'>"
                            + mContext.getString(R.string.export_kml_picture)
                            + "</th>"
                            + "<tr align='center'><td colspan='2'><img src='./Image/"
                            + Utils.convertStringPath(mResultItem.getPicturePath().get(0)).getLastPathSegment()
                            + "' width='100' height='100'></td></tr>"
                            + "<tr align='center'><td colspan='2'>" + mResultItem.getPictureMemo().get(0) + "</td></tr>"
                            + "</table>";
                }
                break;
            case EVENT_VIDEO:
                // Video files are copied the same way as pictures, but the table shows only their
                // relative path as text rather than embedding them.
                if (mResultItem.hasVideoPath()) {
                    uriPath = Utils.convertStringPath(mResultItem.getVideoPath().get(0));
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    File filePath = new File(savePathCreate("Video"), uriPath.getLastPathSegment());
                    try {
                        fis = new FileInputStream(uriPath.getPath());
                        fos = new FileOutputStream(filePath);
                        FileChannel fcin = fis.getChannel();
                        FileChannel fcout = fos.getChannel();
                        long size = fcin.size();
                        fcin.transferTo(0, size, fcout);

                        fcout.close();
                        fcin.close();
                        fos.close();
                        fis.close();
                    } catch (IOException e) {
                        Log.e(OveRoadConstant.TAG, "IOException : " + e.toString());
                    }
                    result = "<p>"
                            + "<table border='1' cellspacing='0' width='300' bordercolor='#8EC1DA'>"
                            + "<tr>"
                            + "<th colspan='2' bgcolor='#8EC1DA'>"
                            + mContext.getString(R.string.export_kml_video)
                            + "</th>"
                            + "<tr align='center'><td colspan='2'>path : ./Video/"
                            + Utils.convertStringPath(mResultItem.getVideoPath().get(0)).getLastPathSegment()
                            + "</td></tr>"
                            + "<tr align='center'><td colspan='2'>" + mResultItem.getVideoMemo().get(0) + "</td></tr>"
                            + "</table>";
                }
                break;
            case EVENT_VOICE:
                if (mResultItem.hasVoicePath()) {
                    uriPath = Utils.convertStringPath(mResultItem.getVoicePath().get(0));
                    FileOutputStream fos = null;
                    FileInputStream fis = null;
                    // Voice files go to the Voice subfolder, and the path text below names the
                    // copied file's last path segment.
                    File filePath = new File(savePathCreate("Voice"), uriPath.getLastPathSegment());
                    try {
                        fis = new FileInputStream(uriPath.getPath());
                        fos = new FileOutputStream(filePath);
                        FileChannel fcin = fis.getChannel();
                        FileChannel fcout = fos.getChannel();
                        long size = fcin.size();
                        fcin.transferTo(0, size, fcout);

                        fcout.close();
                        fcin.close();
                        fos.close();
                        fis.close();
                    } catch (IOException e) {
                        Log.e(OveRoadConstant.TAG, "IOException : " + e.toString());
                    }
                    result = "<p>"
                            + "<table border='1' cellspacing='0' width='300' bordercolor='#8EC1DA'>"
                            + "<tr>"
                            + "<th colspan='2' bgcolor='#8EC1DA'>"
                            + mContext.getString(R.string.export_kml_voice)
                            + "</th>"
                            + "<tr align='center'><td colspan='2'>path : ./Voice/"
                            + Utils.convertStringPath(mResultItem.getVoicePath().get(0)).getLastPathSegment()
                            + "</td></tr>"
                            + "<tr align='center'><td colspan='2'>" + mResultItem.getVoiceMemo().get(0) + "</td></tr>"
                            + "</table>";
                }
                break;
        }
        // Holds at most one table, because each call handles a single event kind.
        return result;
    }

    /**
     * Returns the sub folder of the KML directory for the given type,
     * creating it if it does not exist yet.
     * 
     * @param Type Folder name.
     * @return File.
     */
    private File savePathCreate(String type) {
        // Builds the folder from the directory Export stored, for example <export dir>/Image/.
        // mkdirs also creates any missing parent folders.
        File path = new File(mKmlDirectoryPath + "/" + type + "/");
        if (!path.exists())
            path.mkdirs();
        return path;
    }

    // Calorie row
    private String calorieValueCheck(float calorie) {
        // 3 -> round off
        return "<tr align='center'><td>" + mContext.getString(R.string.export_kml_route_info_calorie) + "</td><td>"
                + decimalRound(calorie, 3) + " kcal</td></tr>";
    }

    /**
     * Treats the row speed as meters per second. For km/h it divides by 1000 and multiplies by
     * 3600 (a factor of 3.6), and mph applies 0.6213712 on top. Example: 2.5 gives 9.0 km/h, or
     * 9.0 × 0.6213712 = 5.5923408, rounded to 5.592 mph.
     */
    private String speedValueCheck(float speed) {
        float result = 0;
        // Read on every call, so a unit changed in settings applies to the next row written.
        String speedUnit = mPreferences.getString(mContext.getString(R.string.AttributeKeySpeedUnit),
                mContext.getString(R.string.DefaultValueSpeedUnit));
        // A unit string that matches no branch leaves result at 0 but still prints that unit.
        if (speedUnit.equals("m/s")) {
            result = speed;
        } else if (speedUnit.equals("km/h")) {
            result = (speed / 1000) * 3600;
        } else if (speedUnit.equals("mph")) {
            result = ((speed / 1000) * 3600) * 0.6213712F;
        }

        // 3 -> round off
        return "<tr align='center'><td>" + mContext.getString(R.string.export_kml_route_info_speed) + "</td><td>"
                + decimalRound(result, 3) + " " + speedUnit + "</td></tr>";
    }

    private String activityValueCheck(String activity) {
        // Display names come from the ActivitySetEntries resource, so the cell shows the localized
        // label rather than the stored value.
        CharSequence[] entries = mContext.getResources().getTextArray(R.array.ActivitySetEntries);
        String activityValue = "";
        // Maps the row's activity value to an index from 0 to 5, so the order of ActivitySetEntries
        // must match this list. An unknown value leaves the cell empty.
        if (activity.equals("Walk")) {
            activityValue = entries[0].toString();
        } else if (activity.equals("Hiking")) {
            activityValue = entries[1].toString();
        } else if (activity.equals("Running")) {
            activityValue = entries[2].toString();
        } else if (activity.equals("Climbing")) {
            activityValue = entries[3].toString();
        } else if (activity.equals("Bicycle")) {
            activityValue = entries[4].toString();
        } else if (activity.equals("Car")) {
            activityValue = entries[5].toString();
        }
        return "<tr align='center'><td>" + mContext.getString(R.string.export_kml_route_info_activity) + "</td><td>"
                + activityValue + "</td></tr>";
    }

    /**
     * Treats the row distance as meters. Example: 1500 gives 1.5 km, or 1.5 × 0.6213712 =
     * 0.9320568, rounded to 0.932 mile.
     */
    private String distanceValueCheck(float distance) {
        float result = 0;
        String distanceUnit = mPreferences.getString(mContext.getString(R.string.AttributeKeyDistanceUnit),
                mContext.getString(R.string.DefaultValueDistanceUnit));
        // As with speed, an unmatched unit leaves result at 0 while printing that unit.
        if (distanceUnit.equals("m")) {
            result = distance;
        } else if (distanceUnit.equals("km")) {
            result = distance / 1000;
        } else if (distanceUnit.equals("mile")) {
            result = (distance / 1000) * 0.6213712F;
        }

        // 3 -> round off
        return "<tr align='center'><td>" + mContext.getString(R.string.export_kml_route_info_distance) + "</td><td>"
                + decimalRound(result, 3) + " " + distanceUnit + "</td></tr>";
    }

    /**
     * The value is taken as milliseconds since the epoch, as new Date(long) expects.
     */
    private String savedateValueCheck(long date) {
        // Formats the row's save date with the default locale, so the day and AM/PM names follow
        // the device language.
        String result = (new SimpleDateFormat("yyyy-MM-dd EEE h:mm:ss a")).format(new Date(date));
        // A new SimpleDateFormat is built for each row, so no formatter instance is shared between
        // calls.
        return "<tr align='center'><td>" + mContext.getString(R.string.export_kml_route_info_save_the_date)
                + "</td><td>" + result + "</td></tr>";
    }
    
    /**
     * Decimal round.
     * 
     * @param value Value to round off.
     * @param place Round off places.
     * @return Rounded value.
     */
    private double decimalRound(double value, double place) {
        // Example: 5.5923408 with place 3 gives round(5592.3408) = 5592, then 5592 / 1000 = 5.592.
        return Math.round(value * Math.pow(10.0, place)) / Math.pow(10.0, place);
    }
}
