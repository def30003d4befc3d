/*
 * Shows a map dialog for choosing one geographic point for a CoordinatePickerPreference.
 * newInstance packs the preference key, an optional marker icon and the starting latitude and
 * longitude into the arguments, and onCreate reads them back. onCreateDialogView then builds a map
 * centred on that point, with a marker on the same spot. Single taps move the marker. When the
 * dialog closes with a positive result, the marker's current position is written to the preference
 * and then passed to its change listener.
 */
package com.ixrovel.dev.android.moon.preference;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.preference.PreferenceDialogFragmentCompat;
import android.util.Log;
import android.view.View;

import org.osmdroid.api.IMapController;
import org.osmdroid.events.MapEventsReceiver;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.MapEventsOverlay;
import org.osmdroid.views.overlay.Marker;

public class CoordinatePickerDialog extends PreferenceDialogFragmentCompat
{
    protected MapView mapView;
    /**
     * Holds the user's current choice. Taps move it, while latitude and longitude keep the
     * starting point from the arguments.
     */
    protected Marker marker;

    /**
     * Zero means no custom icon, so the marker keeps its default one.
     */
    protected int drawableId;

    protected double latitude;
    protected double longitude;

    public static CoordinatePickerDialog newInstance(String key, int drawableId, double latitude, double longitude)
    {
        final CoordinatePickerDialog fragment = new CoordinatePickerDialog();
        final Bundle b = new Bundle(4);
        // PreferenceDialogFragmentCompat reads the "key" argument to find its preference, and
        // getPickerPreference relies on that lookup.
        b.putString("key", key);
        b.putInt("drawable-id", drawableId);
        b.putDouble("longitude", longitude);
        b.putDouble("latitude", latitude);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.latitude = getArguments().getDouble("latitude");
        this.longitude = getArguments().getDouble("longitude");
        this.drawableId = getArguments().getInt("drawable-id");
    }

    @Override
    protected View onCreateDialogView(Context context)
    {
        this.mapView = new MapView(context);
        this.mapView.setTileSource(TileSourceFactory.MAPNIK);
        this.mapView.setBuiltInZoomControls(true);
        this.mapView.setMultiTouchControls(true);

        IMapController controller = this.mapView.getController();
        controller.setZoom(12);
        controller.setCenter(new GeoPoint(this.latitude, this.longitude));

        setupOverlays();

        return mapView;
    }

    private void setupOverlays()
    {
        marker = new Marker(mapView);
        marker.setPosition(new GeoPoint(this.latitude, this.longitude));
        // The anchor (0.5, 1) pins the bottom centre of the icon to the point.
        marker.setAnchor(0.5f, 1f);
        if (drawableId != 0)
        {
            marker.setIcon(ContextCompat.getDrawable(getContext(), drawableId));
        }

        this.mapView.getOverlays().add(marker);

        // Moves the marker to the tapped location
        MapEventsOverlay touch = new MapEventsOverlay(new MapEventsReceiver()
        {
            @Override
            public boolean singleTapConfirmedHelper(GeoPoint geoPoint)
            {
                // Returning true consumes the tap; invalidate makes the map redraw with the marker
                // in its new place.
                marker.setPosition(geoPoint);
                mapView.invalidate();
                return true;
            }

            @Override
            public boolean longPressHelper(GeoPoint geoPoint)
            {
                Log.d("THis", "Clicked at " + geoPoint.toString());
                return false;
            }
        })
        {
            @Override
            public void draw(Canvas canvas, MapView view, boolean shadow)
            {
                super.draw(canvas, view, shadow);
            }
        };

        this.mapView.getOverlays().add(touch);
    }

    protected CoordinatePickerPreference getPickerPreference()
    {
        // Throws ClassCastException if the dialog belongs to any other kind of preference.
        return (CoordinatePickerPreference) getPreference();
    }

    @Override
    public void onDialogClosed(boolean positiveResult)
    {
        // A cancelled dialog leaves the preference unchanged.
        if (positiveResult)
        {
            CoordinatePickerPreference preference = getPickerPreference();
            // The point is stored first and then handed to the change listener.
            preference.setCoordinates(marker.getPosition());

            GeoPoint point = marker.getPosition();

            getPreference().callChangeListener(point);
        }
    }
}
