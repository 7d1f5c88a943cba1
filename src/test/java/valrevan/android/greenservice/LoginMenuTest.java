/*
 * Drives the app under Robolectric as a user would, starting from SplashActivity each time. It
 * covers login by SMS code, registration with name and city, changing the city, the menu,
 * sub-menu, banners and search, logging out, and the push-token screen. Screens are chained with
 * TestSupport.follow, which takes the activity that the previous step started. The helpers at the
 * end are shared with other tests. startApp and smsCodeScreenFor lead to the login screens.
 * loggedIn writes a user row to the phone's database before the splash screen, so the app opens
 * straight in the menu. tapRow sends real touch events, since the lists react to touches rather
 * than to performClick.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.drawable.PictureDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import valrevan.android.greenservice.activities.CityActivity;
import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.PersonalNameActivity;
import valrevan.android.greenservice.activities.PreOrderActivity;
import valrevan.android.greenservice.activities.SmsCodeActivity;
import valrevan.android.greenservice.activities.SpecificationActivity;
import valrevan.android.greenservice.activities.SplashActivity;
import valrevan.android.greenservice.activities.StartActivity;
import valrevan.android.greenservice.activities.SubMenuActivity;
import valrevan.android.greenservice.activities.TermsConditionActivity;
import valrevan.android.greenservice.activities.TestActivity;
import valrevan.android.greenservice.adapter.MenuAdapter;
import valrevan.android.greenservice.adapter.PhotoAdapter;
import valrevan.android.greenservice.classes.Photo;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** Log in, registration, the city, the menu, log out and the token screen as a user goes through them, from the launcher, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuTest {

    @Before
    public void freshBackend() throws IOException {
        TestSupport.BACKEND.reset();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Lets work the app left pending finish before the next test resets the backend.
        TestSupport.settle();
    }

    @Test
    public void logInWithMobileNumberAndSmsCode() {
        // Persian digits are typed here, while the code is looked up under Latin digits, so the
        // app has to normalise the number before sending it.
        SmsCodeActivity sms = smsCodeScreenFor("۰۹۱۲۰۰۰۰۰۰۰");
        ((EditText) sms.findViewById(R.id.peet_sms_code)).setText(TestSupport.BACKEND.smsCode("09120000000"));
        // Runs 1.5 s of main-looper time, so the delayed step after a full code is entered can
        // run.
        idleFor(1500);

        MenuActivity menu = TestSupport.follow(MenuActivity.class);
        assertTrue(TestSupport.visibleTexts(menu).contains("تعمیرات لوازم خانگی"));
        assertEquals("تهران", ((TextView) menu.findViewById(R.id.tv_citytitle)).getText().toString());
        ContentValues user = storedUserRow();
        assertEquals(1001L, (long) user.getAsLong("UserId"));
        assertEquals("09120000000", user.getAsString("UserName"));
        // The cities are stored in the background, so this waits until the local City table holds
        // all three.
        TestSupport.waitFor(() -> count("City") == 3);
    }

    @Test
    public void newUserGivesHisNameAndChoosesHisCity() {
        SmsCodeActivity sms = smsCodeScreenFor("09350000000");
        ((EditText) sms.findViewById(R.id.peet_sms_code)).setText(TestSupport.BACKEND.smsCode("09350000000"));
        idleFor(1500);

        PersonalNameActivity name = TestSupport.follow(PersonalNameActivity.class);
        // The rules link opens the terms screen; the name screen stays usable behind it for the
        // rest of the form.
        name.findViewById(R.id.tv_rule).performClick();
        TestSupport.follow(TermsConditionActivity.class);
        ((EditText) name.findViewById(R.id.input_name)).setText("علی");
        ((EditText) name.findViewById(R.id.input_family)).setText("رضایی");
        ((EditText) name.findViewById(R.id.input_introducer_code)).setText("1001");
        name.findViewById(R.id.chk_accept_rule).performClick();
        name.findViewById(R.id.btn_login).performClick();

        CityActivity city = TestSupport.follow(CityActivity.class);
        // The introducer code typed on the name screen reaches the city screen as an intent extra.
        assertEquals("1001", city.getIntent().getStringExtra("IntroducerCode"));
        RecyclerView cities = city.findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> cities.getAdapter().getItemCount() == 3);
        ((EditText) city.findViewById(R.id.input_city)).setText("کرج");
        // Typing a city name filters the three cities down to one row, which is then tapped.
        assertEquals(1, cities.getAdapter().getItemCount());
        tapRow(cities, 0);

        MenuActivity menu = TestSupport.follow(MenuActivity.class);
        assertEquals("کرج", ((TextView) menu.findViewById(R.id.tv_citytitle)).getText().toString());
        assertEquals(3, ((GridView) menu.findViewById(R.id.grid)).getAdapter().getCount());
        ContentValues user = storedUserRow();
        // The chosen city is id 2 both in the local user row and on the server, as userOnServer
        // reads it back.
        assertEquals(2, (int) user.getAsInteger("CityId"));
        assertEquals("علی", user.getAsString("FirstName"));
        Users onServer = userOnServer(TestSupport.BACKEND.userId("09350000000"));
        assertEquals(2, onServer.getCityId());
        assertEquals("رضایی", onServer.getLastName());
    }

    @Test
    public void changingTheCityReloadsMenuAndServiceGroups() {
        MenuActivity menu = loggedIn();
        AutoCompleteTextView search = menu.findViewById(R.id.input_search);
        TestSupport.waitFor(() -> search.getAdapter() != null);
        // Counts for Tehran: 9 services in the search adapter and 4 groups in the grid. After the
        // switch to Karaj they become 8 and 3.
        assertEquals(9, search.getAdapter().getCount());
        assertEquals(4, ((GridView) menu.findViewById(R.id.grid)).getAdapter().getCount());

        menu.findViewById(R.id.btn_city).performClick();
        // The city picker is a MaterialDialog; its list lives in the dialog's custom view, not in
        // the activity.
        RecyclerView cities = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.recycler_view);
        TestSupport.waitFor(() -> cities.getAdapter().getItemCount() == 3);
        tapRow(cities, 1);

        TestSupport.waitFor(() -> ((GridView) menu.findViewById(R.id.grid)).getAdapter().getCount() == 3);
        TestSupport.waitFor(() -> search.getAdapter().getCount() == 8);
        assertEquals("کرج", ((TextView) menu.findViewById(R.id.tv_citytitle)).getText().toString());
        // The change is kept in the local row and sent to the server for user 1001.
        assertEquals(2, (int) storedUserRow().getAsInteger("CityId"));
        assertEquals(2, userOnServer(1001).getCityId());
        // Karaj has no gardening, so its banner goes too, and the account screen's new order shows Karaj's menu.
        assertEquals(2, ((RecyclerView) menu.findViewById(R.id.slider_recycler_view)).getAdapter().getItemCount());
        menu.findViewById(R.id.btn_profile).performClick();
        // A new order started from the account screen opens a fresh menu, which must also show
        // Karaj's 3 groups and 2 banners.
        TestSupport.follow(SpecificationActivity.class).findViewById(R.id.btn_neworder).performClick();
        MenuActivity again = TestSupport.follow(MenuActivity.class);
        assertEquals(3, ((GridView) again.findViewById(R.id.grid)).getAdapter().getCount());
        assertEquals(2, ((RecyclerView) again.findViewById(R.id.slider_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void menuSubMenuBannerAndSearchOpenTheService() {
        MenuActivity menu = loggedIn();
        GridView grid = menu.findViewById(R.id.grid);
        // Builds grid row 0 through the adapter and clicks its text, which runs the adapter's
        // listener.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.gridview_text).performClick();

        SubMenuActivity sub = TestSupport.follow(SubMenuActivity.class);
        RecyclerView list = sub.findViewById(R.id.recycler_view);
        // The first tap goes one level down, and the list reloads to 2 rows. The second tap opens
        // service 111.
        assertEquals(3, list.getAdapter().getItemCount());
        tapRow(list, 0);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        tapRow(list, 0);
        assertEquals(111, opened(PreOrderActivity.class).getIntExtra("ServiceTypeId", 0));

        AutoCompleteTextView search = menu.findViewById(R.id.input_search);
        // Banners open only once the services are loaded, which the search adapter shows.
        TestSupport.waitFor(() -> search.getAdapter() != null);
        tapRow(menu.findViewById(R.id.slider_recycler_view), 1);
        assertEquals(13, opened(PreOrderActivity.class).getIntExtra("ServiceTypeId", 0));

        search.setText("برق");
        TestSupport.waitFor(() -> search.getAdapter().getCount() == 1);
        search.showDropDown();
        // The search hits are a ListView in the latest popup window. They have no child rows until
        // layOut measures them.
        ListView hits = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        layOut(hits);
        hits.performItemClick(hits.getChildAt(0), 0, 0);
        PreOrderActivity service = TestSupport.follow(PreOrderActivity.class);
        assertEquals(32, service.getIntent().getIntExtra("ServiceTypeId", 0));
        assertTrue(TestSupport.visibleTexts(service).contains("برق کاری"));
    }

    @Test
    public void theMenuGoesBackBeforeAnyLevelIsSaved() {
        MenuActivity menu = loggedIn();
        MenuAdapter grid = (MenuAdapter) ((GridView) menu.findViewById(R.id.grid)).getAdapter();
        int shown = grid.getCount();
        // With no level saved, setBackMenu(0) followed by setBaseMenu with the intent's lists must
        // leave the grid count unchanged.
        grid.setBackMenu(0);
        grid.setBaseMenu(menu.getIntent().getStringArrayListExtra("MenuIdList"), menu.getIntent().getStringArrayListExtra("MenuTitleList"),
                menu.getIntent().getStringArrayListExtra("MenuLogoList"), 0);
        assertEquals(shown, grid.getCount());
    }

    @Test
    public void aBannerRowReusedForAPhotoThatLoadsNothingDropsTheEarlierImage() {
        MenuActivity menu = loggedIn();
        String img = TestSupport.BACKEND.baseUrl() + "img/banner/";
        PhotoAdapter banners = new PhotoAdapter(Arrays.asList(new Photo(img + "2.svg", 1, 1), new Photo(img + "4.jpg", 1, 2)), menu);
        PhotoAdapter.MyViewHolder row = banners.createViewHolder(new FrameLayout(menu), 0);
        ImageView image = row.itemView.findViewById(R.id.img_logo);
        // Row 0's SVG banner loads into a PictureDrawable. Rebinding the same holder to photo 1
        // must clear it, even though that photo sets no new image.
        banners.bindViewHolder(row, 0);
        TestSupport.waitFor(() -> image.getDrawable() instanceof PictureDrawable);
        banners.bindViewHolder(row, 1);
        assertFalse(image.getDrawable() instanceof PictureDrawable);
    }

    @Test
    public void logOutDeletesTheStoredUserAndTheStartShowsTheLogin() {
        MenuActivity menu = loggedIn();
        menu.findViewById(R.id.btn_profile).performClick();
        SpecificationActivity account = TestSupport.follow(SpecificationActivity.class);
        // Taps row 6 of the account list, whose confirm dialog ends the session; the confirm
        // button is in the dialog's custom view.
        tapRow(account.findViewById(R.id.recycler_view), 6);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.btn_confirm).performClick();

        TestSupport.follow(SplashActivity.class);
        TestSupport.follow(StartActivity.class);
        // After splash leads to the start screen, no user row is left.
        assertNull(storedUserRow());
    }

    @Test
    public void tokenScreenShowsThePushToken() {
        TestSupport.show(TestActivity.class, new Intent(RuntimeEnvironment.getApplication(), TestActivity.class));
        // The token screen reports through a toast, so the test waits until one exists and then
        // checks that it contains the current instance-id token.
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(
                FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken()));
    }

    // ---------------------------------------------------------------- helpers (also used by LoginMenuRulesTest)

    static StartActivity startApp() {
        // With no stored user the splash screen goes on to StartActivity, which follow returns.
        TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return TestSupport.follow(StartActivity.class);
    }

    static SmsCodeActivity smsCodeScreenFor(String mobile) {
        StartActivity start = startApp();
        ((EditText) start.findViewById(R.id.input_mobile_number)).setText(mobile);
        start.findViewById(R.id.btn_login_register).performClick();
        return TestSupport.follow(SmsCodeActivity.class);
    }

    /** The sample customer (Tehran) stored on the phone: the app starts in his menu. */
    static MenuActivity loggedIn() {
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        // This user is the one TestSupport.BACKEND knows as 1001, in city 1, Tehran, with an
        // avatar served by the backend.
        db.insertUser("09120000000", TestSupport.BACKEND.baseUrl() + "img/avatar2.png", "", "مریم", "احمدی", 1001, 1, "تهران");
        db.close();
        TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        return TestSupport.follow(MenuActivity.class);
    }

    /** The user row stored on the phone, or null. */
    static ContentValues storedUserRow() {
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        // The cursor is closed by try-with-resources, and the finally closes the database even on
        // the early null return.
        try (Cursor cursor = db.readUserEntry()) {
            // No rows means no stored user; the logout test relies on that null.
            if (cursor.getCount() == 0)
                return null;
            ContentValues row = new ContentValues();
            DatabaseUtils.cursorRowToContentValues(cursor, row);
            return row;
        } finally {
            db.close();
        }
    }

    private static int count(String table) {
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        try {
            return db.count(table);
        } finally {
            db.close();
        }
    }

    /** What the stand-in keeps for the user (his profile, optype 4). */
    private static Users userOnServer(long userId) {
        try {
            // Calls the service synchronously on the test thread with optype 4 and the user id,
            // and takes the first user of the reply. An IOException is rethrown as AssertionError
            // so that a network failure fails the test.
            return RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class).sendParameters(4, userId, "", "", "",
                    0, "", "", true, 0, "", 0, "", "u", "p", "MainConStr").execute().body().get(0);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The intent of the activity the app starts next, checked to be of the given class. */
    private static Intent opened(Class<?> expected) {
        Intent intent = TestSupport.nextStarted();
        // Compares class names, so a different screen opened next fails here with both names.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Runs the main looper on for this long (the app's postDelayed steps and timers). */
    static void idleFor(long millis) {
        // Advances the main looper's clock, so postDelayed work and timers due within that time
        // run now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void layOut(View view) {
        // Exact 480×800 specs give the view and its rows real bounds. Without them the lists
        // create no holders and hits have no children to click.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    /** A finger tap on row i of the list (the app listens with RecyclerTouchListener). */
    static void tapRow(RecyclerView list, int i) {
        // Lists fill asynchronously, so this waits until row i exists before laying out.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > i);
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        // The tap point is the row's centre in the list's coordinates, e.g. a row at top 100 with
        // height 60 gives y = 130.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Down and up 50 ms apart at the same point form a single tap for the list's touch
        // listener.
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the touch listener posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
