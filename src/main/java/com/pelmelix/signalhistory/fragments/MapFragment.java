/*
 * Runs a map screen that combines a map view, a bottom sheet of signal details, a layer panel with
 * toggles for signal pins and a crowd-sourced layer, and a mode for drawing and saving a custom
 * area polygon. Setup happens in order: onCreate reads the arguments, checks location permissions
 * and registers with EventBus, and onViewCreated builds the views and then creates the map 100 ms
 * later, so mapUtility stays null until that delayed runnable runs. Click handlers, EventBus
 * subscribers and the tutorial steps all read and write shared fields such as csiOn,
 * controlsVisible, the static isDrawMode and the permission flags. Socket probes and area saves
 * are posted to mapHandler, and their results come back through mainHandler. The destroy callbacks
 * clear pending mainHandler work, and onDestroy unregisters from EventBus and quits mapHandler.
 */
package com.pelmelix.signalhistory.fragments;

import common.PermissionChecker;
import common.ViewStyler;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.pelmelix.m2sdk.business.models.MNSI;
import com.pelmelix.m2sdk.business.models.SimSlot;
import com.pelmelix.m2sdk.external.DataAvailability;
import com.pelmelix.m2sdk.external.M2SDK;
import com.pelmelix.signalhistory.activity.FragmentHolderActivity;
import com.pelmelix.signalhistory.maps.utils.MapViewUtility;
import com.pelmelix.signalhistory.maps.utils.PolygonUtils;
import com.pelmelix.signalhistory.maps.views.FreeDrawView;
import com.pelmelix.signalhistory.maps.views.MapLayerPanel;
import com.pelmelix.signalhistory.maps.views.SignalBottomExpandView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import com.pelmelix.resources.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import events.BottomSheetStateEvent;
import events.CarrierChangedEvent;
import events.CarrierListNullEvent;
import events.CrowdSourceMapStateEvent;
import events.CrowdSourceZoomEvent;
import events.HideOverlaysEvent;
import events.LayerToggleEvent;
import events.LayerType;
import events.MarkerEvent;
import events.MyLocationEvent;
import events.PermissionRequestEvent;
import events.ResetEvent;
import events.ShowControlsEvent;
import events.StartCustomAreaEvent;

import listeners.BottomSheetListener;
import listeners.LayerPanelListener;

import helpers.EventLogger;
import helpers.EventName;
import helpers.HandlerThreads;

import data.AppSettings;
import data.CustomAreaStore;

import permissions.LocationPermissionEvent;

/**
 * Serves as the listener for the bottom sheet and layer panel and for map and polygon clicks;
 * initMapDelayed registers it with mapUtility for the map callbacks, and initViews passes it to
 * the bottom sheet and the layer panel.
 */
public class MapFragment extends Fragment implements BottomSheetListener, LayerPanelListener,
        GoogleMap.OnMapClickListener, GoogleMap.OnPolygonClickListener {
    /**
     * Static, so every instance shares one value. The draw touch listener reads it to decide
     * whether touches draw a stroke or fall through to the map. The draw icon toggles it,
     * finishing a stroke clears it, and the cancel button sets it so a new stroke can start.
     */
    public static boolean isDrawMode;
    /**
     * Static flag that is set true when custom area mode is entered and false when it is left.
     */
    static boolean isCustomAreaActive;
    ImageView drawIcon;
    FrameLayout touchOverlay;
    ToggleButton myLocationToggle;
    RelativeLayout loadingOverlay;
    /**
     * The polygon last drawn on the map, or null. clearPolygon removes it from the map, and
     * exitCustomAreaMode removes it and also nulls the field.
     */
    Polygon customPolygon;
    View crowdSourceView;
    View loadingView;
    View zoomHintView;
    LinearLayout controlsRow;
    MapViewUtility mapUtility;
    boolean showActionBar;
    boolean csiAllowed;
    TextView hintText;
    /**
     * Context wrapped in the theme from the arguments. The bottom sheet, layer panel, map utility
     * and background dialog are built from it, so they take the map theme rather than the activity
     * theme.
     */
    ContextThemeWrapper context;
    PermissionChecker permissionChecker;
    CustomAreaStore dataStore;
    MapView mapView;
    Dialog nameDialog;
    Dialog finishDialog;
    Dialog backgroundDialog;
    View rootView;
    AppSettings settings;
    /**
     * Whether the crowd-sourced layer is on. applyCsiToggle flips it and onCarrierListNull clears
     * it. It drives the icons, the zoom hint, carrier taps and whether the layer panel slides in.
     */
    public boolean csiOn = false;
    /**
     * Created from HandlerThreads in onCreate and quit in onDestroy. Work posted here hands its
     * results back to the views through mainHandler.
     */
    private Handler mapHandler;
    RelativeLayout mapContainer;
    SignalBottomExpandView bottomSheet;
    RelativeLayout layerPanel;
    /**
     * Replaces the real click handlers while location permission is missing: a tap on any of these
     * buttons posts a location PermissionRequestEvent and does nothing else.
     */
    public View.OnClickListener permissionClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            EventBus.getDefault().post(new PermissionRequestEvent("PERMISSION_ACCESS_LOCATION"));
        }
    };
    RelativeLayout carrierPanel;
    LinearLayout hintContainer;
    View clearButton;
    View drawButton;
    View cancelButton;
    MapLayerPanel signalView;
    /**
     * The next step for showTutorialStep. It is -1 before startTutorial, then runs from 0 to 2,
     * and ends at 3 once the last step is set up; no branch matches 3.
     */
    int tutorialStep = -1;
    /**
     * Raw list of the LatLng vertices of the last finished stroke. finishPolygon fills it and each
     * new touch-down clears it. The same list object is passed to showNameDialog and saved from
     * there.
     */
    ArrayList polygonPoints = new ArrayList();
    /**
     * Screen points of the stroke in progress. The draw touch listener collects them, and
     * finishPolygon trims them and projects them onto the map.
     */
    List<Point> touchPoints = new ArrayList<>();
    int topPadding = 0;
    boolean signalPinsOn = true;
    String selectedCarrier = null;
    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the fragment. Work on mapHandler uses it to return to the views, and both destroy
     * callbacks clear its queue.
     */
    private Handler mainHandler = new Handler();
    /**
     * Latest MNSI for the SIM slot chosen in settings, or null until one arrives. Its
     * getNetworkMnc and getNetworkMcc values feed mapUtility.setCarrierInfo.
     */
    MNSI simInfo = null;
    boolean savedAreaEnabled = false;
    /**
     * Last state received from CrowdSourceMapStateEvent. Starting at -1 means the first event with
     * any other state sets the view's visibility.
     */
    int crowdSourceState = -1;
    /**
     * False while hideOverlays or custom area mode has slid the controls away. When it is false,
     * map taps and showSheetOrHide bring the controls back first.
     */
    boolean controlsVisible = true;
    boolean hasLocationPermission = false;
    boolean hasBackgroundPermission = false;
    /**
     * While non-null, fetchRfNetworkData and onRfDataAvailable return early, so only one
     * observation runs. unobserveLiveData sets it back to null.
     */
    LiveData rfDataLive = null;
    /**
     * Final, so the same instance can be passed to removeObserver. It casts each emitted value to
     * MNSI and forwards it to updateSimSlotInfo.
     */
    final Observer rfDataObserver = mnsiInfo -> updateSimSlotInfo((MNSI) mnsiInfo);
    TextView carrierLabel;
    ImageButton locateButton;
    ImageView csiIcon;
    ImageButton closeButton;
    ToggleButton pinsToggle;
    ToggleButton csiToggle;
    RelativeLayout customAreaPanel;
    RelativeLayout topContainer;
    private EventLogger eventLogger;

    /**
     * Builds the intent that opens the custom area item screen in FragmentHolderActivity, chosen
     * by the whichFragment extra.
     */
    public static Intent createCustomAreaIntent(Context context) {
        Bundle args = new Bundle();
        args.putString("whichFragment", "Custom Area Item");
        Intent intent = new Intent(context, FragmentHolderActivity.class);
        intent.putExtras(args);
        // Resets the store singleton as a side effect, before the screen opens.
        CustomAreaStore.getInstance(context).reset();
        return intent;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, because getArguments() is dereferenced directly. A missing
        // theme_id, or one equal to -1, falls back to the map theme.
        int themeID = getArguments().getInt("theme_id", -1);
        if (themeID == -1) {
            themeID = R.style.map_theme;
        }
        showActionBar = getArguments().getBoolean("action_bar", true);
        csiAllowed = getArguments().getBoolean("isCsiLayerAllowed", true);

        // Views and dialogs built from this wrapper use themeID, while dialogs built from
        // getActivity() keep the activity theme.
        context = new ContextThemeWrapper(getContext(), themeID);
        // Installs a thread policy that permits every operation, so StrictMode flags nothing done
        // on the current thread from here on.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        permissionChecker = PermissionChecker.getInstance(getActivity());
        // Initialize Places
        Places.initialize(getActivity().getApplicationContext(), getContext().getString(R.string.google_maps_key));
        // Create a new PlacesClient instance
        Places.createClient(getContext());

        // Either fine or coarse location counts as location permission. The flag decides which
        // click handlers updateButtons installs.
        if (permissionChecker.isGranted("android.permission.ACCESS_FINE_LOCATION")
                || permissionChecker.isGranted("android.permission.ACCESS_COARSE_LOCATION")) {
            hasLocationPermission = true;
        }
        // Background location needs its own grant only above API 28. On API 28 and below the flag
        // is set true outright, so the background dialog is never offered there.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (permissionChecker.isGranted("android.permission.ACCESS_BACKGROUND_LOCATION")) {
                hasBackgroundPermission = true;
            }
        } else {
            hasBackgroundPermission = true;
        }
        // Used as the default for the tutorial preference in isTutorialPending, so it decides
        // whether the tutorial runs before that preference has ever been written.
        savedAreaEnabled = getArguments().getBoolean("saved area", true);
        settings = AppSettings.getInstance(getActivity());
        mapHandler = HandlerThreads.create("MapViewThread");
        dataStore = CustomAreaStore.getInstance(getActivity());

        // register EventBus
        EventBus.getDefault().register(this);
        eventLogger = EventLogger.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_map_view, container, false);

        // stylize
        ViewStyler.apply(getActivity(), view);

        // store a reference
        rootView = view;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Builds the views now and schedules the map for 100 ms later. The RF request then starts,
        // and its callback checks isAdded and getView before it observes anything.
        initViewsAndMap();
        // fetch network data
        fetchRfNetworkData();
    }

    /**
     * Detaches the shared observer and nulls the field, so a later fetchRfNetworkData call can
     * request the data again. Does nothing when nothing is being observed.
     */
    public void unobserveLiveData() {
        if (rfDataLive != null) {
            rfDataLive.removeObserver(rfDataObserver);
            rfDataLive = null;
        }
    }

    /**
     * Requests the RF network data once, unless its live data is already observed.
     */
    public void fetchRfNetworkData() {
        if (rfDataLive != null) {
            return;
        }
        // The SDK reports availability through this callback, and onRfDataAvailable decides
        // whether to start observing.
        M2SDK.INSTANCE.getRFNetworkData(availability -> onRfDataAvailable(availability));
    }

    /**
     * Shows the loading overlay, whose empty click listener absorbs taps, and then queues the
     * save. The overlay stays up until the store call has finished and custom area mode has been
     * left.
     */
    private void saveCustomArea(final ArrayList list, final String name) {
        loadingOverlay.setVisibility(View.VISIBLE);
        // The store write runs on mapHandler. View changes must happen on the UI thread, so they
        // are posted back through mainHandler.
        mapHandler.post(new Runnable() {
            @Override
            public void run() {
                dataStore.save(list, name);

                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        exitCustomAreaMode();
                        loadingOverlay.setVisibility(View.GONE);
                    }
                });
            }
        });
    }

    /**
     * Keeps an MNSI only when its slot matches the slot in settings. If no slot is configured,
     * every value is ignored and simInfo stays as it was. Example: with settings slot 1, a value
     * for slot 2 leaves simInfo unchanged.
     */
    final void updateSimSlotInfo(MNSI mnsiInfo) {
        SimSlot slot = settings.simSlot;
        if (slot != null) {
            if (slot.getSimSlot() == mnsiInfo.getSimSlot()) {
                this.simInfo = mnsiInfo;
            }
        }
    }

    /**
     * Touches land on touchOverlay. Outside draw mode the listener returns false, so touches reach
     * the map below. In draw mode it consumes them and mirrors the stroke on the FreeDrawView.
     */
    private void setupDrawTouchListener() {
        final FreeDrawView drawView = rootView.findViewById(R.id.free_draw_view);
        touchOverlay.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!isDrawMode) {
                    return false;
                }
                Point point = new Point(Math.round(event.getX()), Math.round(event.getY()));

                switch (event.getAction()) {
                    // A new touch-down starts a fresh shape, discarding both the screen points and
                    // the projected vertices of the previous stroke.
                    case MotionEvent.ACTION_DOWN:
                        touchPoints.clear();
                        polygonPoints.clear();
                        touchPoints.add(point);
                        drawView.startStroke(point.x, point.y);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        touchPoints.add(point);
                        drawView.continueStroke(point.x, point.y);
                        break;

                    // Lifting the finger closes the shape. finishPolygon converts the collected
                    // points and leaves draw mode.
                    case MotionEvent.ACTION_UP:
                        drawView.endStroke();
                        finishPolygon();
                        break;
                }
                // Consuming every event in draw mode keeps the map from panning while the user
                // draws.
                return true;
            }
        });
    }

    /**
     * Sets controlsVisible before animating, so map taps and showSheetOrHide see the new state at
     * once. The event lets other subscribers follow along.
     */
    private void showMapControls() {
        controlsVisible = true;
        fadeInVertical(myLocationToggle);
        fadeInVertical(topContainer);
        fadeInVertical(layerPanel);
        fadeInVertical(controlsRow);

        EventBus.getDefault().post(new ShowControlsEvent());
    }

    private void animateViewIn(View view) {
        view.animate().translationY(0).alpha(1.0f);
    }

    /**
     * Slides the view sideways by width while fading it; a negative width moves it left.
     * Visibility becomes GONE only when the animation ends.
     */
    private void slideOutHorizontal(final View view, int width) {
        view.animate()
                .translationX(width)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                        // A view's animator keeps its listener for later animations, so the
                        // listener is cleared here. Otherwise the next slide-in or fade-in would
                        // also end by setting the view to GONE.
                        view.animate().setListener(null);
                    }
                });
    }

    private void slideInHorizontal(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().translationX(0).alpha(1.0f);
    }

    /**
     * Works like slideOutHorizontal along Y. Callers pass a negative height for views at the top
     * so they leave upward, and a positive height for views at the bottom.
     */
    private void slideOutVertical(final View view, int height) {
        view.animate()
                .translationY(height)
                .alpha(0)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        view.setVisibility(View.GONE);
                        view.animate().setListener(null);
                    }
                });
    }

    /**
     * Makes the view visible before animating, so it shows while it returns to its resting offset
     * and full opacity.
     */
    private void fadeInVertical(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate().translationY(0).alpha(1.0f);
    }

    /**
     * Removes the shape from the map but keeps the field and polygonPoints as they are. The cancel
     * handler then turns draw mode on so the next touch starts a new stroke.
     */
    private void clearPolygon() {
        if (customPolygon != null) {
            customPolygon.remove();
        }
        cancelButton.setVisibility(View.GONE);
        drawIcon.setImageResource(R.drawable.map_draw_mode);
        drawIcon.setVisibility(View.VISIBLE);
        slideOutVertical(clearButton, clearButton.getHeight());
    }

    private void finishPolygon() {
        // trim excess overlap
        ListIterator iter = touchPoints.listIterator(touchPoints.size());
        // Walks back from the last point and removes one point at a time until PolygonUtils stops
        // reporting a trim. Removing through the iterator lets the list shrink mid-walk without a
        // ConcurrentModificationException. Example: with 40 points where needsTrim turns false
        // after three removals, 37 points remain.
        if (PolygonUtils.needsTrim(touchPoints)) {
            while (iter.hasPrevious()) {
                iter.previous();
                iter.remove();
                if (!PolygonUtils.needsTrim(touchPoints))
                    break;
            }
        }
        PolygonOptions options = new PolygonOptions();

        // Turns each pixel point into a LatLng through the current projection, so the shape
        // matches the screen at the moment the finger lifted. Points are appended to
        // polygonPoints, which the touch-down emptied.
        for (Point p : touchPoints) {
            polygonPoints.add(mapUtility.getMap().getProjection().fromScreenLocation(p));
        }

        options.addAll(polygonPoints);
        options.strokeColor(getResources().getColor(R.color.polygon_stroke));
        options.strokeWidth(7);
        options.fillColor(getResources().getColor(R.color.polygon_fill));

        // The handle is kept so clearPolygon and exitCustomAreaMode can remove the shape later.
        customPolygon = mapUtility.getMap().addPolygon(options);

        resetDrawMode();
    }

    /**
     * Leaves draw mode after a shape is finished: the cancel button appears, the draw icon hides
     * and the save button fades in. It then advances the tutorial, which does nothing once the
     * tutorial is done or past its last step.
     */
    private void resetDrawMode() {
        isDrawMode = false;
        cancelButton.setVisibility(View.VISIBLE);
        drawIcon.setVisibility(View.GONE);
        fadeInVertical(clearButton);

        showTutorialStep();
    }

    /**
     * Restores the normal map: gestures come back, the custom area panel slides up, the standard
     * controls fade in and the drawn polygon is removed.
     */
    private void exitCustomAreaMode() {
        // mapUtility is null until the delayed map setup runs, so a cancel before then changes
        // nothing, not even the views.
        if (mapUtility == null) {
            return;
        }

        isCustomAreaActive = false;
        mapUtility.setInteractive(true);
        controlsVisible = true;
        isDrawMode = false;

        slideOutVertical(clearButton, clearButton.getHeight());
        slideOutVertical(customAreaPanel, -customAreaPanel.getHeight());
        slideOutVertical(clearButton, clearButton.getHeight());

        fadeInVertical(myLocationToggle);
        fadeInVertical(topContainer);
        fadeInVertical(layerPanel);
        fadeInVertical(controlsRow);

        cancelButton.setVisibility(View.GONE);
        drawIcon.setVisibility(View.VISIBLE);

        // Tells other EventBus subscribers that custom area mode has ended.
        EventBus.getDefault().post(new ResetEvent());

        animateViewIn(clearButton);

        // The field is nulled as well as the shape removed, so a later clearPolygon finds nothing
        // to remove.
        if (customPolygon != null) {
            customPolygon.remove();
            customPolygon = null;
        }
    }

    /**
     * Mirror of showMapControls: top views slide up by their negative height, bottom views slide
     * down, and controlsVisible becomes false so the next map tap brings them back.
     */
    private void hideOverlays() {
        controlsVisible = false;

        slideOutVertical(myLocationToggle, myLocationToggle.getHeight());
        slideOutVertical(topContainer, -topContainer.getHeight());
        slideOutVertical(layerPanel, -layerPanel.getHeight());
        slideOutVertical(controlsRow, controlsRow.getHeight());

        EventBus.getDefault().post(new HideOverlaysEvent());
    }

    /**
     * A null active network counts as not connected.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isConnected();
    }

    /**
     * Opens a plain TCP socket to the DNS address from settings and closes it at once through
     * try-with-resources. Any IOException, including a timeout after 1500 ms, yields false.
     */
    private boolean canReachDns() {
        try (Socket socket = new Socket()) {
            socket.connect(settings.getDnsAddress(),
                    1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The same probe as canReachDns, run against the server address from settings.
     */
    private boolean canReachServer() {
        try (Socket socket = new Socket()) {
            socket.connect(settings.getServerAddress(),
                    1500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private void onRfDataAvailable(DataAvailability.RFNetworkDataAvailability value) {
        // Null values are ignored. It also returns when live data is already observed or the
        // fragment has no view, since getViewLifecycleOwner throws when there is no view.
        if (value != null) {
            if (rfDataLive != null || !isAdded() || getView() == null)
                return;

            LifecycleOwner viewLifecycleOwner = getViewLifecycleOwner();

            // MapFragmentClosure, built with this fragment, the value and the same owner, is added
            // as an observer of the view lifecycle, so it receives that view's lifecycle events.
            getViewLifecycleOwner()
                    .getLifecycle()
                    .addObserver(new MapFragmentClosure(this, value, viewLifecycleOwner));
        }
    }

    /**
     * Attempts to enable CSI. Connectivity and server check run on a background thread;
     * map interactions run on the main thread via applyCsiToggle().
     */
    private void checkConnectivityForCsi() {
        // The three probes run one after another on the calling thread. With both hosts timing out
        // this takes about 3 seconds, at 1500 ms per socket, so callers post it to mapHandler.
        boolean connected = isNetworkConnected();
        boolean dnsReachable = canReachDns();
        boolean serverReachable = canReachServer();
        // Only the three booleans are passed to the UI thread; applyCsiToggle does all view and
        // map work.
        mainHandler.post(() -> applyCsiToggle(connected, dnsReachable, serverReachable));
    }

    private void applyCsiToggle(boolean connected, boolean dnsReachable, boolean serverReachable) {
        // A closed layer panel view is opened first, whatever the outcome of the check.
        if (!signalView.isOpen) {
            signalView.show(signalView.defaultState);
        }
        // A network connection plus either host answering is enough. Example: connected, DNS probe
        // fails, server probe succeeds, so the layer toggles.
        if (connected && (dnsReachable || serverReachable)) {
            // csiOn, not the button, decides the state. The ToggleButton has already flipped
            // itself on tap, and setChecked below realigns it with csiOn.
            csiOn = !csiOn;
            mapUtility.setCrowdSourceEnabled(csiOn);
            mapUtility.setLayerVisible(csiOn, false);
            csiToggle.setChecked(csiOn);
            if (!csiOn) {
                slideOutHorizontal(layerPanel, -layerPanel.getWidth());
            } else {
                slideInHorizontal(layerPanel);
            }
            updateCsiIcon();
            updateSignalPins();
            // Turning the layer on without background location opens the background dialog instead
            // of posting the layer event. Turning it off, or on with the grant in place, posts a
            // LayerToggleEvent with the button state.
            if (!hasBackgroundPermission && csiOn) {
                showBackgroundLocationDialog();
            } else {
                EventBus.getDefault().post(new LayerToggleEvent(LayerType.CROWDSOURCED, csiToggle.isChecked()));
            }
        } else {
            // The failure path shows a toast, unchecks the button and slides the panel out without
            // changing csiOn.
            Toast.makeText(getContext(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_LONG).show();
            csiToggle.setChecked(false);
            slideOutHorizontal(layerPanel, -layerPanel.getWidth());
        }
    }

    /**
     * Shows or hides the close button and the map's own controls.
     *
     * @param isVisible true to show them, false to hide them
     */
    public void setCarrierVisible(boolean isVisible) {
        // update views
        closeButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
        // update layout
        mapUtility.setMapControlsVisible(isVisible);
    }

    /**
     * Defaults to true, so the finish popup keeps appearing until disablePopupFlag writes false.
     */
    public boolean shouldShowFinishPopup() {
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).
                getBoolean("finish_popup", true);
    }

    /**
     * Displays a popup prompting the user after finishing a custom area.
     * The dialog guides the user to open the custom area list and includes a
     * "Don't ask me again" option.
     */
    public void showFinishDialog() {

        // return early for duplicate prevention
        if (finishDialog != null)
            return;

        // init
        finishDialog = new Dialog(getActivity());
        // requestWindowFeature has to come before setContentView or the dialog throws. The
        // transparent window background lets the layout's own shape show.
        finishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = finishDialog.getLayoutInflater().inflate(R.layout.dialog_finish, null);
        finishDialog.setContentView(layout);

        // style
        ViewStyler.apply(getActivity(), layout);

        // alignment
        finishDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // text
        TextView text = layout.findViewById(R.id.description);
        text.setText(Html.fromHtml(getResources().getString(R.string.prompt_finish)));

        // checkbox
        CheckBox notAgainBox = layout.findViewById(R.id.not_again_box);
        // The box starts unchecked each time, and its state is read only when one of the two
        // buttons is tapped.
        notAgainBox.setChecked(false);

        // close
        layout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // close and do not show again
                finishDialog.dismiss();
                // Nulling the field reopens the guard at the top, so a later finish can show the
                // dialog again.
                finishDialog = null;
                if (notAgainBox.isChecked()) {
                    disablePopupFlag();
                }
            }
        });

        // confirm
        layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // close, do not show again, then go to custom area list
                finishDialog.dismiss();
                finishDialog = null;
                if (notAgainBox.isChecked()) {
                    disablePopupFlag();
                }
                // createCustomAreaIntent also resets the area store before the list opens.
                startActivity(createCustomAreaIntent(getContext()));
            }
        });

        // show
        finishDialog.show();
        // Not cancelable, so back or an outside tap cannot close it and leave finishDialog
        // non-null; only the two buttons close it.
        finishDialog.setCancelable(false);
    }

    /**
     * Shows a dialog prompting the user to name their custom area.
     * Saves the area with the entered name upon confirmation.
     *
     * @param list the polygon point data for the custom area
     */
    public void showNameDialog(ArrayList list) {

        // return early for duplicate prevention
        if (nameDialog != null)
            return;

        // init
        nameDialog = new Dialog(getActivity());
        // Same dialog setup as showFinishDialog, using the name layout.
        nameDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = nameDialog.getLayoutInflater().inflate(R.layout.dialog_name, null);
        nameDialog.setContentView(layout);

        // style
        ViewStyler.apply(getActivity(), layout);

        // alignment
        nameDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // save button
        final TextView saveText = layout.findViewById(R.id.save_text);

        // name field
        final EditText nameField = layout.findViewById(R.id.name_field);
        // Only recolors the save label: empty text gets the disabled color and anything else the
        // enabled one. The color does not block taps, so the save handler repeats the empty check.
        nameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // text validation
                if (editable.length() <= 0) {
                    saveText.setTextColor(getResources().getColor(R.color.save_text_disabled));
                } else {
                    saveText.setTextColor(getResources().getColor(R.color.save_text_enabled));
                }
            }
        });

        // show keyboard
        nameField.requestFocus();
        final InputMethodManager inputManager = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Forces the keyboard open with the field focused. The close and save handlers toggle it
        // again from the tapped view's window to hide it.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        // close
        layout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // hide and close
                inputManager.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
                nameDialog.dismiss();
                nameDialog = null;
            }
        });

        // save
        layout.findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // validate
                if (nameField.getText().length() <= 0) {
                    // An empty name leaves the dialog open and saves nothing.
                    return;
                }

                // hide and close
                inputManager.toggleSoftInputFromWindow(v.getWindowToken(), 0, 0);
                // The dialog is dismissed and nulled before the save is queued, so showNameDialog
                // can open again later.
                nameDialog.dismiss();
                nameDialog = null;

                // save
                saveCustomArea(list, nameField.getText().toString());

                // show finish popup
                if (shouldShowFinishPopup()) {
                    // The finish popup opens right away, while the save is still running on
                    // mapHandler behind the loading overlay.
                    showFinishDialog();
                }
            }
        });

        // show
        nameDialog.show();
        nameDialog.setCancelable(false);
    }

    /**
     * Inflates a hint view with the given title and description and shows it
     * in the hint container.
     *
     * @param title       string resource ID for the hint title
     * @param description string resource ID for the hint description
     */
    public void showHint(int title, int description) {

        // inflate
        View hintView = getActivity().getLayoutInflater().inflate(R.layout.item_hint, null);
        // Each call adds another hint view. The container is emptied only by the tap handlers that
        // call removeAllViews.
        hintContainer.setVisibility(View.VISIBLE);

        // style and attach
        ViewStyler.apply(getActivity(), hintView);
        hintContainer.addView(hintView);

        // set text
        TextView titleView = hintView.findViewById(R.id.title);
        titleView.setText(getResources().getString(title));
        TextView descriptionView = hintView.findViewById(R.id.description);
        descriptionView.setText(Html.fromHtml(getResources().getString(description)));
    }

    /**
     * Keeps the location toggle in step with the sheet on every state event it receives.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBottomSheetState(BottomSheetStateEvent event) {
        updateLocationToggle();
    }

    /**
     * Reads the name at mapUtility's selected index. showCarrierDialog posts this event after a
     * pick, so the label follows the selection. Nothing happens while the name list is null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarrierChanged(CarrierChangedEvent event) {
        if (mapUtility.carrierNames != null) {
            selectedCarrier = mapUtility.carrierNames[mapUtility.selectedCarrierIndex];
            carrierLabel.setText(selectedCarrier);
        }
    }

    /**
     * A marker tap unlocks the camera from the user's location and resets the locate icon. A null
     * map and an already unlocked camera are both ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void disableLockCameraOnMarkerEvent(MarkerEvent event) {
        if (mapUtility != null && mapUtility.locationLocked) {
            locateButton.setImageResource(R.drawable.map_location_on);
            mapUtility.locationLocked = false;
        }
    }

    /**
     * Turns the layer fully off when no carriers are available: csiOn, the map layer, the button,
     * the icon, the panel actions and the panel itself are all reset.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCarrierListNull(CarrierListNullEvent event) {
        Toast.makeText(getContext(), getString(R.string.carrier_list_null),
                Toast.LENGTH_LONG).show();
        csiOn = false;
        mapUtility.setCrowdSourceEnabled(csiOn);
        mapUtility.setLayerVisible(false, false);
        csiToggle.setChecked(false);
        updateCsiIcon();
        updateSignalPins();
        slideOutHorizontal(layerPanel, -layerPanel.getWidth());
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationPermission(LocationPermissionEvent event) {
        // A foreground grant above API 28 means background location is still missing, so that flag
        // is cleared. A background grant implies both permissions.
        if (event.state == LocationPermissionEvent.FOREGROUND) {
            hasLocationPermission = true;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                hasBackgroundPermission = false;
            }
        } else if (event.state == LocationPermissionEvent.BACKGROUND) {
            hasLocationPermission = true;
            hasBackgroundPermission = true;
        }
        updateButtons();
        if (hasLocationPermission) {
            // Runs only when nothing is observed yet. The bottom sheet fetch and the carrier info
            // use simInfo as it stands, which may still be null.
            if (rfDataLive == null) {
                // the cell could not be read before the grant: ask for it again
                fetchRfNetworkData();
                bottomSheet.fetchSignal(getViewLifecycleOwner());
                if (mapUtility != null && simInfo != null && simInfo.getNetworkMnc() != null && simInfo.getNetworkMcc() != null) {
                    mapUtility.setCarrierInfo(simInfo.getNetworkMnc(), simInfo.getNetworkMcc());
                }
            }
            // Centers the map after any grant once the map exists; before the delayed setup, this
            // step is skipped.
            if (mapUtility != null) {
                mapUtility.centerOnLocation();
            }
        }
    }

    /**
     * Quits mapHandler through HandlerThreads. onDestroy calls it last, after the map view is
     * destroyed.
     */
    public void destroyMapHandler() {
        HandlerThreads.quit(mapHandler);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCrowdSourceMapStateChanged(CrowdSourceMapStateEvent event) {
        // Only a change of state touches the view, and any state other than SHOWN hides it.
        if (crowdSourceState != event.state) {
            if (event.state == CrowdSourceMapStateEvent.SHOWN) {
                crowdSourceView.setVisibility(View.VISIBLE);
            } else {
                crowdSourceView.setVisibility(View.GONE);
            }
        }
        crowdSourceState = event.state;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCrowdSourceMapZoom(CrowdSourceZoomEvent event) {
        // The range test truncates the zoom to int, so a zoom of MAX_COVERAGE_ZOOM plus 0.8 still
        // counts as in range and hides the hint. The hint shows only while csiOn is true.
        if (csiOn && ((int) event.zoom < MapViewUtility.MIN_COVERAGE_ZOOM || (int) event.zoom > MapViewUtility.MAX_COVERAGE_ZOOM)) {
            zoomHintView.setVisibility(View.VISIBLE);
            // Inside the hint branch, a zoom at or below the minimum gets the far-away text, and a
            // zoom at or above the maximum gets the too-close text.
            if (event.zoom <= MapViewUtility.MIN_COVERAGE_ZOOM) {
                hintText.setText(getString(R.string.zoom_toast_far_away));
            } else if (event.zoom >= MapViewUtility.MAX_COVERAGE_ZOOM) {
                hintText.setText(getString(R.string.zoom_toast_too_close));
            }
        } else {
            zoomHintView.setVisibility(View.GONE);
        }
    }

    /**
     * Checks the "My Location" toggle button when the bottom sheet is collapsed
     * and unchecks it otherwise.
     */
    public void updateLocationToggle() {
        // Checked means the sheet is collapsed; any other state, including expanded and dragging,
        // unchecks the toggle.
        if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            myLocationToggle.setChecked(true);
        } else {
            myLocationToggle.setChecked(false);
        }
    }

    /**
     * Displays a selectable carrier list dialog using the provided carrier names.
     *
     * @param carrierNames the array of carrier names to display
     */
    public void showCarrierDialog(String[] carrierNames) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getActivity().getString(R.string.dialog_select_carrier));
        // Preselects the current selectedCarrierIndex. A pick selects that carrier in mapUtility
        // and posts a CarrierChangedEvent with the new index, which onCarrierChanged turns into
        // the label text.
        builder.setSingleChoiceItems(carrierNames, mapUtility.selectedCarrierIndex,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int item) {
                        mapUtility.selectCarrier(item);
                        EventBus.getDefault().post(new CarrierChangedEvent(mapUtility.selectedCarrierIndex));
                        dialogInterface.dismiss();
                    }
                });
        builder.create().show();
    }

    /**
     * Expands the bottom sheet, first bringing back the map controls if they are hidden.
     */
    public void showSheetOrHide() {
        // When the controls are hidden, the expand waits for the location toggle's fade-in to end.
        // The listener removes itself first, so later animations of that toggle do not expand the
        // sheet again.
        if (!controlsVisible) {
            myLocationToggle.animate().setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    myLocationToggle.animate().setListener(null);
                    bottomSheet.expandDelayed(0);
                }
            });

            showMapControls();
        } else {
            bottomSheet.expandDelayed(0);
        }
    }

    /**
     * Applies the CSI layer toggle state. Connectivity and server checks run on a
     * background thread; map interactions run on the main thread via applyLayerToggle().
     */
    private void checkConnectivityForLayer() {
        // Runs the same three sequential probes as checkConnectivityForCsi, taking up to about 3
        // seconds of socket timeouts, then hands the results to applyLayerToggle on mainHandler.
        boolean connected = isNetworkConnected();
        boolean dnsReachable = canReachDns();
        boolean serverReachable = canReachServer();
        mainHandler.post(() -> applyLayerToggle(connected, dnsReachable, serverReachable));
    }

    private void applyLayerToggle(boolean connected, boolean dnsReachable, boolean serverReachable) {
        if (!signalView.isOpen) {
            signalView.show(signalView.defaultState);
        }
        if (connected && (dnsReachable || serverReachable)) {
            // Unlike applyCsiToggle, this path follows the button's own checked state, which the
            // tap has already flipped, and leaves csiOn unchanged.
            mapUtility.setLayerVisible(csiToggle.isChecked(), false);
            if (!hasBackgroundPermission && csiToggle.isChecked()) {
                showBackgroundLocationDialog();
            }
        } else {
            Toast.makeText(getContext(), getString(R.string.no_internet_connection),
                    Toast.LENGTH_LONG).show();
            // Without a connection the button is unchecked, but the map layer is left as it was.
            csiToggle.setChecked(false);
        }
    }

    /**
     * Returns whether the tutorial has not yet been completed.
     *
     * @return true if tutorial is still pending
     */
    public boolean isTutorialPending() {
        // If the preference has never been written, the result is savedAreaEnabled from the
        // arguments. Once disableTutorial writes false, it returns false from then on.
        return PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getBoolean("tutorial", savedAreaEnabled);
    }

    /**
     * Enters custom polygon drawing mode, disabling map interaction and hiding
     * standard controls to allow the user to draw a custom coverage area.
     */
    public void startCustomAreaMode() {

        // validate
        if (mapUtility == null)
            return;

        // toggle
        isCustomAreaActive = true;
        // Map gestures and location tracking stop, and the sheet closes as a user action through
        // setMapVisible. controlsVisible becomes false, while onMapClick returns early as long as
        // customAreaPanel is visible.
        mapUtility.setInteractive(false);
        mapUtility.stopTracking();
        setMapVisible(false);
        controlsVisible = false;

        // hide ui elements
        slideOutVertical(myLocationToggle, myLocationToggle.getHeight());
        slideOutVertical(topContainer, -topContainer.getHeight());
        slideOutVertical(layerPanel, -layerPanel.getHeight());
        slideOutVertical(controlsRow, controlsRow.getHeight());
        // The save button stays hidden until a shape is finished; resetDrawMode then fades it in.
        slideOutVertical(clearButton, clearButton.getHeight());

        // view
        fadeInVertical(customAreaPanel);

        // The draw icon shows and the cancel button hides, so the user starts by turning on draw
        // mode with the icon.
        cancelButton.setVisibility(View.GONE);
        drawIcon.setVisibility(View.VISIBLE);

        EventBus.getDefault().post(new StartCustomAreaEvent());
    }

    /**
     * Shows a dialog asking for background location permission, unless one is
     * already showing. Allowing posts a background location permission request.
     */
    public void showBackgroundLocationDialog() {
        // A non-null field means a dialog is already open. The cancel listener is the one place
        // that nulls it, so the close and allow buttons both go through cancel().
        if (backgroundDialog != null) {
            return;
        }
        // Built from the themed context, unlike the finish and name dialogs, which use the
        // activity.
        backgroundDialog = new Dialog(context);
        backgroundDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View layout = backgroundDialog.getLayoutInflater().inflate(R.layout.dialog_background_location, null);
        backgroundDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        backgroundDialog.setContentView(layout);
        ViewStyler.apply(context, layout);
        layout.findViewById(R.id.dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cancel() triggers the cancel listener below, which dismisses the dialog, clears
                // the field and logs the dismissal.
                backgroundDialog.cancel();
            }
        });
        layout.findViewById(R.id.allow_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backgroundDialog.cancel();

                EventBus.getDefault().post(new PermissionRequestEvent(
                        "PERMISSION_ACCESS_LOCATION_BACKGROUND"));
                eventLogger.logEvent(EventName.BACKGROUND_ALLOW, null);
            }
        });
        // Runs for the close and allow buttons, and also for back or an outside tap, since this
        // dialog stays cancelable.
        backgroundDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backgroundDialog.dismiss();
                backgroundDialog = null;
                eventLogger.logEvent(EventName.BACKGROUND_DISMISS, null);
            }
        });
        backgroundDialog.show();
    }

    /**
     * Starts the tutorial if it has not been completed yet.
     */
    public void startTutorial() {
        // Starts from step 0. When the tutorial is done, tutorialStep stays at -1 and later
        // showTutorialStep calls return early.
        if (isTutorialPending()) {
            tutorialStep = 0;
            showTutorialStep();
        }
    }

    /**
     * Advances to the current tutorial step and updates the UI accordingly.
     * <p>
     * Steps:
     *   0 - Highlight the tutorial icon, guide user to enter custom area mode
     *   1 - Show map controls hint, guide user to draw a custom area
     *   2 - Enable polygon clear/save, guide user to finish and save
     */
    public void showTutorialStep() {

        // validate
        if (!isTutorialPending()) {
            return;
        }


        // Each branch sets up one step and then increments tutorialStep. Trace: startTutorial sets
        // 0; step 0 wires the toolbar icon and moves to 1; tapping the icon enters custom area
        // mode and calls this method again for step 1, moving to 2; finishing the first shape
        // calls it from resetDrawMode for step 2, moving to 3, which no branch matches.
        if (tutorialStep == 0) {

            // hint icon
            Toolbar parent = getActivity().findViewById(R.id.toolbar);
            // The icon is looked up in the activity's toolbar, not in this fragment's view, so the
            // activity layout must provide both toolbar and tutorial_icon.
            ImageView tutorialIcon = parent.findViewById(R.id.tutorial_icon);
            tutorialIcon.setImageResource(R.drawable.map_tutorial);
            if (!AppSettings.reduceMotion) {
                // The pulse runs only when reduced motion is off; the same check guards each pulse
                // in the tutorial.
                tutorialIcon.setAnimation(createPulseAnimation());
                tutorialIcon.getAnimation().start();
            }
            tutorialIcon.setEnabled(true);
            tutorialIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // remove hint
                    hintContainer.removeAllViews();
                    hintContainer.setVisibility(View.GONE);

                    // navigate
                    tutorialIcon.clearAnimation();
                    tutorialIcon.setImageResource(R.drawable.map_custom_area_item);
                    // After the first tap the icon changes to the custom area icon and its
                    // listener is replaced, so later taps just enter custom area mode without the
                    // tutorial.
                    tutorialIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            startCustomAreaMode();
                        }
                    });

                    // tutorial
                    startCustomAreaMode();
                    showTutorialStep();
                }
            });

            // next
            tutorialStep++;

        } else if (tutorialStep == 1) {

            // Centers the map on the user's location before the drawing hint appears.
            mapUtility.centerOnLocation();

            // hint
            showHint(R.string.tutorial_1_title, R.string.tutorial_1_description);
            hintContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // hide
                    hintContainer.removeAllViews();
                    hintContainer.setVisibility(View.GONE);
                }
            });

            // draw button
            drawIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This listener replaces the one from initViews: it does the same toggle and
                    // also stops the pulse.
                    drawIcon.clearAnimation();
                    isDrawMode = !isDrawMode;
                    drawIcon.setImageResource(isDrawMode ? R.drawable.map_draw_mode : R.drawable.map_draw_mode_icon);
                }
            });
            drawIcon.setImageResource(R.drawable.map_draw_mode);
            if (!AppSettings.reduceMotion) {
                drawIcon.setAnimation(createPulseAnimation());
                drawIcon.getAnimation().start();
            }

            // disable draw button
            drawButton.setEnabled(false);

            // next
            tutorialStep++;

        } else if (tutorialStep == 2) {

            // clear button
            if (!AppSettings.reduceMotion) {
                clearButton.setAnimation(createPulseAnimation());
                clearButton.getAnimation().start();
            }
            // Replaces the save handler from initViews. Besides opening the name dialog, it
            // re-enables the draw button that steps 1 and 2 disabled, posts ResetEvent and marks
            // the tutorial done, so the tutorial does not return.
            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clearButton.clearAnimation();
                    drawIcon.setImageResource(R.drawable.map_draw_mode_complete);

                    // re-enable draw button
                    drawButton.setEnabled(true);

                    // name dialog
                    showNameDialog(polygonPoints);

                    // reset
                    EventBus.getDefault().post(new ResetEvent());

                    // remove tutorial row
                    disableTutorial();
                }
            });

            // disable draw button
            drawButton.setEnabled(false);

            // next
            tutorialStep++;
        }
    }

    /**
     * Stops location tracking, collapses an expanded sheet and passes the
     * sheet offset on to the map.
     */
    @Override
    public void onSheetSlide(int offset) {
        // Any slide stops tracking. If the sheet reports expanded, handleSheetState(false)
        // collapses it before the offset reaches the map.
        mapUtility.stopTracking();
        if (bottomSheet.isExpanded()) {
            handleSheetState(false);
        }
        // forward the offset to the map
        mapUtility.setSheetOffset(offset);
    }

    /**
     * Handles bottom sheet state transitions. Collapses the sheet when closing;
     * when opening, expands it depending on its current state.
     *
     * @param toOpen true to expand the sheet, false to collapse it
     */
    public void handleSheetState(boolean toOpen) {
        // Closing always collapses. Opening depends on the state: expanded goes through
        // showSheetOrHide, collapsed collapses and re-expands after 200 ms, dragging turns
        // dragging off, and 0 is handled like expanded. Any other state does nothing.
        int state = bottomSheet.getState();
        if (!toOpen) {
            bottomSheet.collapse();
        } else {
            if (state == BottomSheetBehavior.STATE_EXPANDED) {
                // show hidden controls and expand sheet
                showSheetOrHide();
            } else if (state == BottomSheetBehavior.STATE_COLLAPSED) {
                bottomSheet.collapse();
                bottomSheet.expandDelayed(200);
            } else if (state == BottomSheetBehavior.STATE_DRAGGING) {
                bottomSheet.setDraggable(false);
            } else if (state == 0) {
                showSheetOrHide();
            }
        }
    }

    /**
     * Handles the tap on the carrier button. Shows a carrier selection dialog
     * if CSI is enabled and carrier data is available, retrying once after a
     * delay. Shows a toast message if carrier data cannot be loaded.
     */
    public void onCarrierClicked() {
        // ensure carrier info is loaded
        if (mapUtility.carrierInfo == null && simInfo != null
                && simInfo.getNetworkMnc() != null && simInfo.getNetworkMcc() != null) {
            // Fills in carrier info from simInfo if it is still missing, for example when the SIM
            // data arrived after the map was built.
            mapUtility.setCarrierInfo(simInfo.getNetworkMnc(), simInfo.getNetworkMcc());
        }
        // With csiOn false the tap does nothing. With the data ready the dialog opens at once.
        // Otherwise one retry runs 1200 ms later and shows a toast if the names or info are still
        // missing.
        if (csiOn && mapUtility.carrierNames != null && mapUtility.carrierInfo != null) {
            showCarrierDialog(mapUtility.carrierNames);
            EventBus.getDefault().post(new LayerToggleEvent(LayerType.CARRIERS, true));
        } else if (csiOn) {
            // delay in case of NULL
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mapUtility.carrierNames != null && mapUtility.carrierInfo != null) {
                        showCarrierDialog(mapUtility.carrierNames);
                        EventBus.getDefault().post(new LayerToggleEvent(LayerType.CARRIERS, true));
                    } else {
                        Toast.makeText(context, context.getString(
                                R.string.carriers_not_loaded), Toast.LENGTH_SHORT).show();
                    }
                }
            }, 1200);
        }
    }

    /**
     * Handles the tap on the CSI/crowd-sourced layer button. Checks network
     * connectivity before toggling the layer.
     */
    public void onCsiButtonClicked() {
        // Posts the probe to mapHandler; the result comes back through mainHandler to
        // applyCsiToggle.
        mapHandler.post(() -> checkConnectivityForCsi());
    }

    /**
     * Handles the tap on the layer button. Checks network connectivity before
     * applying the layer toggle state.
     */
    public void onLayerButtonClicked() {
        // Posts the probe to mapHandler; the result comes back through mainHandler to
        // applyLayerToggle.
        mapHandler.post(() -> checkConnectivityForLayer());
    }

    @Override
    public void onMapClick(LatLng latLng) {

        // Map taps are ignored while the custom area panel is on screen.
        if (customAreaPanel.getVisibility() == View.VISIBLE) {
            return;
        }

        setCarrierVisible(false);

        // Every tap that gets past the check hides the carrier controls, and then the first
        // matching case wins: open a closed layer panel, else bring back hidden controls, else
        // stop tracking and collapse an expanded sheet, else re-collapse a collapsed one, else
        // hide the overlays if the sheet is not hidden.
        if (!signalView.isOpen) {
            signalView.show(signalView.defaultState);
        } else if (!controlsVisible) {
            showMapControls();
        } else if (bottomSheet.isExpanded()) {
            mapUtility.stopTracking();
            bottomSheet.collapse();
        } else if (bottomSheet.isCollapsed()) {
            bottomSheet.collapse();
        } else if (!bottomSheet.isHidden()) {
            hideOverlays();
        }
    }

    @Override
    public void onPolygonClick(Polygon polygon) {
        //ignored
    }

    /**
     * Opens or closes the bottom sheet as if the user had done so.
     *
     * @param isVisible true to open the sheet, false to close it
     */
    @Override
    public void setMapVisible(boolean isVisible) {
        // Routes through onSheetStateChanged with fromUser true, so the carrier controls, layer
        // panel and sheet all update as they would for a user action.
        onSheetStateChanged(isVisible, true);
    }

    /**
     * Updates the images and click handlers of the map action buttons based on
     * location permission and layer toggle states.
     */
    public void updateButtons() {
        // Without location permission, each action button gets permissionClickListener and its
        // disabled look; with permission, the real handlers are installed. onResume and the
        // permission event both call it, so the buttons follow the current flags.
        if (!hasLocationPermission) {
            locateButton.setImageResource(R.drawable.map_locate);
            locateButton.setOnClickListener(permissionClickListener);
            csiIcon.setImageResource(R.drawable.map_crowdsource_layer);
            carrierPanel.setOnClickListener(permissionClickListener);
            csiToggle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_toggle_disabled));
            csiToggle.setOnClickListener(permissionClickListener);
            pinsToggle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_pins_toggle_disabled));
            pinsToggle.setOnClickListener(permissionClickListener);
        } else {
            if (mapUtility != null && mapUtility.locationLocked) {
                locateButton.setImageResource(R.drawable.map_locate_active);
            } else {
                locateButton.setImageResource(R.drawable.map_location_on);
            }

            locateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap toggles the lock. Locking centers the map on the user and posts two
                    // events; unlocking only resets the icon. A marker tap also unlocks, through
                    // disableLockCameraOnMarkerEvent.
                    if (!mapUtility.locationLocked) {
                        mapUtility.locationLocked = true;
                        locateButton.setImageResource(R.drawable.map_locate_active);
                        mapUtility.centerOnLocation();
                        EventBus.getDefault().post(new MyLocationEvent());
                        EventBus.getDefault().post(new LayerToggleEvent(LayerType.MY_LOCATION, mapUtility.locationLocked));
                    } else {
                        mapUtility.locationLocked = false;
                        locateButton.setImageResource(R.drawable.map_location_on);
                    }
                }
            });

            if (!csiOn) {
                csiIcon.setImageResource(R.drawable.map_crowdsource_layer);
            } else {
                csiIcon.setImageResource(R.drawable.map_crowdsource_on);
            }
            csiToggle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_toggle_button));
            csiToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    eventLogger.logEvent(EventName.LAYER_CLICK, null);
                    // csiAllowed from the arguments picks the path: the CSI path flips csiOn and
                    // the whole layer, while the other path only shows or hides the map layer
                    // according to the button state.
                    if (csiAllowed) {
                        onCsiButtonClicked();
                    } else {
                        onLayerButtonClicked();
                    }
                }
            });
            carrierPanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    eventLogger.logEvent(EventName.CARRIER_CLICK, null);
                    onCarrierClicked();
                }
            });
            pinsToggle.setBackgroundDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_toggle_pins_button));
            pinsToggle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!signalView.isOpen) {
                        signalView.show(signalView.defaultState);
                    }
                    // Pins skip the connectivity check. The flag flips and the button is set from
                    // it, overriding the flip the tap already made.
                    signalPinsOn = !signalPinsOn;
                    mapUtility.setSignalPinsVisible(signalPinsOn);
                    updateSignalPins();
                    pinsToggle.setChecked(signalPinsOn);
                    EventBus.getDefault().post(new LayerToggleEvent(LayerType.MY_SIGNAL_PINS, pinsToggle.isChecked()));
                }
            });
        }
        // Runs in both branches, so the panel actions reflect the current permission.
        updateSignalPins();
    }

    /**
     * Updates the CSI layer icon based on the current toggle state.
     * Shows the "on" icon when CSI is active, the "off" icon otherwise.
     */
    public void updateCsiIcon() {
        if (!csiOn) {
            csiIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_crowdsource_layer));
        } else {
            csiIcon.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.map_crowdsource_on));
        }
    }

    /**
     * Shows the layer panel actions only when location permission is granted and
     * at least one signal layer (signal pins or CSI) is enabled.
     */
    public void updateSignalPins() {
        // Example: permission granted, pins off and CSI on gives visible actions; without
        // permission they are hidden whatever the toggles say.
        signalView.setActionsVisible((hasLocationPermission && (signalPinsOn || csiOn)));
    }

    /**
     * Creates an animation which scales up and down.
     */
    public Animation createPulseAnimation() {
        // Scales from 100 % to 130 % around the view's center. Each half takes 400 ms, and REVERSE
        // with INFINITE repeats gives an 800 ms grow-and-shrink cycle that lasts until
        // clearAnimation is called.
        Animation scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
        scaleAnimation.setDuration(400);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        return scaleAnimation;
    }

    @Override
    public void showLayerPanel() {
        layerPanel.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideLayerPanel() {
        layerPanel.setVisibility(View.GONE);
    }

    // Stops the finish popup from showing again
    public void disablePopupFlag() {
        SharedPreferences.Editor edit = PreferenceManager.
                getDefaultSharedPreferences(getActivity()).edit();
        edit.putBoolean("finish_popup", false);
        // commit writes synchronously, so the flag is stored before shouldShowFinishPopup next
        // reads it.
        edit.commit();
    }

    // Marks the new user tutorial as done
    public void disableTutorial() {
        SharedPreferences.Editor edit = PreferenceManager.
                getDefaultSharedPreferences(getActivity()).edit();
        edit.putBoolean("tutorial", false);
        // After this write, isTutorialPending returns false whatever savedAreaEnabled is.
        edit.commit();
    }

    /**
     * Only user-initiated changes are handled: the carrier controls follow the sheet, a closed
     * layer panel is opened, and handleSheetState applies the change. Calls with fromUser false do
     * nothing.
     */
    @Override
    public void onSheetStateChanged(boolean opened, boolean fromUser) {
        // only handle user interaction
        if (fromUser) {
            // synchronize with carrier views
            setCarrierVisible(opened);
            // ensure layer panel open
            if (!signalView.isOpen) {
                signalView.show(signalView.defaultState);
            }
            // update sheet
            handleSheetState(opened);
        }
    }

    /**
     * Initializes the map views including the bottom sheet, layer panel,
     * carrier buttons and custom area controls, and adjusts the top margins
     * when the action bar is shown.
     */
    public void initViews() {

        // bottom sheet
        bottomSheet = new SignalBottomExpandView(context);
        // The fragment layout's root must be a CoordinatorLayout for this cast, and the sheet is
        // tied to the view lifecycle.
        bottomSheet.attach((CoordinatorLayout) rootView, getViewLifecycleOwner());
        bottomSheet.setListener(this);
        bottomSheet.setup();
        // top container
        topContainer = rootView.findViewById(R.id.top_container);
        // signal view
        signalView = new MapLayerPanel(context);
        // The layer panel view goes inside topContainer, so it moves when the top container
        // slides.
        signalView.attach(this);
        topContainer.addView(signalView.getRootView());
        // controls row
        controlsRow = rootView.findViewById(R.id.controls_row);

        // map hint view
        zoomHintView = rootView.findViewById(R.id.zoom_hint);
        zoomHintView.setVisibility(View.GONE);
        hintText = rootView.findViewById(R.id.zoom_hint_text);

        // carrier bar buttons
        closeButton = rootView.findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapUtility.stopTracking();
                setMapVisible(false);
            }
        });
        locateButton = rootView.findViewById(R.id.locate_button);

        pinsToggle = rootView.findViewById(R.id.pins_toggle);
        // The buttons start from the fragment's current flags: pins on, and CSI as csiOn stands
        // when the view is built.
        pinsToggle.setChecked(signalPinsOn);

        csiToggle = rootView.findViewById(R.id.csi_toggle);
        csiToggle.setChecked(csiOn);

        myLocationToggle = rootView.findViewById(R.id.my_location_toggle);
        myLocationToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!signalView.isOpen) {
                    signalView.show(signalView.defaultState);
                }
                setCarrierVisible(false);
                bottomSheet.setup();
                mapUtility.stopTracking();
                EventBus.getDefault().post(new LayerToggleEvent(LayerType.MY_CURRENT_SIGNAL, myLocationToggle.isChecked()));
                eventLogger.logEvent(EventName.MY_LOCATION_CLICK, null);
            }
        });
        // Starts checked, which matches updateLocationToggle's reading of a collapsed sheet.
        myLocationToggle.setChecked(true);

        // Runs after the first layout, when widths are known; sliding out earlier would use a
        // width of 0. layerPanel is assigned further down, which works because this runs only
        // after initViews returns.
        myLocationToggle.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed first, so later layouts do not slide the panel again.
                myLocationToggle.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                if (!csiOn) {
                    slideOutHorizontal(layerPanel, -layerPanel.getWidth());
                } else {
                    slideInHorizontal(layerPanel);
                }

                // apply top padding to the top container and my location toggle
                topContainer.setPadding(0, topPadding, 0, 0);
                // The same topPadding is applied to both views, so their content clears the same
                // inset.
                myLocationToggle.setPadding(0, topPadding, 0, 0);
            }
        });

        // custom area UI
        customAreaPanel = rootView.findViewById(R.id.custom_area_panel);
        hintContainer = rootView.findViewById(R.id.hint_container);
        drawButton = rootView.findViewById(R.id.draw_button);
        // Tapping it leaves custom area mode through cancelCustomArea; tutorial steps 1 and 2
        // disable it until the tutorial's save.
        drawButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelCustomArea();
            }
        });
        layerPanel = rootView.findViewById(R.id.layer_panel);
        carrierPanel = rootView.findViewById(R.id.carrier_panel);
        carrierLabel = rootView.findViewById(R.id.carrier_label);

        csiIcon = rootView.findViewById(R.id.csi_icon);

        // action bar - keep map view content from appearing
        // beneath the toolbar / app bar
        final TypedArray styledAttributes = getContext().getTheme().obtainStyledAttributes(
                new int[]{android.R.attr.actionBarSize});

        // 48 dp is converted to pixels with the display density and added to the theme's action
        // bar size. Example: at density 2.0 it becomes 96 px, and an action bar size of 112 px
        // gives a top margin of 208 px.
        int height = 48;
        float statusBarHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
        if (showActionBar) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) topContainer.getLayoutParams();
            // getDimension returns 0 when the theme lacks actionBarSize, leaving just the 48 dp
            // part; the cast to int truncates.
            int margin = (int) ((styledAttributes.getDimension(0, 0)) + statusBarHeight);
            params.topMargin = margin;

            CoordinatorLayout.LayoutParams layerPanelParams = (CoordinatorLayout.LayoutParams) layerPanel.getLayoutParams();
            layerPanelParams.topMargin = margin;
            ((CoordinatorLayout.LayoutParams) customAreaPanel.getLayoutParams()).topMargin = margin;
        }
        // Recycled in both branches once the dimension has been read.
        styledAttributes.recycle();

        updateCsiIcon();
        // draw button
        drawIcon = rootView.findViewById(R.id.draw_icon);
        // Toggles draw mode and shows the matching icon; the draw touch listener reads isDrawMode
        // on every event.
        drawIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isDrawMode = !isDrawMode;
                drawIcon.setImageResource(isDrawMode ? R.drawable.map_draw_mode :
                        R.drawable.map_draw_mode_icon);
            }
        });
        // cancel button - clears the drawn polygon
        cancelButton = rootView.findViewById(R.id.cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearPolygon();
                // Draw mode turns straight back on, so the next touch starts a new shape without
                // tapping the icon.
                isDrawMode = true;
            }
        });
        clearButton = rootView.findViewById(R.id.clear_button);
        // Opens the name dialog with the live polygonPoints list; tutorial step 2 replaces this
        // listener.
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawIcon.setImageResource(R.drawable.map_draw_mode_complete);
                showNameDialog(polygonPoints);
            }
        });
    }

    /**
     * Leaves custom area mode, marking the draw icon as complete if it can be found.
     */
    public void cancelCustomArea() {
        // drawIcon is null until initViews has set it. A null rootView makes findViewById throw,
        // which is caught and leaves drawIcon null.
        if (drawIcon == null) {
            try {
                drawIcon = rootView.findViewById(R.id.draw_icon);
            } catch (NullPointerException e) {
                // root view not available
            }
        }
        if (drawIcon != null) {
            drawIcon.setImageResource(R.drawable.map_draw_mode_complete);
        }
        exitCustomAreaMode();
    }

    /**
     * Initialize the MapView and attach it to the layout after a short delay.
     */
    public void initMapDelayed() {
        // delay initialization by 100 ms
        mainHandler.postDelayed(new Runnable() {
            // Runs 100 ms after onViewCreated. Until then mapUtility, mapView, touchOverlay,
            // loadingOverlay and crowdSourceView are null, and several methods check mapUtility
            // for that case.
            @Override
            public void run() {
                // Initialize MapViewUtility with viewLifecycleOwner
                mapUtility = new MapViewUtility(context, getViewLifecycleOwner());

                // Get MapView from utility
                mapView = mapUtility.createMapView(GoogleMap.MAP_TYPE_SATELLITE);

                mapContainer = rootView.findViewById(R.id.map_container);
                touchOverlay = rootView.findViewById(R.id.touch_overlay);

                // Carrier info is set now only if SIM data with both getNetworkMnc and
                // getNetworkMcc has already arrived; otherwise onCarrierClicked and
                // onLocationPermission fill it in later.
                if (simInfo != null && simInfo.getNetworkMnc() != null && simInfo.getNetworkMcc() != null) {
                    mapUtility.setCarrierInfo(simInfo.getNetworkMnc(), simInfo.getNetworkMcc());
                }

                // The draw listener needs touchOverlay, found just above, so it is set up here and
                // not in initViews.
                setupDrawTouchListener();
                mapUtility.setBottomSheet(bottomSheet);
                mapUtility.setSheetCallback(bottomSheet);
                mapUtility.setMapClickListener(MapFragment.this);
                mapUtility.setPolygonClickListener(MapFragment.this);
                mapUtility.setSheetExpandListener(bottomSheet);

                crowdSourceView = rootView.findViewById(R.id.crowd_source_view);

                // loading overlay - swallow clicks while it is shown
                loadingOverlay = rootView.findViewById(R.id.loading_overlay);
                // An empty click listener makes the overlay clickable, so it consumes taps while
                // visible and nothing beneath reacts during a save.
                loadingOverlay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                mapUtility.setCrowdSourceView(crowdSourceView);

                try {
                    // The MapView lifecycle is driven by hand with no saved state. Any failure is
                    // printed and setup continues, and the view is still added below.
                    mapView.onCreate(null);
                    mapView.onResume();
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

                mapContainer.addView(mapView);

                // hide loading and show map view
                loadingView.setVisibility(View.GONE);
                topContainer.setVisibility(View.VISIBLE);
                layerPanel.setVisibility(View.VISIBLE);
                myLocationToggle.setVisibility(View.VISIBLE);
                locateButton.setVisibility(View.VISIBLE);

                // show hint
                startTutorial();
            }
        }, 100);
    }

    /**
     * Kicks off loading of the views and the map
     */
    public void initViewsAndMap() {
        // loadingView must be found before the delayed map setup hides it.
        loadingView = rootView.findViewById(R.id.loading_view);
        initViews();
        initMapDelayed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // mapView is null before the delayed setup has run, so the first resume skips it and
        // initMapDelayed resumes it instead.
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }

        // Re-applies the button handlers from the current permission flags each time the fragment
        // resumes.
        updateButtons();
        settings.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // settings.pause and settings.resume bracket the resumed period, alongside the map view's
        // own pause and resume.
        settings.pause();
        if (mapView != null) {
            mapView.onPause();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mapView != null)
            mapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        mainHandler.removeCallbacksAndMessages(null); // the map is set up again with the next view
        // Dropping the observer lets the next view's fetchRfNetworkData observe again.
        this.unobserveLiveData();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Clears any pending mainHandler work, such as a carrier retry or results posted back from
        // mapHandler.
        mainHandler.removeCallbacksAndMessages(null);
        signalView.destroy();
        // remove events
        EventBus.getDefault().unregister(this);
        // The map view gets its destroy call only if the delayed setup created it.
        if (mapView != null) {
            mapView.onDestroy();
        }
        // mapHandler is quit last, through destroyMapHandler.
        destroyMapHandler();
        super.onDestroy();
    }
}
