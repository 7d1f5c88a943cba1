package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import valrevan.android.greenservice.database.SQLController;

/**
 * The local database the screens rest on, used as they use it: each step opens its own
 * controller and closes it again.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    /**
     * A fresh controller per step checks that the data outlives close, as each screen opens and
     * closes its own.
     */
    private static SQLController open() {
        return new SQLController(RuntimeEnvironment.getApplication()).open();
    }

    /** Login (SmsCodeActivity, CityActivity, MenuActivity): the old user goes, the new one is what the start reads. */
    @Test
    public void loginReplacesTheStoredUserAndTheStartReadsItBack() {
        SQLController db = open();
        db.insertUser("09121111111", "http://x/old.png", "", "علی", "رضایی", 1002, 2, "شیراز");
        db.close();

        db = open();
        // True here because a user row exists.
        assertTrue(db.deleteAllUser());
        db.insertUser("09120000000", "http://x/avatar2.png", "", "مریم", "احمدی", 1001, 1, "تهران");
        db.close();

        db = open();
        Cursor c = db.readUserEntry();
        assertEquals(1, c.getCount());
        // read by column name, as SplashActivity reads it
        assertEquals(1001, c.getLong(c.getColumnIndex("UserId")));
        assertEquals("09120000000", c.getString(c.getColumnIndex("UserName")));
        assertEquals("مریم", c.getString(c.getColumnIndex("FirstName")));
        assertEquals("احمدی", c.getString(c.getColumnIndex("LastName")));
        assertEquals(1, c.getInt(c.getColumnIndex("CityId")));
        assertEquals("تهران", c.getString(c.getColumnIndex("CityTitle")));
        assertEquals("http://x/avatar2.png", c.getString(c.getColumnIndex("ImagePath")));
        c.close();

        // logout (SpecificationActivity.deleteUser) goes on only when a user was deleted
        assertTrue(db.deleteAllUser());
        assertEquals(0, db.readUserEntry().getCount());
        // False on an empty table, so a second logout does not go on.
        assertFalse(db.deleteAllUser());
        db.close();
    }

    /** StartActivity caches the cities; MenuActivity fetches them only while count("City") is 0. */
    @Test
    public void cityCacheIsCountedOncePerCity() {
        SQLController db = open();
        assertEquals(0, db.count("City"));
        db.insertCity(1, "تهران", 8, "2020-01-01");
        db.insertCity(2, "شیراز", 17, "2020-01-01");
        // Inserting an existing id again leaves the count at 2.
        db.insertCity(1, "تهران", 8, "2020-01-01"); // fetched again: the same city is not stored twice
        db.close();

        assertEquals(2, open().count("City"));
    }

    /** ParishActivity: count per city decides the fetch, search by part of the title, coordinates read back as numbers. */
    @Test
    public void parishCacheIsCountedAndSearchedPerCity() {
        SQLController db = open();
        db.insertParish(11, "ونک", 1, "2020-01-01", 35.7575, 51.4098);
        db.insertParish(12, "تجریش", 1, "2020-01-01", 35.8044, 51.4337);
        db.insertParish(21, "ونک شیراز", 2, "2020-01-01", 29.6, 52.5);
        db.close();

        db = open();
        // Counts are per CityId; a city with no parishes gives 0.
        assertEquals(2, db.countParish(1));
        assertEquals(1, db.countParish(2));
        assertEquals(0, db.countParish(3));

        // the first row read by column name, as ParishActivity and MapsActivity read it
        Cursor first = db.readParish(1, "");
        assertEquals(12, first.getInt(first.getColumnIndex("Id")));
        assertEquals(1, first.getInt(first.getColumnIndex("CityId")));
        assertEquals("2020-01-01", first.getString(first.getColumnIndex("CreatedDate")));
        assertEquals(35.8044, first.getDouble(first.getColumnIndex("Latitude")), 1e-9);
        assertEquals(51.4337, first.getDouble(first.getColumnIndex("Longitude")), 1e-9);

        assertEquals(List.of("تجریش", "ونک"), titles(first));
        // Search matches part of the title within the city: "ونک شیراز" of city 2 is not listed.
        assertEquals(List.of("ونک"), titles(db.readParish(1, "ون")));
        assertEquals(List.of(), titles(db.readParish(1, "شیراز")));
        db.close();
    }

    /** The wallet writes its outcome, the payment screen reads flag 1 after clearing it before the wallet starts. */
    @Test
    public void walletOutcomeReachesThePaymentScreen() {
        // With no row written, the read fails and counts as 0.
        assertEquals(0, paymentScreenReads()); // nothing written yet

        walletWrites(1, "true");
        assertEquals(1, paymentScreenReads());

        // next payment: OrderDetail5Activity clears the flag, the wallet then fails
        SQLController db = open();
        // Clearing before each write keeps at most one row for the screen to read.
        db.deleteAllResult(1);
        db.close();
        assertEquals(0, paymentScreenReads());
        walletWrites(0, "false");
        assertEquals(0, paymentScreenReads());

        // a later success after a failure is seen again
        walletWrites(1, "true");
        assertEquals(1, paymentScreenReads());
    }

    /** As WalletActivity.inserResult. */
    private static void walletWrites(int value, String text) {
        SQLController db = open();
        db.deleteAllResult(1);
        db.insertResult(value, text);
        db.close();
    }

    /** As OrderDetail5Activity.readResult: 0 when no row is there. */
    private static int paymentScreenReads() {
        SQLController db = open();
        try {
            // The cursor is read without moving, so a missing row throws and is taken as 0.
            Cursor c = db.readResult(1);
            return c.getInt(c.getColumnIndex("ResultValue"));
        } catch (Exception e) {
            return 0;
        } finally {
            db.close();
        }
    }

    private static List<String> titles(Cursor c) {
        List<String> list = new ArrayList<>();
        // Starts from moveToFirst even when the cursor already stands on the first row.
        for (boolean row = c.moveToFirst(); row; row = c.moveToNext())
            list.add(c.getString(c.getColumnIndex("Title")));
        c.close();
        return list;
    }
}
