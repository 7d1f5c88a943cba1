/*
 * Robolectric tests that drive the account screens through their real views against the test
 * backend. They cover the profile form's loading, validation and saving, avatar choice, the
 * account menu's navigation and support sheet, the terms tabs, the about-us map dialog and the
 * introduce-friends text. Each test resets the backend first, reaches screens by tapping and
 * following started activities through TestSupport, and confirms saves by querying the backend
 * directly through storedUser instead of trusting the form. Polling waits cover asynchronous
 * results, and idling the main looper advances delayed work such as a screen closing.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static valrevan.android.greenservice.WalletTest.account;
import static valrevan.android.greenservice.WalletTest.tap;
import static valrevan.android.greenservice.WalletTest.texts;
import static valrevan.android.greenservice.WalletTest.waitForText;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;

import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import valrevan.android.greenservice.activities.AboutUsActivity;
import valrevan.android.greenservice.activities.IntroduceFriendsActivity;
import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.PersonalAddressActivity;
import valrevan.android.greenservice.activities.ProfileActivity;
import valrevan.android.greenservice.activities.SpecificationActivity;
import valrevan.android.greenservice.activities.SplashActivity;
import valrevan.android.greenservice.activities.TermsConditionActivity;
import valrevan.android.greenservice.activities.WalletActivity;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

/** Profile and avatar, the account menu, terms, about us and introduce friends. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    /**
     * Resetting before every test keeps a profile edit or avatar choice made by one test out of
     * another test's storedUser check.
     */
    @Before
    public void setUp() throws IOException {
        TestSupport.BACKEND.reset();
    }

    @After
    public void tearDown() throws ReflectiveOperationException {
        // An @After method runs even when a test fails, so pending work is settled before the next
        // test starts.
        TestSupport.settle();
    }

    // ------------------------------------------------------------------ profile and avatar

    @Test
    public void theProfileLoadsEditsAndSavesTheUser() {
        // Reaches the account screen from a logged-in menu, the route a user takes, instead of the
        // account() shortcut the other tests use.
        AddressTest.loggedInMenu().findViewById(R.id.btn_profile).performClick();
        // openProfile waits until the email field is filled, so the assertions below see loaded
        // data, not blank fields.
        ProfileActivity profile = openProfile(TestSupport.follow(SpecificationActivity.class));
        // The form shows Persian digits, while storedUser below returns the same data with Latin
        // digits, so both directions of the conversion are checked.
        assertEquals("۰۹۱۲۰۰۰۰۰۰۰|مریم|احمدی|maryam@example.com|۱۳۷۰/۰۶/۱۵",
                String.join("|", text(profile, R.id.input_username), text(profile, R.id.input_name),
                        text(profile, R.id.input_lastname), text(profile, R.id.input_email), text(profile, R.id.input_birthdate)));
        // The switch starts unchecked; the single click below flips it, which is why the stored
        // gender ends up true.
        assertFalse(((CompoundButton) profile.findViewById(R.id.lsw_gender)).isChecked());

        ((EditText) profile.findViewById(R.id.input_name)).setText("سارا");
        ((EditText) profile.findViewById(R.id.input_email)).setText("sara@example.com");
        // Month and day are shown zero-padded, for example month 4 appears as ۰۴.
        pickBirthDate(profile, 1368, 4, 9);
        assertEquals("۱۳۶۸/۰۴/۰۹", text(profile, R.id.input_birthdate));
        profile.findViewById(R.id.lsw_gender).performClick();
        profile.findViewById(R.id.img_avatar).performClick();
        // The avatar dialog opens asynchronously, so the test polls until the latest dialog is the
        // MaterialDialog before reaching into its view.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.img_avatar_7).performClick();
        // Picking an avatar saves it straight away, as the insert-success text shows before Save
        // is pressed.
        waitForText(profile, profile.getString(R.string.action_insert_success));
        profile.findViewById(R.id.btn_save).performClick();

        waitForText(profile, profile.getString(R.string.action_update_success));
        // The screen closes after a delay, so the main looper is advanced one second before
        // checking that it is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(profile.isFinishing());
        // Reading the user back from the backend proves the save reached it, not only the form.
        Users stored = storedUser();
        assertEquals("سارا|احمدی|sara@example.com|1368/04/09|true", String.join("|", stored.getFirstName(),
                stored.getLastName(), stored.getEmail(), stored.getBirthDate(), String.valueOf(stored.getGender())));

        // A restart reads the stored user: the home screen shows the new name and avatar.
        TestSupport.show(SplashActivity.class, new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class));
        MenuActivity menu = TestSupport.follow(MenuActivity.class);
        assertEquals("سارا", ((TextView) menu.findViewById(R.id.tv_name)).getText().toString());
        // The avatar extra is the backend base URL plus the avatar path, here avatar 7 with an svg
        // extension.
        assertEquals(TestSupport.BACKEND.baseUrl() + "img/avatar/7.svg", menu.getIntent().getStringExtra("AvatarLogo"));
    }

    @Test
    public void theProfileRefusesAShortNameAWrongEmailAndAWrongBirthDate() {
        ProfileActivity profile = openProfile(account());
        // fields and wrong pair by index: each row of wrong holds the bad input and the exact
        // message expected for that field.
        int[] fields = {R.id.input_name, R.id.input_lastname, R.id.input_email, R.id.input_birthdate};
        // The birth date case differs from a valid value only in its unpadded one-digit month.
        String[][] wrong = {{"مر", "لطفا نام را بدرستی وارد نمایید"}, {"اح", "لطفا نام خانوادگی را بدرستی وارد نمایید"},
                {"maryam@", "لطفا ایمیل را بدرستی وارد نمایید"}, {"۱۳۷۰/۶/۱۵", "لطفا تاریخ تولد را بدرستی وارد نمایید"}};
        for (int i = 0; i < fields.length; i++) {
            TextView field = profile.findViewById(fields[i]);
            // The good text is kept so it can be restored after the check, leaving exactly one
            // invalid field per save attempt.
            CharSequence good = field.getText();
            field.setText(wrong[i][0]);
            profile.findViewById(R.id.btn_save).performClick();
            waitForText(profile, wrong[i][1]);
            // Restoring here stops an earlier bad field from raising its message again and hiding
            // the next field's message.
            field.setText(good);
        }
        // After a second the screen is still open and the backend still holds the original values,
        // so no refused save went through.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(profile.isFinishing());
        assertEquals("مریم|maryam@example.com|1370/06/15", String.join("|", storedUser().getFirstName(),
                storedUser().getEmail(), storedUser().getBirthDate()));
    }

    @Test
    public void choosingAnAvatarChangesTheAvatarShownInTheAccountScreen() {
        SpecificationActivity account = account();
        ProfileActivity profile = openProfile(account);

        profile.findViewById(R.id.img_avatar).performClick();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        View avatars = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // Checks the edge of the offered avatars: choice 8 is visible and choice 9 is hidden.
        assertEquals(View.VISIBLE, avatars.findViewById(R.id.img_avatar_8).getVisibility());
        assertEquals(View.GONE, avatars.findViewById(R.id.img_avatar_9).getVisibility());
        avatars.findViewById(R.id.img_avatar_4).performClick();
        waitForText(profile, profile.getString(R.string.action_insert_success));
        // Leaving with the back button, not Save, still returns the avatar change to the caller.
        profile.findViewById(R.id.btn_back).performClick();

        // Robolectric does not pass results between activities by itself, so the profile's result
        // code and intent are handed to the account screen by hand, paired with the intent it
        // started for a result.
        shadowOf(account).receiveResult(shadowOf(account).getNextStartedActivityForResult().intent,
                shadowOf(profile).getResultCode(), shadowOf(profile).getResultIntent());
        // Unlike avatar 7 in the first test, avatar 4 resolves to a png path.
        String avatar = TestSupport.BACKEND.baseUrl() + "img/avatar/4.png";
        assertEquals(avatar, account.getIntent().getStringExtra("AvatarLogo"));
        // Both the account screen's intent and the backend now carry the new URL.
        assertEquals(avatar, storedUser().getAvatarLogo());
    }

    // ------------------------------------------------------------------ account menu

    @Test
    public void theAccountMenuOpensEachOfItsScreens() {
        SpecificationActivity account = account();
        RecyclerView menu = account.findViewById(R.id.recycler_view);
        // Indexes match menu rows. Row 3 is null because it opens a bottom sheet rather than an
        // activity, and it is checked separately below.
        Class<?>[] screens = {ProfileActivity.class, WalletActivity.class, PersonalAddressActivity.class, null,
                TermsConditionActivity.class, AboutUsActivity.class};
        for (int row = 0; row < screens.length; row++) {
            if (screens[row] != null) {
                tap(menu, row);
                // nextStarted takes the intent that the tap started, so each row's check sees only
                // its own launch.
                assertEquals(screens[row].getName(), TestSupport.nextStarted().getComponent().getClassName());
            }
        }

        tap(menu, 3);                                            // support sheet
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof BottomSheetDialog && sheet.isShowing());
        // The emergency-call item asks first: the dialog shows the number in Persian digits, and
        // only confirming it starts the dial intent.
        sheet.findViewById(R.id.tv_request_emergency_call).performClick();
        assertTrue(dialogText().contains("۰۲۱۹۱۰۰۰۰۰۰"));
        WalletTest.confirm();
        Intent dial = TestSupport.nextStarted();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The dial URI carries the same number in Latin digits.
        assertEquals("tel:02191000000", dial.getDataString());

        tap(menu, 6);                                            // log out asks first
        // The test stops at the question and never confirms, so logging out itself is not
        // exercised.
        assertTrue(dialogText().contains("برای خروج از حساب کاربری اطمینان دارید؟"));
    }

    // ------------------------------------------------------------------ terms, about us, introduce friends

    @Test
    public void termsShowTheTermsAndTheFaqTabs() {
        tap(account().findViewById(R.id.recycler_view), 4);
        TermsConditionActivity terms = TestSupport.follow(TermsConditionActivity.class);

        TabLayout tabs = terms.findViewById(R.id.tabs);
        assertEquals(terms.getString(R.string.faq), tabs.getTabAt(0).getText().toString());
        assertEquals(terms.getString(R.string.terms_condition), tabs.getTabAt(1).getText().toString());
        // The pager opens on item 1, the terms tab, even though FAQ is tab 0.
        assertEquals(1, ((ViewPager) terms.findViewById(R.id.viewpager)).getCurrentItem());
        String shown = texts(terms);
        assertTrue(shown.contains(terms.getString(R.string.terms_title)));
        // Rules are shown numbered with Persian digits, the first one prefixed by ۱ and a dot.
        assertTrue(shown.contains("۱. " + terms.getResources().getStringArray(R.array.terms_rules)[0]));
        // FAQ text is found too, because ViewPager keeps the page next to the current one laid
        // out.
        assertTrue(shown.contains(terms.getResources().getStringArray(R.array.faq_questions)[0]));
        assertTrue(shown.contains(terms.getResources().getStringArray(R.array.faq_answers)[0]));
    }

    @Test
    public void aboutUsShowsItsTextsAndItsPointOnTheMap() {
        tap(account().findViewById(R.id.recycler_view), 5);
        AboutUsActivity about = TestSupport.follow(AboutUsActivity.class);
        // The expected value contains bar separators, so the three values must sit next to each
        // other, in this order, in the joined text.
        assertTrue(texts(about).contains("۰۲۱-۱۲۳۴۵۶۷۸|۳۰۰۰۱۲۳۴|تهران، خیابان ولیعصر، کوچه ۱۲، پلاک ۳۴"));

        about.findViewById(R.id.btn_address).performClick();
        MapView mapView = ShadowDialog.getLatestDialog().findViewById(R.id.map);
        // A one-element array lets the lambda hand the map out, since a lambda cannot assign a
        // local variable.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        // Waits for both the map and its marker, which arrive asynchronously.
        TestSupport.waitFor(() -> map[0] != null && !map[0].getMarkers().isEmpty());

        Marker point = map[0].getMarkers().get(0);
        // Coordinates are compared within 1e-7 degrees to absorb floating-point rounding.
        assertEquals(35.7505217, point.getPosition().latitude, 1e-7);
        assertEquals(51.2910709, point.getPosition().longitude, 1e-7);
        // The camera target matches the marker, so the map opens centred on it.
        assertEquals(35.7505217, map[0].getCameraPosition().target.latitude, 1e-7);
        assertEquals("نمونه", point.getTitle());
    }

    @Test
    public void introduceFriendsShowsItsText() {
        // Launched directly with an intent, since no screen in this test reaches it by tapping.
        IntroduceFriendsActivity friends = TestSupport.show(IntroduceFriendsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IntroduceFriendsActivity.class));

        assertTrue(texts(friends).contains("۲۰۰۰۰ تومان به اعتبار کیف پول شما افزوده می‌شود"));
    }

    // ------------------------------------------------------------------ helpers

    private static ProfileActivity openProfile(SpecificationActivity account) {
        // Row 0 of the account menu opens the profile.
        tap(account.findViewById(R.id.recycler_view), 0);
        ProfileActivity profile = TestSupport.follow(ProfileActivity.class);
        // A non-empty email shows that the profile has finished loading from the backend; without
        // this wait the fields could still be blank.
        TestSupport.waitFor(() -> !text(profile, R.id.input_email).isEmpty());
        return profile;
    }

    /** Opens the birth date picker, turns its wheels and presses OK. */
    private static void pickBirthDate(ProfileActivity profile, int year, int month, int day) {
        profile.findViewById(R.id.input_birthdate).performClick();
        // The picker is a dialog fragment shown asynchronously, so the test polls the fragment
        // manager for it before using it.
        TestSupport.waitFor(() -> profile.getSupportFragmentManager().findFragmentByTag("") != null);
        AlertDialog picker = (AlertDialog) ((DialogFragment) profile.getSupportFragmentManager().findFragmentByTag("")).getDialog();
        // The custom view's first child holds the wheels: child 0 is the day, 1 the month and 2
        // the year, the reverse of this method's parameter order.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.custom)).getChildAt(0);
        ((NumberPicker) wheels.getChildAt(0)).setValue(day);
        ((NumberPicker) wheels.getChildAt(1)).setValue(month);
        ((NumberPicker) wheels.getChildAt(2)).setValue(year);
        // Pressing OK applies the wheel values; the wait below makes sure the dialog has closed
        // before the caller reads the field.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> !picker.isShowing());
    }

    /** What the stand-in now holds for the sample customer (the profile's own load call). */
    private static Users storedUser() {
        try {
            // A synchronous execute keeps the check on the test thread, and the first list element
            // is taken as the user.
            return RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class).sendParameters(4,
                    TestSupport.BACKEND.userId(WalletTest.MOBILE), "", "", "", 0, "", "", true, 0, "", 0, "",
                    "u", "p", "MainConStr").execute().body().get(0);
        } catch (IOException e) {
            // An IOException becomes an AssertionError, so a backend failure fails the test
            // without every caller declaring a checked exception.
            throw new AssertionError(e);
        }
    }

    private static String text(ProfileActivity profile, int id) {
        // Returns the text as displayed, Persian digits included, not the stored value.
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    private static String dialogText() {
        // Assumes the latest dialog is a MaterialDialog whose custom view has a tv_title;
        // otherwise the cast or the lookup throws.
        return ((TextView) ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.tv_title)).getText().toString();
    }
}
