/*
 * Opens and shows the about screen. start builds an explicit intent from the calling activity.
 * onCreate sets the toolbar from the screen__about string over the activity_about layout that
 * getLayoutResource returns.
 */
package biz.valnonix.temp.activesuspensioncontrol.presentation.menu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import biz.valnonix.temp.activesuspensioncontrol.R;
import biz.valnonix.temp.activesuspensioncontrol.presentation.BaseActivity;

/**
 * Shows what the app is and its version.
 */
public class AboutActivity extends BaseActivity {

    /**
     * The caller's activity is both the intent's context and the one that starts it.
     */
    public static void start(Activity startingActivity) {
        Intent intent = new Intent(startingActivity, AboutActivity.class);
        startingActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        updateToolbarStyle(getString(R.string.screen__about));
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_about;
    }
}
