/*
 * Drives the main suspension screen. It mirrors the values held in BleData into two height wheels,
 * a side car picture, the toolbar, the Show mode button and the speed text, and it sends wheel,
 * profile and Show mode changes through the Bluetooth LE service. On resume, and on each alive
 * command from the base class, checkData redraws everything from BleData. Without a connection, or
 * once Bluetooth is switched off, the screen is greyed out instead. At creation it also starts a
 * chain that runs from the coarse location permission to a location settings check.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.model.Model;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseWheelActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.AboutActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.DeviceSettingsActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.finddevices.FindDevicesActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel.SelectCarModelActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.settings.BalanceControlActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.settings.RenameProfileActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.settings.ShowModeActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.settings.SpeedLimitActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.RulerView;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.SideCarView;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarHelper;
import biz.valnonix.temp.activesuspensioncontrol.utils.CarStorage;
import biz.valnonix.temp.activesuspensioncontrol.utils.DialogHelper;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

/**
 * Besides the base wheel screen, it acts as the Google API client's connection listener and as the
 * receiver of the location settings check result.
 */
public class MainActivity extends BaseWheelActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<LocationSettingsResult> {

    /**
     * The first request code is matched in onRequestPermissionsResult. The second tags the
     * location settings resolution dialog started in onResult.
     */
    private static final int PERMISSION_REQUEST_COARSE_LOCATION = 202;
    private static final int REQUEST_COARSE_LOCATION = 303;
    /**
     * Milliseconds the connection indicator takes to fade from fully visible to hidden.
     */
    private static final int HIDE_DURATION = 500;

    private static final String TAG = MainActivity.class.getSimpleName();

    private WheelManager wheelManager;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    /**
     * Set from BleData on each checkData. While it is true, the wheels show the Show mode heights
     * and are disabled, and wheel selections are not sent to the device.
     */
    private boolean isShowModeOn;

    private DrawerLayout drawerLayout;

    private TextView speedTextView;
    private ImageButton leftImageButton;
    private ImageButton rightImageButton;
    private SideCarView sideCarView;
    private TextView showModeButton;
    private RulerView leftRulerView;
    private RulerView rightRulerView;
    private TextView saveSettingsButton;
    private RelativeLayout bottomInfoLayout;

    /**
     * Opens the main screen and finishes the caller, so pressing Back here does not return to that
     * caller.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MainActivity.class);

        activity.startActivity(intent);
        activity.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ASCApplication.getInstance().saveCurrentLanguage();

        // Views must be looked up before listeners are attached to them.
        initViews();
        initListeners();

        // leftWheel and rightWheel come from the base class, and the manager fills both with a
        // single default item at once.
        wheelManager = new WheelManager(leftWheel, rightWheel);

        // Switches Bluetooth on without asking when it is off. The call is asynchronous, so the
        // adapter may still be off when the next line runs.
        if (!bluetoothAdapter.isEnabled()) bluetoothAdapter.enable();

        // On Android 6.0 (M) and newer this checks the coarse location permission. On older
        // versions nothing happens, and no location client is built.
        checkAccess();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a car chosen in the select car model screen shows on return.
        getCurrentModel();

        // With a connection the screen is rebuilt from BleData. Without one the controls are
        // disabled and the wheels are reduced to one default item.
        if (hasConnection()) {
            checkData();
        } else {
            clearViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The location client is built only once the permission is granted.
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        }
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_main;
    }

    @Override
    protected void bluetoothTurnedOff() {
        super.bluetoothTurnedOff();

        clearViews();
    }

    @Override
    protected void checkData() {
        enableUI(true);

        // Show mode counts as on only when the status equals the on constant; any other value
        // counts as off.
        isShowModeOn = BleData.showModeStatus == BleData.SHOW_MODE_ON_STATUS;

        updateWheelViews();
        updateToolbar();
        updateShowModeButton();
        updateSpeedLimitTextView();

        // The rulers react to taps only in Show mode, where the bottom info block takes the place
        // of the save button.
        leftRulerView.setClickable(isShowModeOn);
        rightRulerView.setClickable(isShowModeOn);

        bottomInfoLayout.setVisibility(isShowModeOn ? View.VISIBLE : View.INVISIBLE);
        saveSettingsButton.setVisibility(isShowModeOn ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected void enableUI(boolean enabled) {
        toolbarTitleLayout.setEnabled(enabled);

        showModeButton.setEnabled(enabled);

        wheelManager.enableWheels(enabled);

        saveSettingsButton.setEnabled(enabled);
    }

    @Override
    protected void checkAliveCommand() {
        // Each alive command redraws the screen from BleData and blinks the connection indicator.
        checkData();
        showIndicator();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_COARSE_LOCATION:
                // A denial, or a cancelled request with no results, closes the screen, so the app
                // does not go on without coarse location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // With the permission granted, the location client is built and connected,
                    // which leads on to onConnected.
                    checkLocationAccess();
                } else {
                    finish();
                }
        }
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Asks whether the device location settings meet the request built in checkLocationAccess.
        // locationRequest is assigned there, right after connect(), in the same main-thread call,
        // so it is set before this callback runs. setAlwaysShow(true) asks that the resolution
        // dialog always be offered.
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);
        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(googleApiClient, builder.build());
        result.setResultCallback(this);
    }

    @Override
    public void onConnectionSuspended(int i) {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
    }

    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        // Only RESOLUTION_REQUIRED is handled, by showing the system dialog that lets the user
        // turn location on. A success or any other code does nothing.
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                try {
                    status.startResolutionForResult(this, REQUEST_COARSE_LOCATION);
                } catch (IntentSender.SendIntentException e) {
                    // If the dialog cannot be launched, the failure is only logged.
                    Log.d(TAG, "Failed to show location dialog", e);
                }
                break;
        }
    }

    private void showIndicator() {
        // The indicator jumps to fully visible and then fades out over HIDE_DURATION ms, so each
        // alive command shows as one blink.
        connectionIndicator.setAlpha(1.0f);
        connectionIndicator.animate().alpha(0.0f).setDuration(HIDE_DURATION);
    }

    private void initViews() {
        drawerLayout = findViewById(R.id.main_activity_drawer_layout);
        speedTextView = findViewById(R.id.speed_text);
        leftImageButton = findViewById(R.id.left_image_button);
        rightImageButton = findViewById(R.id.right_image_button);
        sideCarView = findViewById(R.id.car_view);
        showModeButton = findViewById(R.id.top_button);
        leftRulerView = findViewById(R.id.left_ruler_view);
        rightRulerView = findViewById(R.id.right_ruler_view);
        saveSettingsButton = findViewById(R.id.bottom_button);
        bottomInfoLayout = findViewById(R.id.bottom_info_layout);
    }

    private void initListeners() {
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        rightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawerLayout.openDrawer(Gravity.END);
            }
        });

        // One listener serves all eight drawer entries and picks the target screen by view id.
        final View.OnClickListener menuOnClickListener = getOnClickListener();
        findViewById(R.id.menu_connection_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.menu_device_settings_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.menu_select_car_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.menu_about_layout).setOnClickListener(menuOnClickListener);

        // Rename profile, balance control, Show mode, Speed limit
        findViewById(R.id.settings_rename_profile_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.settings_balance_control_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.settings_show_mode_layout).setOnClickListener(menuOnClickListener);
        findViewById(R.id.settings_speed_limit_layout).setOnClickListener(menuOnClickListener);

        toolbarTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the title asks the device to switch profile. updateToolbar disables this
                // tap while Show mode is on.
                bluetoothLeService.changeProfile();
            }
        });

        showModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's look is not changed here; updateShowModeButton sets it from
                // BleData.showModeStatus during checkData.
                bluetoothLeService.changeShowModeStatus(getNewShowModeStatus());
            }
        });

        leftWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // Selections are ignored without a connection. In Show mode the height is not sent
                // to the device, but the car picture still follows the wheel.
                if (hasConnection()) {
                    if (!isShowModeOn)
                        bluetoothLeService.changeFrontHeightMain(getDigit(data));

                    sideCarView.setLeftSuspension(Integer.parseInt(String.valueOf(data)));
                }

            }
        });

        rightWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                if (hasConnection()) {
                    if (!isShowModeOn)
                        bluetoothLeService.changeRearHeightMain(getDigit(data));

                    sideCarView.setRightSuspension(Integer.parseInt(String.valueOf(data)));
                }
            }
        });

        saveSettingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the current settings under the profile held in BleData.currentProfile.
                bluetoothLeService.saveProfile(BleData.currentProfile);
            }
        });
    }

    @NonNull
    private View.OnClickListener getOnClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.menu_connection_layout:
                        FindDevicesActivity.start(MainActivity.this);
                        break;

                    case R.id.menu_device_settings_layout:
                        DeviceSettingsActivity.start(MainActivity.this);
                        break;

                    case R.id.menu_select_car_layout:
                        SelectCarModelActivity.start(MainActivity.this);
                        break;

                    case R.id.menu_about_layout:
                        AboutActivity.start(MainActivity.this);
                        break;

                    case R.id.settings_rename_profile_layout:
                        RenameProfileActivity.start(MainActivity.this);
                        break;

                    case R.id.settings_balance_control_layout:
                        BalanceControlActivity.start(MainActivity.this);
                        break;

                    case R.id.settings_show_mode_layout:
                        ShowModeActivity.start(MainActivity.this);
                        break;

                    case R.id.settings_speed_limit_layout:
                        SpeedLimitActivity.start(MainActivity.this);
                        break;
                }
                // The drawers close after any tap, including one whose id is not listed above.
                drawerLayout.closeDrawers();
            }
        };
    }

    private void updateWheelViews() {
        // The item list is rebuilt only when the device range differs from the one last given to
        // the manager. For example, after clearViews has stored 0 and 0, a range of 20 to 80
        // forces a rebuild.
        if (!wheelManager.isActualData(BleData.minValueMain, BleData.maxValueMain)) {
            wheelItemsList = getWheelItems(BleData.minValueMain, BleData.maxValueMain, true);
            wheelManager.updateWheelData(BleData.minValueMain, BleData.maxValueMain, wheelItemsList);
        }

        // The wheels can be changed only outside Show mode.
        wheelManager.enableWheels(!isShowModeOn);

        // Show mode has its own front and rear heights, which are shown instead of the main ones.
        final int leftPosition = isShowModeOn ? BleData.frontValueShowMode : BleData.frontValueMain;
        final int rightPosition = isShowModeOn ? BleData.rearValueShowMode : BleData.rearValueMain;

        // The wheels are moved only when the positions differ from those last applied, so repeated
        // alive commands with unchanged data do not scroll them. The target index is derived from
        // each value by getPosition.
        if (!wheelManager.isActualPositions(leftPosition, rightPosition)) {
            wheelManager.setLeftPosition(leftPosition);
            wheelManager.setRightPosition(rightPosition);

            setLeftWheelValue(leftWheel.getCurrentItemPosition(), getPosition(leftPosition));
            setRightWheelValue(rightWheel.getCurrentItemPosition(), getPosition(rightPosition));
        }
    }

    private void updateToolbar() {
        String currentProfileName = sharedPreferencesController.getCurrentProfileName();

        toolbarTitle.setText(currentProfileName);
        // In Show mode the title and subtitle use the Show mode strings instead of the profile
        // name and profile label, and the title tap is disabled.
        toolbarTitle.setText(isShowModeOn ? getString(R.string.main_screen__show) : currentProfileName);

        toolbarSubtitle.setText(isShowModeOn ? getString(R.string.main_screen__mode) : getString(R.string.main_screen__profile));

        toolbarTitleLayout.setEnabled(!isShowModeOn);
    }

    private void updateShowModeButton() {
        showModeButton.setSelected(isShowModeOn);
        showModeButton.setText(isShowModeOn ? getString(R.string.button__deactivate_show_mode) :
                getString(R.string.button__activate_show_mode));
    }

    private void updateSpeedLimitTextView() {
        // The speed text is filled in even when hidden, and it shows only when the status equals
        // SPEED_LIMIT_ON_STATUS. INVISIBLE keeps the text's layout space, unlike the GONE used in
        // clearViews.
        boolean isSpeedLimitOn = BleData.speedLimitStatus == SPEED_LIMIT_ON_STATUS;

        speedTextView.setText(getString(R.string.settings_block__speed, String.valueOf(BleData.speedLimitValue)));
        speedTextView.setVisibility(isSpeedLimitOn ? View.VISIBLE : View.INVISIBLE);
    }

    private void getCurrentModel() {
        // The preset and the side and wheel drawables all come from the model currently chosen in
        // CarHelper, and the side preset is looked up by that model's id.
        Model currentModel = CarHelper.getInstance(getResources()).getCurrentModel();

        sideCarView.init(CarStorage.getSidePresetById(currentModel.getId()),
                currentModel.getSideDrawableId(),
                currentModel.getWheelsDrawableId());
    }

    private void clearViews() {
        // Shows the disconnected state: controls disabled, the profile name as title, the Show
        // mode button reset and the speed text removed.
        enableUI(false);

        String currentProfileName = sharedPreferencesController.getCurrentProfileName();
        toolbarTitle.setText(currentProfileName);

        showModeButton.setSelected(false);
        showModeButton.setText(getString(R.string.button__activate_show_mode));

        speedTextView.setVisibility(View.GONE);

        // The same list object is emptied, refilled with one default item and passed with the
        // range 0 to 0. Storing that range makes updateWheelViews rebuild the list when real data
        // returns.
        wheelItemsList.clear();
        wheelItemsList.add(DEFAULT_WHEEL_VALUE);
        wheelManager.updateWheelData(0, 0, wheelItemsList);
    }

    private void checkAccess() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only M and newer have runtime permissions, so this branch is the only place the
            // location chain can start.
            final int hasLocationPermission = checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

            if (hasLocationPermission != PackageManager.PERMISSION_GRANTED) {
                // Without the permission, an explanatory dialog comes first. Its OK button
                // triggers the system request, whose answer arrives in onRequestPermissionsResult.
                showExplanatoryDialog();
            } else {
                checkLocationAccess();
            }
        }
    }

    private void showExplanatoryDialog() {
        DialogHelper.showDialogWithMessage(this, R.string.location_dialog__title, R.string.location_dialog__message,
                new DialogHelper.OkButtonClickListener() {
                    @Override
                    public void onOkButtonClicked() {
                        requestLocationPermission();
                    }
                });
    }

    /**
     * NewApi is suppressed because this method is reached only from the M-and-newer branch of
     * checkAccess.
     */
    @SuppressLint("NewApi")
    private void requestLocationPermission() {
        this.requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                PERMISSION_REQUEST_COARSE_LOCATION);
    }

    @SuppressLint("NewApi")
    private void checkLocationAccess() {
        // The client reports back to this activity through onConnected and onConnectionFailed.
        // connect() returns at once, and the result arrives later.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();

        locationRequest = LocationRequest.create();

        // High accuracy, with updates every 30 s and no faster than every 5 s. onConnected checks
        // the device settings against this request.
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
    }
}
