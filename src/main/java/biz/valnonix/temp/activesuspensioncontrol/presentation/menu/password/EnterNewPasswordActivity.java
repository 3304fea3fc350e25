/*
 * Second step of changing the pin. The confirm button sends the typed pin to the device through
 * bluetoothLeService.changePassword. The device's reply arrives as an ACTION_NEW_COMMAND broadcast
 * that triggers checkData. If BleData.changePassword is "ok", the typed pin is written to
 * preferences and a dialog is shown; its OK button closes the screen. Any other reply leaves the
 * screen unchanged, with no error shown.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.model.BleData;
import biz.valnonix.temp.activesuspensioncontrol.utils.DialogHelper;

public class EnterNewPasswordActivity extends BasePasswordActivity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, EnterNewPasswordActivity.class);
        activity.startActivity(intent);
        // The calling activity is finished, so leaving this screen does not return to the old-pin
        // check.
        activity.finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__change_password));

        initViews();
        initListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_password;
    }

    @Override
    protected void checkData() {
        // Read on every ACTION_NEW_COMMAND broadcast, whatever command arrived. A value left at
        // "ok" from an earlier exchange also passes this check.
        String password = BleData.changePassword;
        if (password.equals(CORRECT_PASSWORD)) {
            // The pin is saved before the dialog opens, so preferences already hold the new pin
            // when the user sees the success message.
            changePin();
            showDialog();
        }
    }

    private void changePin() {
        // Taken from the field when the reply arrives, not when the button was pressed.
        String pin = passwordView.getText().toString();
        sharedPreferencesController.changePin(pin);
    }

    private void showDialog() {
        DialogHelper.showDialogWithMessage(
                this,
                R.string.password_dialog__title,
                R.string.password_dialog__message,
                new DialogHelper.OkButtonClickListener() {
                    @Override
                    public void onOkButtonClicked() {
                        EnterNewPasswordActivity.this.finish();
                    }
                }
        );
    }

    private void initViews() {
        passwordInfoTextView.setText(
                getString(
                        R.string.password_screen__new_password,
                        sharedPreferencesController.getCurrentDeviceName()
                )
        );
        bottomButton.setText(getString(R.string.button__confirm));
    }

    private void initListener() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only sends the pin; the outcome is handled in checkData once the reply broadcast
                // arrives.
                bluetoothLeService.changePassword(passwordView.getText().toString());
            }
        });
    }
}
