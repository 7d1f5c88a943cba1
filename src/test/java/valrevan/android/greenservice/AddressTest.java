/*
 * Drives the address screens end to end under Robolectric. A logged-in menu leads through the
 * account list to the address list, where a row is added through ParishActivity and MapsActivity,
 * deleted after a confirm dialog and opened in ShowLocationActivity. The static helpers tap rows
 * by dispatching real touch events and advance the paused main looper by fixed times. They also
 * hand activity results back by hand, since Robolectric does not deliver them between activities
 * on its own. Each test starts after TestSupport.BACKEND.reset(), so rows added or deleted by one
 * test are not seen by the next.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.greenservice.activities.MapsActivity;
import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.ParishActivity;
import valrevan.android.greenservice.activities.PersonalAddressActivity;
import valrevan.android.greenservice.activities.ShowLocationActivity;
import valrevan.android.greenservice.activities.SpecificationActivity;
import valrevan.android.greenservice.activities.SplashActivity;
import valrevan.android.greenservice.adapter.PersonalAddressAdapter;
import valrevan.android.greenservice.classes.PersonalAddress;
import valrevan.android.greenservice.database.SQLController;

/** The user's addresses (list, add through parish and map, delete, show on the map). */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    /**
     * The mobile number the stored user logs in with; its backend user id goes into every UserId
     * extra these tests build.
     */
    static final String MOBILE = "09120000000";

    @Before
    public void setUp() throws Exception {
        // The first test expects exactly two listed addresses, then three, then two; rows left
        // behind by another test would shift those counts.
        TestSupport.BACKEND.reset();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        TestSupport.settle();
    }

    @Test
    public void addressesAreListedAddedDeletedAndShownOnTheMap() {
        MenuActivity menu = loggedInMenu();
        menu.findViewById(R.id.btn_profile).performClick();
        SpecificationActivity account = TestSupport.follow(SpecificationActivity.class);
        // The account list's third row (adapter position 2) is the one that opens the address
        // list.
        tapRow(account.findViewById(R.id.recycler_view), 2);
        PersonalAddressActivity addresses = TestSupport.follow(PersonalAddressActivity.class);
        RecyclerView list = addresses.findViewById(R.id.recycler_view);
        // The list loads asynchronously, so the test polls until both rows are bound instead of
        // reading the adapter at once.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(TestSupport.visibleTexts(addresses).contains("تهران - ونک"));

        addresses.findViewById(R.id.btn_new_address).performClick();
        addAddress(addresses, "تجریش", new LatLng(35.81, 51.42), "تجریش، کوچه یاس، پلاک ۳");
        // Lets the handed-back result be processed and the list refreshed before the count is
        // checked.
        idle(100);
        assertEquals(3, list.getAdapter().getItemCount());
        // Only laid-out rows have views, so the new third row is scrolled into view and laid out
        // before its text is looked for.
        list.scrollToPosition(2);
        idle(100);
        assertTrue(TestSupport.visibleTexts(addresses).contains("تجریش، کوچه یاس، پلاک ۳"));

        // The first address is deleted after confirming.
        list.scrollToPosition(0);
        idle(100);
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, hence the
        // scroll and idle first.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.btn_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_confirm).performClick();
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertFalse(TestSupport.visibleTexts(addresses).contains("تهران - ونک"));

        // The new address (now the second row) is shown at its point.
        idle(100);
        // After the first row is deleted the added address moves from position 2 to position 1.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.btn_show_on_map).performClick();
        ShowLocationActivity location = TestSupport.follow(ShowLocationActivity.class);
        GoogleMap map = map(location);
        assertEquals(new LatLng(35.81, 51.42), map.getMarkers().get(0).getPosition());
        assertEquals(new LatLng(35.81, 51.42), map.getCameraPosition().target);

        // What the stand-in keeps is what a new visit lists.
        PersonalAddressActivity again = TestSupport.show(PersonalAddressActivity.class, addresses.getIntent());
        RecyclerView stored = again.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> stored.getAdapter().getItemCount() == 2);
        assertTrue(TestSupport.visibleTexts(again).contains("تجریش، کوچه یاس، پلاک ۳"));
    }

    @Test
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void aReusedRowOfAnAddressWithoutTitleShowsNoEarlierTitle() {
        // The screen is started directly with a UserId extra, skipping login, only to supply a
        // context and intent for the adapter.
        PersonalAddressActivity screen = TestSupport.show(PersonalAddressActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalAddressActivity.class).putExtra("UserId", TestSupport.BACKEND.userId(MOBILE)));
        Gson gson = new Gson();
        // Gson fills the fields without a constructor; the second title is a single space, a blank
        // title.
        List<PersonalAddress> two = Arrays.asList(gson.fromJson("{\"title\":\"منزل\",\"address\":\"ونک\"}", PersonalAddress.class),
                gson.fromJson("{\"title\":\" \",\"address\":\"تجریش\"}", PersonalAddress.class));
        RecyclerView.Adapter addresses = new PersonalAddressAdapter(two, screen, screen.getIntent());
        // One view holder bound to position 0 and then to position 1 acts like a recycled row.
        RecyclerView.ViewHolder row = addresses.createViewHolder(new FrameLayout(screen), 0);
        addresses.bindViewHolder(row, 0);
        addresses.bindViewHolder(row, 1);
        // Binding the blank title must clear the text view, not leave the first row's title in it.
        assertEquals("", ((TextView) row.itemView.findViewById(R.id.tv_title)).getText().toString());
    }

    @Test
    public void leavingWhileTheListLoadsClosesItsDialog() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalAddressActivity.class)
                .putExtra("UserId", TestSupport.BACKEND.userId(MOBILE));
        ActivityController<PersonalAddressActivity> screen = Robolectric.buildActivity(PersonalAddressActivity.class, intent)
                .create().start().resume();
        // The progress dialog is already showing after resume because the list is still loading.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        screen.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void parishesAreCachedAndSearchedAndTheMapNeedsAnAddressText() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ParishActivity.class)
                .putExtra("UserId", TestSupport.BACKEND.userId(MOBILE)).putExtra("CityId", 1).putExtra("CityTitle", "تهران");
        ParishActivity parish = TestSupport.show(ParishActivity.class, intent);
        RecyclerView parishes = parish.findViewById(R.id.recycler_view);
        // Four parishes arrive for city 1 from the backend; the database count then shows each was
        // stored once.
        TestSupport.waitFor(() -> parishes.getAdapter().getItemCount() == 4);
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        assertEquals(4, db.countParish(1));
        db.close();

        // A second visit lists the cached parishes (in the database's order, by title); the search
        // narrows them.
        ParishActivity cached = TestSupport.show(ParishActivity.class, intent);
        RecyclerView cachedList = cached.findViewById(R.id.recycler_view);
        // No waiting here: the second visit fills the list right away from the cached rows.
        assertEquals(4, cachedList.getAdapter().getItemCount());
        idle(100);
        assertEquals("تجریش", ((TextView) cachedList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_title)).getText().toString());
        ((TextView) cached.findViewById(R.id.input_parish)).setText("نارمک");
        // Setting the search text narrows the list without any further call.
        assertEquals(1, cachedList.getAdapter().getItemCount());
        tapRow(cachedList, 0);
        MapsActivity maps = TestSupport.follow(MapsActivity.class);
        idle(100);

        // No address text: refused. Without a tap on the map the parish centre is taken.
        maps.findViewById(R.id.btn_register).performClick();
        assertTrue(showsSoon(maps, " لطفاً آدرس را وارد نمایید "));
        // With no tap on the map, the camera stays on the chosen parish's centre, which is also
        // the point returned below.
        assertEquals(new LatLng(35.741, 51.503), map(maps).getCameraPosition().target);
        ((TextView) maps.findViewById(R.id.input_address)).setText("نارمک، میدان هفت حوض");
        idle(3000); // the button is locked for 3 s after a press
        maps.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(maps::isFinishing);
        // The coordinates come back as string extras, not doubles.
        assertEquals("35.741", shadowOf(maps).getResultIntent().getStringExtra("latitude"));
        assertEquals("51.503", shadowOf(maps).getResultIntent().getStringExtra("longitude"));
    }

    /**
     * From a screen that has just opened ParishActivity for an address: searches the parish, taps
     * the point on the map, types the address, registers it and hands the results back as the
     * system would.
     */
    static void addAddress(Activity caller, String parishTitle, LatLng point, String address) {
        ParishActivity parish = TestSupport.follow(ParishActivity.class);
        RecyclerView parishes = parish.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> parishes.getAdapter().getItemCount() > 0);
        ((TextView) parish.findViewById(R.id.input_parish)).setText(parishTitle);
        // Taps the first row left after the search text narrowed the list.
        tapRow(parishes, 0);
        MapsActivity maps = TestSupport.follow(MapsActivity.class);
        map(maps).simulateMapClick(point);
        ((TextView) maps.findViewById(R.id.input_address)).setText(address);
        maps.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(maps::isFinishing);
        // Results go back in this order, so the parish screen has handled the map's result before
        // its own result is read and passed on.
        giveResult(maps, parish);
        giveResult(parish, caller);
    }

    static MenuActivity loggedInMenu() {
        // A stored user row lets SplashActivity open MenuActivity directly; the avatar path points
        // at the backend's base URL.
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        db.insertUser(MOBILE, TestSupport.BACKEND.baseUrl() + "img/avatar2.png", "", "مریم", "احمدی",
                TestSupport.BACKEND.userId(MOBILE), 1, "تهران");
        db.close();
        TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return TestSupport.follow(MenuActivity.class);
    }

    /** Whether the text shows within five seconds (a snackbar waits for the one before it). */
    static boolean showsSoon(Activity activity, String text) {
        // Polls up to 50 times, 100 ms of looper time each, so at most 5 s before the final check.
        for (int i = 0; i < 50 && !TestSupport.visibleTexts(activity).contains(text); i++)
            idle(100);
        return TestSupport.visibleTexts(activity).contains(text);
    }

    static GoogleMap map(Activity activity) {
        List<GoogleMap> map = new ArrayList<>();
        ((MapView) activity.findViewById(R.id.map)).getMapAsync(map::add);
        idle(10);
        return map.get(0);
    }

    static void giveResult(Activity from, Activity to) {
        // The caller receives the finished activity's own intent as the request, with the result
        // code and data that activity set.
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        idle(100);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** A finger's tap on the row at an adapter position (the list's touch listeners and the row). */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle(100);
        // Unlike performClick on the row, dispatching to the list goes through the RecyclerView's
        // item touch listeners.
        tap(list, list.findViewHolderForAdapterPosition(position).itemView);
    }

    /** A finger's tap on the centre of target, given to the view group that holds it. */
    static void tap(ViewGroup holder, View target) {
        int[] h = new int[2];
        int[] t = new int[2];
        holder.getLocationInWindow(h);
        target.getLocationInWindow(t);
        // Coordinates are made relative to the holder. For example, a holder at (0, 100) and a
        // 480×80 target at (0, 300) give x = 240 and y = 240.
        float x = t[0] - h[0] + target.getWidth() / 2f;
        float y = t[1] - h[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // DOWN and UP share the same down time, with UP 50 ms later; idling 300 ms afterwards lets
        // the resulting click run.
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        holder.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle(300);
    }
}
