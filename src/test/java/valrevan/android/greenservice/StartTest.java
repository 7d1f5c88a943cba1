/*
 * Checks which screen the launcher opens. With no user row stored, it is the login screen,
 * carrying a token extra. After a user row is written to the local database, it is the menu,
 * carrying that user's id and a non-empty menu list.
 */
package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import valrevan.android.greenservice.activities.MenuActivity;
import valrevan.android.greenservice.activities.StartActivity;
import valrevan.android.greenservice.database.SQLController;

/** The start (AppLauncher): without and with a user stored on the phone. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void tearDown() throws ReflectiveOperationException {
        // Lets pending backend calls and image loads finish inside this test, so their answers are
        // not delivered to the next test's screens.
        TestSupport.settle();
    }

    @Test
    public void withoutStoredUserTheStartShowsTheLoginScreen() {
        Activity shown = AppLauncher.launch();

        assertEquals(StartActivity.class, shown.getClass());
        assertNotNull(shown.getIntent().getStringExtra("TokenKey"));
    }

    @Test
    public void storedUserStartsInTheMenuOfHisCity() {
        // Writing the row before launching is what sends the launcher down the stored-user path.
        SQLController db = new SQLController(RuntimeEnvironment.getApplication()).open();
        db.insertUser("09120000000", TestSupport.BACKEND.baseUrl() + "img/avatar2.png", "", "مریم", "احمدی",
                TestSupport.BACKEND.userId("09120000000"), 1, "تهران");
        db.close();

        Activity shown = AppLauncher.launch();

        assertEquals(MenuActivity.class, shown.getClass());
        assertFalse(shown.getIntent().getStringArrayListExtra("MenuIdList").isEmpty());
        // The stored id comes from the backend's userId for this number, and this assertion
        // expects it to be 1001.
        assertEquals(1001, shown.getIntent().getLongExtra("UserId", 0));
    }
}
