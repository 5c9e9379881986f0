package com.pelmelix.signalhistory.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.resources.R;
import com.pelmelix.signalhistory.fragments.MapFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import data.CustomAreaStore;
import events.PermissionRequestEvent;
import permissions.LocationPermissionEvent;

/**
 * Hosts the signal history's screens by the extra "whichFragment": the signal map (the default), under a toolbar
 * whose tutorial icon starts drawing a custom area, or "Custom Area Item", the list of saved custom areas.
 * It turns the map's permission requests into Android's and posts the answer as a {@link LocationPermissionEvent}.
 */
public class FragmentHolderActivity extends AppCompatActivity {
    public static final String WHICH_FRAGMENT = "whichFragment";
    public static final String SIGNAL_MAP = "Signal Map";
    public static final String CUSTOM_AREA_ITEM = "Custom Area Item";
    private static final int LOCATION_REQUEST = 7001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        M2SDK.INSTANCE.initialize(this);
        setContentView(R.layout.signal_history_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        View tutorialIcon = findViewById(R.id.tutorial_icon);
        // The custom area list returns early, so no map fragment is added and the tutorial icon
        // stays hidden.
        if (CUSTOM_AREA_ITEM.equals(getIntent().getStringExtra(WHICH_FRAGMENT))) {
            setTitle(R.string.custom_areas);
            tutorialIcon.setVisibility(View.GONE);
            List<String> names = new ArrayList<>();
            for (CustomAreaStore.Area area : CustomAreaStore.getInstance(this).getAreas()) {
                names.add(area.name);
            }
            ListView list = findViewById(R.id.area_list);
            list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
            list.setEmptyView(findViewById(R.id.area_empty));
            list.setVisibility(View.VISIBLE);
            return;
        }
        setTitle(R.string.signal_map);
        // After recreation the fragment manager restores the map under its tag, and adding it
        // again would stack a second map.
        if (savedInstanceState == null) {
            MapFragment map = new MapFragment();
            Bundle args = getIntent().getExtras();
            // The map receives all the intent's extras, or an empty bundle when there are none.
            map.setArguments(args != null ? args : new Bundle());
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_holder, map, SIGNAL_MAP).commit();
        }
        tutorialIcon.setOnClickListener(v -> {
            // The map is looked up at click time, because after recreation it is a different
            // instance.
            MapFragment map = (MapFragment) getSupportFragmentManager().findFragmentByTag(SIGNAL_MAP);
            if (map != null) {
                map.startCustomAreaMode();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while started, so events posted while the activity is stopped are not
        // received here.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPermissionRequest(PermissionRequestEvent event) {
        String[] permissions;
        // ACCESS_BACKGROUND_LOCATION exists only above P; on P and below a background request asks
        // for fine and coarse location instead.
        if ("PERMISSION_ACCESS_LOCATION_BACKGROUND".equals(event.permission) && Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            permissions = new String[]{Manifest.permission.ACCESS_BACKGROUND_LOCATION};
        } else {
            permissions = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        ActivityCompat.requestPermissions(this, permissions, LOCATION_REQUEST);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != LOCATION_REQUEST) {
            return;
        }
        int state = LocationPermissionEvent.DENIED;
        // Reads the current grants rather than grantResults, so an earlier grant also counts and a
        // cancelled request still posts a state.
        if (granted(Manifest.permission.ACCESS_FINE_LOCATION) || granted(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            // On P and below, a foreground grant also covers background use, so it is reported as
            // BACKGROUND.
            state = Build.VERSION.SDK_INT <= Build.VERSION_CODES.P || granted(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    ? LocationPermissionEvent.BACKGROUND : LocationPermissionEvent.FOREGROUND;
        }
        EventBus.getDefault().post(new LocationPermissionEvent(state));
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
