/*
 * First step of changing the pin: the typed pin is compared with the pin stored in preferences,
 * with no Bluetooth exchange. A match opens EnterNewPasswordActivity, which finishes this screen.
 * A mismatch clears the field and shows the error text.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu.password;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import biz.valnonix.temp.activesuspensioncontrol.R;

public class ChangePasswordActivity extends BasePasswordActivity {

    /**
     * The caller is not finished, so back from this screen returns to it.
     */
    public static void start(Activity activity) {
        Intent intent = new Intent(activity, ChangePasswordActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__change_password));

        // This private initViews is separate from the base's private one. The base's version
        // already ran in super.onCreate and bound the views that are used here.
        initViews();
        initListener();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_password;
    }

    /**
     * Left empty, so device replies broadcast while this screen is open have no effect here.
     */
    @Override
    protected void checkData() {
    }

    private void initViews() {
        passwordInfoTextView.setText(
                getString(
                        R.string.password_screen__change_password,
                        sharedPreferencesController.getCurrentDeviceName()
                )
        );
        bottomButton.setText(getString(R.string.button__next));
    }

    private void initListener() {
        bottomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkPassword();
            }
        });
    }

    // The current password is checked locally against the stored pin
    private void checkPassword() {
        String password = sharedPreferencesController.getCurrentDevicePin();
        // Exact string match. Example: stored "1234" and typed "1243" fails, so the field is
        // cleared and the error is shown.
        if (password.equals(passwordView.getText().toString())) {
            EnterNewPasswordActivity.start(this);
        } else {
            clearField();
            showErrorMessage();
        }
    }
}
