/*
 * Edits the current profile name. The field is filled with the stored name and the cursor is
 * placed at its end. Pressing confirm saves the trimmed text to shared preferences, hides the soft
 * keyboard and closes the screen.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;

public class RenameProfileActivity extends BaseActivity {

    private AppCompatEditText profileNameEditText;
    private TextView confirmButton;



    public static void start(Activity activity) {
        Intent intent = new Intent(activity, RenameProfileActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        updateToolbarStyle(getString(R.string.screen__rename_profile));

        // Views must be looked up before listeners are attached and before fillView writes into
        // the field.
        initView();
        initListeners();
        fillView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_rename_profile;
    }

    private void initView() {
        profileNameEditText = findViewById(R.id.profile_name_edit_text);
        confirmButton = findViewById(R.id.confirm_button);
    }

    private void initListeners() {
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves, then hides the keyboard through the field's window token while the window
                // is still up, and only then finishes.
                renameProfile();
                hideKeyboard();

                finish();
            }
        });
    }

    private void renameProfile() {
        // Leading and trailing spaces are removed before saving; the result is stored as is.
        String newProfileName = profileNameEditText.getText().toString().trim();
        sharedPreferencesController.saveCurrentProfileName(newProfileName);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(profileNameEditText.getWindowToken(), 0);
    }

    private void fillView() {
        String currentProfileName = sharedPreferencesController.getCurrentProfileName();
        profileNameEditText.setText(currentProfileName);

        // Puts the cursor after the last character of the prefilled name.
        profileNameEditText.setSelection(profileNameEditText.getText().length());
    }
}
