/*
 * Drives the app under Robolectric through the checks and failure branches around signing in. It
 * covers mobile-number validation, a refused SMS code and its resend, the name-and-rules form,
 * connection errors, a menu item with no children, and the timeout Retrofit instance. Before each
 * test TestSupport.BACKEND is reset. After each test TestSupport.settle() runs and the static
 * Retrofit field is cleared, so no swapped client leaks into the next test. Failures are produced
 * with answering(), which gives canned replies for chosen paths, and useRetrofit(), which puts
 * that client into RetrofitClientInstance by reflection.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrevan.android.greenservice.LoginMenuTest.idleFor;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.IOException;
import java.lang.reflect.Field;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.ResponseBody;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.PersonalNameActivity;
import valrevan.android.greenservice.activities.SmsCodeActivity;
import valrevan.android.greenservice.activities.SplashActivity;
import valrevan.android.greenservice.activities.StartActivity;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** The rules and error paths that log in, registration and the menu rest on. */
@RunWith(RobolectricTestRunner.class)
public class LoginMenuRulesTest {

    /**
     * Keeps the spaces at both ends because assertShows matches whole visible strings, so a
     * trimmed copy would not be found.
     */
    private static final String CONNECTION_ERROR = " خطا در برقراری ارتباط ";

    @Before
    public void freshBackend() throws IOException {
        TestSupport.BACKEND.reset();
    }

    @After
    public void appTalksToTheStandInAgain() throws ReflectiveOperationException {
        TestSupport.settle();
        // The field is static and outlives the test, so any client a test swapped in would
        // otherwise still answer in the next one.
        useRetrofit(null);
    }

    @Test
    public void mobileNumberMustStartWith09AndHave11Digits() {
        StartActivity start = LoginMenuTest.startApp();
        EditText mobile = start.findViewById(R.id.input_mobile_number);
        TextView error = start.findViewById(R.id.tv_error);
        View login = start.findViewById(R.id.btn_login_register);

        // Eleven digits but starting with 08, so the error shows and the login button stays
        // hidden.
        mobile.setText("08123456789");
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(start.getString(R.string.mobile_number_error), error.getText().toString());
        assertNotEquals(View.VISIBLE, login.getVisibility());

        // Persian digits starting with ۰۹, but only ten of them, so the login button stays hidden.
        mobile.setText("۰۹۱۲۳۴۵۶۷۸");
        assertNotEquals(View.VISIBLE, login.getVisibility());

        mobile.setText("09121234567");
        // Latin digits were typed, yet the field holds Persian digits: the app rewrites the text
        // as it changes.
        assertEquals("۰۹۱۲۱۲۳۴۵۶۷", mobile.getText().toString());
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, login.getVisibility());
    }

    @Test
    public void wrongSmsCodeIsRefusedAndResendMakesANewCode() {
        SmsCodeActivity sms = LoginMenuTest.smsCodeScreenFor("09120000000");
        EditText pin = sms.findViewById(R.id.peet_sms_code);
        String first = TestSupport.BACKEND.smsCode("09120000000");

        // Picks a code that is sure to differ from the one the backend sent, whatever that code
        // is.
        pin.setText(first.equals("11111") ? "22222" : "11111");
        idleFor(1500);
        assertEquals(View.VISIBLE, sms.findViewById(R.id.tv_error).getVisibility());
        // No started activity means the wrong code did not lead anywhere.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        View resend = sms.findViewById(R.id.btn_resend);
        // Resend starts disabled and is checked again after 60 s of main-looper time.
        assertFalse(resend.isEnabled());
        // (again should the random new code be the first one)
        for (int tries = 0; tries < 3 && first.equals(TestSupport.BACKEND.smsCode("09120000000")); tries++) {
            idleFor(60_000);
            assertTrue(resend.isEnabled());
            resend.performClick();
            TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        }
        pin.setText(first);
        idleFor(1500);
        // After a resend the first code no longer opens the next screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // The current code, typed in Persian digits, is accepted and leads to the menu.
        pin.setText(FormatHelper.toPersianNumber(TestSupport.BACKEND.smsCode("09120000000")));
        idleFor(1500);
        TestSupport.follow(MenuActivity.class);
    }

    @Test
    public void aFailedResendCanBeAskedAgain() throws ReflectiveOperationException {
        SmsCodeActivity sms = LoginMenuTest.smsCodeScreenFor("09120000000");
        View resend = sms.findViewById(R.id.btn_resend);
        // Lets the 60 s lock pass so the resend button is enabled before the failing call.
        idleFor(60_000);
        // Every call, since every path ends with "", now gets a 503.
        useRetrofit(answering("", 503, ""));
        resend.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After a failed resend the button is enabled again, so the user can ask once more.
        assertTrue(resend.isEnabled());

        useRetrofit(answering("", 200, "")); // an empty reply cannot be read, so the call fails
        resend.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(resend.isEnabled());

        // A readable but empty JSON array also leaves the button enabled.
        useRetrofit(answering("", 200, "[]"));
        resend.performClick();
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(resend.isEnabled());
    }

    @Test
    public void theTimeoutInstanceHasTheTimeoutsAskedFor() {
        // The default instance is built first. The overload with 5 must still return a client
        // whose connect and read timeouts are 5 s, that is 5000 ms.
        RetrofitClientInstance.getRetrofitInstance();
        OkHttpClient client = (OkHttpClient) RetrofitClientInstance.getRetrofitInstance(5).callFactory();
        assertEquals(5000, client.connectTimeoutMillis());
        assertEquals(5000, client.readTimeoutMillis());
    }

    @Test
    public void newUserNeedsBothNamesAndTheRulesAccepted() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PersonalNameActivity.class)
                .putExtra("MobileNumber", "09350000000").putExtra("FirstName", "").putExtra("LastName", "")
                .putExtra("UserId", 1002L).putExtra("AvatarLogo", "").putExtra("CreditAmount", 0L);
        PersonalNameActivity name = TestSupport.show(PersonalNameActivity.class, intent);
        ((EditText) name.findViewById(R.id.input_name)).setText("علی");
        ((EditText) name.findViewById(R.id.input_family)).setText(" رض ");
        // Ticks the rules box, so the refusal that follows can only come from the padded,
        // too-short last name.
        name.findViewById(R.id.chk_accept_rule).performClick();
        name.findViewById(R.id.btn_login).performClick();
        assertShows(name, " نام و نام خانوادگی را بدرستی وارد نمایید ");

        ((EditText) name.findViewById(R.id.input_family)).setText("رضایی");
        // A second click unticks the box, so with valid names the refusal is now about the rules.
        name.findViewById(R.id.chk_accept_rule).performClick();
        idleFor(3000);
        name.findViewById(R.id.btn_login).performClick();
        assertShows(name, " قوانین و شرایط را تأیید نمایید ");
        // Neither refusal started another screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void nullReplyShowsTheConnectionError() throws ReflectiveOperationException {
        StartActivity start = LoginMenuTest.startApp();
        // Every call answers 503, so the reply the app reads is empty and it shows the connection
        // message.
        useRetrofit(answering("", 503, ""));
        ((EditText) start.findViewById(R.id.input_mobile_number)).setText("09120000000");
        start.findViewById(R.id.btn_login_register).performClick();
        assertShows(start, CONNECTION_ERROR);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A stored user makes the splash screen contact the server at once, which meets the same
        // 503 and shows its own connection string.
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        db.insertUser("09120000000", "", "", "مریم", "احمدی", 1001, 1, "تهران");
        db.close();
        SplashActivity splash = TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        assertShows(splash, splash.getString(R.string.action_connection_error));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void menuWithoutChildrenOpensNoSubMenu() throws ReflectiveOperationException {
        MenuActivity menu = LoginMenuTest.loggedIn();
        // Only the menu-children call answers with an empty array; other calls still reach
        // TestSupport.BACKEND.
        useRetrofit(answering("/GetDataMenu", 200, "[]"));
        GridView grid = menu.findViewById(R.id.grid);
        // Builds row 1 through the adapter and clicks its image, which runs the adapter's own
        // click listener.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.gridview_image).performClick();

        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // With no children returned, no sub-menu activity is started once the progress dialog
        // closes.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // ---------------------------------------------------------------- helpers

    private static void assertShows(Activity activity, String text) {
        // Waits for the text, then asserts, so a text that never appears fails as an assertion and
        // not silently.
        TestSupport.waitFor(() -> TestSupport.visibleTexts(activity).contains(text));
        assertTrue(TestSupport.visibleTexts(activity).contains(text));
    }

    /** The stand-in, except that the call whose path ends so ("" = every call) answers with this status and body. */
    static Retrofit answering(String call, int code, String body) {
        // The interceptor checks the encoded path. Requests that don't match go on to
        // TestSupport.BACKEND. Matching ones get a response built here, with the given code and a
        // JSON body, and never reach the network. Because endsWith("") is true for every path, an
        // empty call answers all requests.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> !chain.request().url().encodedPath().endsWith(call)
                ? chain.proceed(chain.request())
                : new okhttp3.Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(code)
                        .message("stand-in").body(ResponseBody.create(MediaType.get("application/json"), body)).build()).build();
        // Same base URL and Gson converter as the app's calls, so a body of "" fails to parse
        // while "[]" parses to an empty list.
        return new Retrofit.Builder().baseUrl(TestSupport.BACKEND.baseUrl()).client(client)
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /** Replaces the app's Retrofit instance; null makes the app build its own again. */
    static void useRetrofit(Retrofit retrofit) throws ReflectiveOperationException {
        // The field is private and static, so it is set by reflection with a null target.
        Field field = RetrofitClientInstance.class.getDeclaredField("retrofit");
        field.setAccessible(true);
        field.set(null, retrofit);
    }
}
