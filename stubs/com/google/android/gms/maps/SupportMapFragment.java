// Stand-in for Google Maps, which the Google Play services app serves; these machines lack it.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain grey view in place of map tiles. A tap on it counts as a tap on the map at the camera's
 * target.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap mGoogleMap = new GoogleMap();
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.setBackgroundColor(Color.LTGRAY);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mGoogleMap.tap();
            }
        });
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            callback.onMapReady(mGoogleMap);
        }
        mPendingCallbacks.clear();
    }

    /**
     * Delivers the map at once when the view exists, otherwise when it has been created.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (getView() != null) {
            callback.onMapReady(mGoogleMap);
        } else {
            mPendingCallbacks.add(callback);
        }
    }
}
