/*
 * Opens a route to one destination in an outside navigation app through that app's deep-link
 * scheme. Coordinates are fixed at construction. Each run method builds its own URI, then start
 * sends it to that app's package alone and falls back to the app's store listing when no activity
 * there handles it. Only runOlleh passes the start point.
 */
package com.zenrorix.usavolt_driver.common;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Starts an outside navigation app (T map, olleh navi or KimGiSa) with a route to the destination,
 * or opens the app's store page when it is not installed. Coordinates are WGS84 degrees.
 */
public class Navigation {
    private static final String TMAP_PACKAGE = "com.skt.tmap.ku";
    private static final String OLLEH_PACKAGE = "kt.navi";
    private static final String KIMGISA_PACKAGE = "com.locnall.KimGiSa";

    private Context mContext;
    private double mStartLat;
    private double mStartLon;
    private double mEndLat;
    private double mEndLon;

    public Navigation(Context context, double startLat, double startLon, double endLat, double endLon) {
        mContext = context;
        mStartLat = startLat;
        mStartLon = startLon;
        mEndLat = endLat;
        mEndLon = endLon;
    }

    public void runTmap(String endAddr) {
        // These links take longitude as x and latitude as y, the reverse of the fields' lat/lon
        // order, and runKimGiSa does the same.
        Uri uri = Uri.parse("tmap://route").buildUpon()
                .appendQueryParameter("goalname", endAddr)
                .appendQueryParameter("goalx", String.valueOf(mEndLon))
                .appendQueryParameter("goaly", String.valueOf(mEndLat))
                .build();
        start(uri, TMAP_PACKAGE);
    }

    public void runOlleh() {
        Uri uri = Uri.parse("ollehnavi://ollehnavi.kt.com/navigation.req").buildUpon()
                .appendQueryParameter("method", "routeguide")
                .appendQueryParameter("start", "(" + mStartLon + "," + mStartLat + ")")
                .appendQueryParameter("end", "(" + mEndLon + "," + mEndLat + ")")
                .build();
        start(uri, OLLEH_PACKAGE);
    }

    public void runKimGiSa(String endAddr) {
        Uri uri = Uri.parse("kimgisa://navigation").buildUpon()
                .appendQueryParameter("name", endAddr)
                .appendQueryParameter("coord_type", "wgs84")
                .appendQueryParameter("pos_x", String.valueOf(mEndLon))
                .appendQueryParameter("pos_y", String.valueOf(mEndLat))
                .build();
        start(uri, KIMGISA_PACKAGE);
    }

    private void start(Uri uri, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Pinning the package keeps other apps with the same scheme from taking the link, and
        // makes a missing app show up as ActivityNotFoundException.
        intent.setPackage(packageName);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // This intent names no package, so whichever app handles market: links opens the
            // listing.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        }
    }
}
