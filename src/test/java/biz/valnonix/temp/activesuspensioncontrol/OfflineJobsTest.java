/*
 * Covers what works with no controller: the start screen, location access, choosing a car model,
 * the about screen and how the car pictures are drawn. launchWithLocation is used where a test
 * must already be past location access. host.launch alone stops at the dialog that explains
 * location access, as the location tests show. Saved choices are read back from the app's
 * SharedPreferencesController.
 */
package biz.valnonix.temp.activesuspensioncontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import biz.valnonix.temp.activesuspensioncontrol.presentation.main.MainActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.AboutActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel.CarsActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.menu.selectcarmodel.SelectCarModelActivity;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.RulerView;
import biz.valnonix.temp.activesuspensioncontrol.presentation.views.SideCarView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

/** The jobs that need no controller: start, location access, car models, about. */
public class OfflineJobsTest extends RunningApp {

    @Test
    public void startShowsTheMainScreenWithItsControlsOff() {
        Activity activity = launchWithLocation();

        assertTrue(activity instanceof MainActivity);
        // The font path is set while the app starts, before any screen exists.
        assertEquals("fonts/Lato-Light.ttf", CalligraphyConfig.get().getFontPath());
        assertNotNull(ASCApplication.getInstance().getSharedPreferencesController());
        assertTrue(view(R.id.left_image_button) instanceof ImageButton);
        assertTrue(view(R.id.car_view) instanceof SideCarView);
        assertTrue(view(R.id.left_ruler_view) instanceof RulerView);
        assertTrue(view(R.id.right_ruler_view) instanceof RulerView);
        // Profile 1 is in front, and every control stays disabled while no device is connected.
        assertEquals("1", text(R.id.toolbar_title));
        assertEquals(application.getString(R.string.button__activate_show_mode), text(R.id.top_button));
        assertFalse(view(R.id.top_button).isEnabled());
        assertFalse(view(R.id.bottom_button).isEnabled());
        assertFalse(view(R.id.left_wheel).isEnabled());
        assertFalse(view(R.id.right_wheel).isEnabled());

        assertTrue(view(R.id.main_activity_drawer_layout) instanceof DrawerLayout);
        assertNotNull(view(R.id.menu_connection_layout));
        assertNotNull(view(R.id.settings_speed_limit_layout));
    }

    @Test
    public void locationAccessIsExplainedAskedAndChecked() {
        Activity activity = host.launch();
        // A plain launch first shows the dialog that explains location access.
        assertEquals(application.getString(R.string.location_dialog__title), text(R.id.dialog_title));

        tap(R.id.dialog_button);
        // The dialog button asks for coarse location, which is the first permission of the
        // request.
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        host.answerPermission(true);
        // Robolectric's device has no Google Play services: the client's connection fails on the
        // library's own thread, so only the client that the screen built is checked.
        GoogleApiClient client = ReflectionHelpers.getField(activity, "googleApiClient");
        // googleApiClient is read by reflection, so renaming that field breaks this test.
        assertTrue(client.hasApi(LocationServices.API));
        assertTrue(client.isConnectionCallbacksRegistered((MainActivity) activity));
    }

    @Test
    public void deniedOrCancelledLocationAccessClosesTheScreen() {
        host.launch();
        tap(R.id.dialog_button);
        host.answerPermission(false);
        // settle returns null once no activity is left, so refusal closes the app.
        assertNull(host.settle());

        // An interrupted request answers with no results.
        Activity activity = host.launch();
        tap(R.id.dialog_button);
        // Empty arrays stand for a request that was interrupted, and it must close the app the
        // same way.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, new String[0], new int[0]);
        assertNull(host.settle());
    }

    @Test
    public void carModelsAreListedAndTheChoiceIsSavedAndDrawn() {
        launchWithLocation();
        assertTrue(tap(R.id.menu_select_car_layout) instanceof SelectCarModelActivity);
        ExpandableListView list = view(R.id.car_expandable_list_view);
        // Grouped by name and ordered by position: Audi A6 4G first with its two body types.
        assertEquals(21, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Audi A6 4G", text(R.id.group_name));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // A one-model car is checked by its header and saved.
        int a8 = 2;
        // With no group expanded, flat position 2 is the third group header, a car with one model.
        list.performItemClick(list.getChildAt(a8), a8, list.getItemIdAtPosition(a8));
        host.idle(STEP);
        assertEquals("audi_a8_4h_sedan", ASCApplication.getInstance().getSharedPreferencesController().getCurrentCarId());
        // Index 1 takes the second view with that id.
        assertTrue(host.find(R.id.group_check_icon, 1).isSelected());

        // A car with several models expands, and a child tap saves that model.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        host.idle(STEP);
        assertTrue(list.isGroupExpanded(0));
        // Once group 0 is expanded, flat position 0 is its header, 1 its first child and 2 its
        // second, the sedan.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        host.idle(STEP);
        assertEquals("audi_a6_4g_sedan", ASCApplication.getInstance().getSharedPreferencesController().getCurrentCarId());

        host.back();
        SideCarView car = view(R.id.car_view);
        // Back on the main screen, the car view has a height after the choice.
        assertTrue(car.getMeasuredHeight() > 0);
    }

    @Test
    public void aCarsModelsAreShownAndTheTappedOneSaved() {
        launchWithLocation();
        tap(R.id.menu_select_car_layout);
        // Tapping the first group's name opens its models in CarsActivity, not the list's item
        // click.
        assertTrue(tap(R.id.group_name) instanceof CarsActivity);

        RecyclerView models = view(R.id.cars_recycler_view);
        // The first car has two models; the first row shows its full name.
        assertEquals(2, models.getAdapter().getItemCount());
        assertEquals("Audi A6 4G Avant", text(R.id.car_model_name));
        View sedan = models.getChildAt(1);
        sedan.performClick();
        host.idle(STEP);

        // The tapped second row becomes selected, and its id is saved as the current car.
        assertTrue(sedan.isSelected());
        assertEquals("audi_a6_4g_sedan", ASCApplication.getInstance().getSharedPreferencesController().getCurrentCarId());
    }

    @Test
    public void aboutOpensFromTheDrawer() {
        launchWithLocation();
        assertTrue(tap(R.id.menu_about_layout) instanceof AboutActivity);
        // The about screen puts its title in the toolbar subtitle.
        assertEquals(application.getString(R.string.screen__about), text(R.id.toolbar_subtitle));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCarFillsAViewWiderThanItsPictures() {
        launchWithLocation();
        assertDrawnToTheRightEnd(view(R.id.car_view));
        tap(R.id.settings_balance_control_layout);
        assertDrawnToTheRightEnd(view(R.id.front_rear_car_view));
    }

    /** Lays the view out twice as wide as the car pictures, which are 800 px side on. */
    private static void assertDrawnToTheRightEnd(View view) {
        // 1600 px is twice the 800 px width of the side pictures.
        int width = 1600;
        // The width is fixed, and an unspecified height lets the view choose its own.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, width, view.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // A visible pixel 20 px from the right edge, at mid height, shows the picture is drawn
        // across the full width rather than stopping at 800 px.
        assertNotEquals(0, Color.alpha(bitmap.getPixel(width - 20, view.getMeasuredHeight() / 2)));
    }
}
