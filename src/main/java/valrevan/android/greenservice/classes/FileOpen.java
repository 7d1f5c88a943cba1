package valrevan.android.greenservice.classes;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Locale;

/**
 * Opens a saved file in another app chosen by its type.
 */
public class FileOpen {

    /**
     * Starts a viewer for the file. Throws ActivityNotFoundException when no installed app can
     * show it, and FileNotFoundException when the file was never written; the caller handles both.
     */
    public static void openFile(Context context, File url) throws IOException {
        // Checked first, so a missing file fails with its path before any Uri is built.
        if (!url.exists()) {
            throw new FileNotFoundException(url.getPath());
        }

        // A content Uri from the app's FileProvider (res/xml/file_paths.xml): Android refuses to hand
        // another app a file:// Uri.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", url);
        // getUriForFile throws IllegalArgumentException for a file outside the provider's declared
        // paths.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Only the PDF invoice is opened today; any other file lets the user pick an app.
        if (url.getName().toLowerCase(Locale.US).endsWith(".pdf")) {
            intent.setDataAndType(uri, "application/pdf");
        } else {
            intent.setDataAndType(uri, "*/*");
        }
        // Lets the receiving app read the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Required when context is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
