/*
 * Base for the app's screens. It inflates the subclass layout, binds BluetoothLeService, finds the
 * shared toolbar views and listens for the system Bluetooth on/off broadcast while in the
 * foreground. On power-off it calls turnOffReconnect(false) on the service and clears BleData. On
 * power-on it calls turnOffReconnect(true) and connects to the saved device address. Start and
 * stop events go to the application object, whose from-background flag decides whether onResume
 * switches Bluetooth back on.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.ASCApplication;
import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.bt.BluetoothLeService;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.utils.SharedPreferencesController;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public abstract class BaseActivity extends Activity {

    protected static final int SPEED_LIMIT_ON_STATUS = 1;
    protected static final int SPEED_LIMIT_OFF_STATUS = 0;

    protected SharedPreferencesController sharedPreferencesController;

    protected BluetoothAdapter bluetoothAdapter;
    protected BluetoothLeService bluetoothLeService;

    /**
     * Static, so every activity sees the value set by whichever instance received the last state
     * broadcast: true after Bluetooth turns on, false after it turns off.
     */
    protected static boolean needTurnOnBluetooth;

    protected Toolbar toolbar;
    protected ImageView leftImageButton;
    protected TextView toolbarTitle;
    protected TextView toolbarSubtitle;
    protected LinearLayout toolbarTitleLayout;
    protected ImageView rightImageButton;
    protected View bottomLine;
    protected View connectionIndicator;

    /**
     * bluetoothLeService is null from onCreate until this callback runs, and again after a
     * disconnect, so each use in this class checks for null first.
     */
    protected ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            bluetoothLeService = ((BluetoothLeService.LocalBinder) iBinder).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            bluetoothLeService = null;
        }
    };


    private BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // A missing extra yields -1, which matches neither case, so it is ignored along
                // with the intermediate turning-on and turning-off states.
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        needTurnOnBluetooth = false;
                        if (bluetoothLeService != null) {
                            bluetoothLeService.turnOffReconnect(false);
                        }
                        bluetoothTurnedOff();
                        break;
                    case BluetoothAdapter.STATE_ON:
                        needTurnOnBluetooth = true;
                        if (bluetoothLeService != null) {
                            bluetoothLeService.turnOffReconnect(true);
                        }
                        bluetoothTurnedOn();
                        break;
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar, since findViewById finds nothing until the
        // content view exists.
        setContentView(getLayoutResource());
        sharedPreferencesController = ((ASCApplication) getApplication()).getSharedPreferencesController();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        initToolbar();

        Intent gattServiceIntent = new Intent(this, BluetoothLeService.class);
        bindService(gattServiceIntent, serviceConnection, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindService(serviceConnection);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered only between onResume and onPause, so a Bluetooth state change while this
        // screen is paused raises no callback here.
        registerReceiver(bluetoothStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        // Bluetooth is enabled automatically only when the application flags a return from
        // background; clearing the flag right away means a later resume does not enable it again.
        if (!bluetoothAdapter.isEnabled() && ASCApplication.getInstance().isFromBackground()) {
            bluetoothAdapter.enable();
            ASCApplication.getInstance().setFromBackground(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(bluetoothStateReceiver);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with onActivityStopped in onStop, so the application receives both events for
        // every screen built on this class.
        ASCApplication.getInstance().onActivityStarted(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ASCApplication.getInstance().onActivityStopped(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Needs initToolbar to have run, which happens in onCreate; turns the toolbar into a
     * back-button page whose subtitle shows the given name in large white text.
     */
    protected void updateToolbarStyle(String name) {
        leftImageButton.setImageResource(R.drawable.ic_back);
        leftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX; the default sp unit would
        // scale the size a second time.
        toolbarSubtitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_size_large));
        toolbarSubtitle.setText(name);
        toolbarSubtitle.setTextColor(getResources().getColor(R.color.white));
        toolbarTitle.setVisibility(View.GONE);
        rightImageButton.setVisibility(View.INVISIBLE);
        bottomLine.setBackgroundResource(R.color.white);
    }

    protected abstract int getLayoutResource();

    /**
     * Derived only from BleData.currentProfile, so it becomes false as soon as BleData.reset()
     * runs, for example when Bluetooth is switched off.
     */
    protected boolean hasConnection() {
        return BleData.currentProfile != BleData.EMPTY_CURRENT_PROFILE;
    }

    protected void bluetoothTurnedOn() {
        String currentDeviceAddress = sharedPreferencesController.getCurrentDeviceAddress();
        // Connects only when a device address has been saved and the service is already bound;
        // otherwise this power-on event is dropped and nothing retries it.
        if (!currentDeviceAddress.isEmpty() && bluetoothLeService != null) {
            bluetoothLeService.connect(false, currentDeviceAddress);
        }
    }

    protected void bluetoothTurnedOff() {
        BleData.reset();
    }

    private void initToolbar() {
        // The layout from getLayoutResource must contain activity_toolbar with all these child
        // ids; otherwise the toolbar methods fail on a null view.
        toolbar = findViewById(R.id.activity_toolbar);
        leftImageButton = toolbar.findViewById(R.id.left_image_button);
        toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbarSubtitle = toolbar.findViewById(R.id.toolbar_subtitle);
        toolbarTitleLayout = toolbar.findViewById(R.id.toolbar_title_layout);
        rightImageButton = toolbar.findViewById(R.id.right_image_button);
        bottomLine = toolbar.findViewById(R.id.bottom_line);
        connectionIndicator = toolbar.findViewById(R.id.connection_indicator);
    }
}
