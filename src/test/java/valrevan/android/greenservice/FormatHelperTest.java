package valrevan.android.greenservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static valrevan.android.greenservice.classes.FormatHelper.formatAmount;
import static valrevan.android.greenservice.classes.FormatHelper.toEnglishNumber;
import static valrevan.android.greenservice.classes.FormatHelper.toPersianNumber;

import android.app.Activity;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import valrevan.android.greenservice.classes.FormatHelper;

/** The digit and amount rules every screen shows and reads numbers by. */
@RunWith(RobolectricTestRunner.class)
public class FormatHelperTest {

    /** Shown numbers: each ASCII digit becomes its own Persian digit, everything else stays. */
    @Test
    public void persianDigitsForDisplay() {
        assertEquals("۰۱۲۳۴۵۶۷۸۹", toPersianNumber("0123456789"));
        // Letters, spaces and punctuation pass through; only digits change.
        assertEquals("سفارش ۱۲-A/۹", toPersianNumber("سفارش 12-A/9"));
        assertEquals("", toPersianNumber(""));
    }

    /** Typed numbers (mobile, SMS code, counters): Persian and Arabic keyboards give ASCII digits, the rest stays. */
    @Test
    public void englishDigitsFromWhatIsTyped() {
        assertEquals("09123456789", toEnglishNumber("۰۹۱۲۳۴۵۶۷۸۹"));
        // Arabic-Indic digits are other code points than the Persian ones and are mapped too.
        assertEquals("0123456789", toEnglishNumber("٠١٢٣٤٥٦٧٨٩"));
        assertEquals("12 ab-3", toEnglishNumber("۱2 ab-٣"));
        // Converting to Persian and back gives the ASCII input again.
        assertEquals("0123456789", toEnglishNumber(toPersianNumber("0123456789")));
    }

    /** Amounts are grouped by thousands; the wallet shows them in Persian digits and parses its own text back. */
    @Test
    public void amountsGroupedByThousands() {
        // Below a thousand no separator is added.
        assertEquals("0", formatAmount(0));
        assertEquals("950", formatAmount(950));
        assertEquals("20,000", formatAmount(20000));
        assertEquals("1,234,567", formatAmount(1234567));

        String shown = toPersianNumber(formatAmount(50000)); // WalletActivity preset button
        assertEquals("۵۰,۰۰۰", shown);
        // Long.parseLong accepts Persian digits through Character.digit; only the commas have to
        // go.
        assertEquals(50000, Long.parseLong(shown.replace(",", ""))); // as the amount field's watcher
    }

    /** The error dialog of the address list (PersonalAddressAdapter) shows its title. */
    @Test
    public void dialogShowsItsTitle() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);

        // The third argument is the title set in the dialog's tv_title.
        MaterialDialog dialog = FormatHelper.makeDialog(activity, R.layout.message_dialog, "Error Number : 3");
        dialog.show();

        assertTrue(dialog.isShowing());
        assertEquals("Error Number : 3",
                ((TextView) dialog.getCustomView().findViewById(R.id.tv_title)).getText().toString());
    }
}
