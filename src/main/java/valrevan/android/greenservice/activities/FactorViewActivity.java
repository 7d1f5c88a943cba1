/*
 * Shows one service invoice, the first ConsumerFactor in the list passed through the intent
 * extras, and can export the screen to a PDF in a Kardoon folder under public Downloads. onCreate
 * fills the views, writing numbers in Persian digits and amounts with a toman suffix. The download
 * button hides the technician description, and 100 ms later it checks storage permission on M and
 * later, builds the file and calls createPdf. createPdf captures the scroll view one visible
 * height at a time, scrolling between captures, writes the PdfDocument and opens it with FileOpen.
 * If the permission has to be asked for, onRequestPermissionsResult repeats the same steps.
 */
package valrevan.android.greenservice.activities;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.classes.ConsumerFactor;
import valrevan.android.greenservice.classes.FileOpen;
import valrevan.android.greenservice.classes.FormatHelper;

public class FactorViewActivity extends AppCompatActivity {
    /**
     * Target PDF path, set by the click handler or by the permission callback just before
     * createPdf.
     */
    File file = null;
    /**
     * Holds the current page capture and is replaced on each capture and each scaling.
     */
    private Bitmap bitmap;
    /**
     * Request code that onRequestPermissionsResult matches to recognise this class's own request.
     */
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * Both storage permissions are requested together. The result handler needs both to be
     * granted, but checkPermission tests only the write permission.
     */
    static String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Scroll view whose visible area becomes each PDF page, so its height is the page height.
     */
    ScrollView srcFactor;
    /**
     * Kept as a field so the click handler and the permission callback can read the request number
     * to name the file.
     */
    TextView tvRequestNo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_factor_view);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // requireNonNull throws when the intent has no extras, and the cast to a list of
        // ConsumerFactor is unchecked.
        @SuppressWarnings("unchecked") List<ConsumerFactor> consumerFactorList = (ArrayList<ConsumerFactor>)
                Objects.requireNonNull(getIntent().getExtras()).getSerializable("ConsumerFactorList");

        // Only the first element is shown, so an empty list throws IndexOutOfBoundsException here.
        ConsumerFactor consumerFactor = consumerFactorList.get(0);

        TextView tvFullName = findViewById(R.id.tv_full_name);
        tvFullName.setText(consumerFactor.getConsumerName());


        TextView tvMobile = findViewById(R.id.tv_mobile);
        tvMobile.setText(FormatHelper.toPersianNumber(consumerFactor.getMobile()));
        tvMobile.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        TextView tvAddress = findViewById(R.id.tv_address);

        // The address row is hidden only when the address is null; an empty string still shows the
        // row.
        if (consumerFactor.getAddressTxt()!=null
                ) {
            tvAddress.setText(FormatHelper.toPersianNumber(consumerFactor.getAddressTxt()));
            tvAddress.setVisibility(View.VISIBLE);
        } else {
            tvAddress.setVisibility(View.GONE);
        }

        //===================================================
        TextView tvRequest = findViewById(R.id.tv_request);
        tvRequest.setText(consumerFactor.getServiceGroupDetailTitle());


        tvRequestNo = findViewById(R.id.tv_request_no);
        tvRequestNo.setText(FormatHelper.toPersianNumber(consumerFactor.getRequestNo()));
        tvRequestNo.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);

        TextView tvTechName = findViewById(R.id.tv_tech_name);
        tvTechName.setText(consumerFactor.getTechnicianName());

        TextView tvRequestTime = findViewById(R.id.tv_request_time);
        tvRequestTime.setText(FormatHelper.toPersianNumber(consumerFactor.getRequestDate()));

        // The payment type row is shown only when the type exactly matches this literal. A null
        // payment type throws NullPointerException here.
        if (consumerFactor.getPaymentType().equals("نقدی")) {
            findViewById(R.id.ll_payment_type).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.ll_payment_type).setVisibility(View.GONE);
        }

        TextView tvPaymentType = findViewById(R.id.tv_payment_type);
        tvPaymentType.setText(consumerFactor.getPaymentType());

        TextView tvFactorIssuanceTime = findViewById(R.id.tv_factor_issuance_time);
        tvFactorIssuanceTime.setText(FormatHelper.toPersianNumber(consumerFactor.getCreateDate()));

        //=======================================================
        TextView tvWage = findViewById(R.id.tv_wage);
        // intValue drops any fraction before formatAmount runs, and the result is then converted
        // to Persian digits. A null wage throws NullPointerException.
        tvWage.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getWage().intValue()))));

        TextView tvConsumablesPrice = findViewById(R.id.tv_consumables_price);
        tvConsumablesPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getConsumablesPrice().intValue()))));

        TextView tvOtherCost = findViewById(R.id.tv_other_cost);
        tvOtherCost.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getOtherCost().intValue()))));

        //==========================================================
        TextView tvTechnicianDescription = findViewById(R.id.tv_technician_description);
        // The description is shown only when it has more than 3 characters, so a text of exactly 3
        // characters such as "---" stays hidden.
        if (
                consumerFactor.getTechnicianDescription()!=null
                        &&
                        consumerFactor.getTechnicianDescription().length() > 3
                ) {
            tvTechnicianDescription.setVisibility(View.VISIBLE);
            tvTechnicianDescription.setText(FormatHelper.toPersianNumber(consumerFactor.getTechnicianDescription()));
        } else {
            tvTechnicianDescription.setVisibility(View.GONE);
        }

        //=============================================================
        TextView tvDiscountPrice = findViewById(R.id.tv_discount_price);
        tvDiscountPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getDiscountPrice().intValue()))));

        TextView tvFinalPrice = findViewById(R.id.tv_final_price);
        tvFinalPrice.setText(String.format("%s تومان ", FormatHelper.toPersianNumber(FormatHelper.formatAmount(consumerFactor.getFinalPrice().intValue()))));

        RippleView rippleBack = findViewById(R.id.btn_back);
        // Same 3000 ms lockout as on the other screens, so repeated taps do not call onBackPressed
        // twice.
        rippleBack.setOnClickListener(view -> {
            rippleBack.setEnabled(false);
            Handler handlerButton = new Handler();
            handlerButton.postDelayed(() -> rippleBack.setEnabled(true), 3000);

            onBackPressed();
        });

        srcFactor = findViewById(R.id.scr_factor);
        RippleView btnDownloadFile = findViewById(R.id.btn_download_file);
        // The description is hidden while the page is captured so it is left out of the PDF, then
        // restored to its own visibility along with the button after 3000 ms.
        btnDownloadFile.setOnClickListener(view -> {
            btnDownloadFile.setEnabled(false);
            // The current visibility is saved so that a description already hidden by the length
            // check stays hidden after the restore.
            int descriptionVisibility = tvTechnicianDescription.getVisibility();
            tvTechnicianDescription.setVisibility(View.GONE);

            // The restore runs at 3000 ms, after every capture has finished (100 ms, plus 1000 ms
            // for the later pages), so the description is missing from every page.
            Handler handlerButton = new Handler();
            handlerButton.postDelayed(() -> {
                tvTechnicianDescription.setVisibility(descriptionVisibility);
                btnDownloadFile.setEnabled(true);
            }, 3000);

            // The capture runs 100 ms later on the main thread, after this handler returns, so the
            // layout can be redone without the description before any heights are read.
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Below M, storage permissions are granted at install time, so the runtime
                    // check is needed only on this branch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        //برای سیستم عامل های M و جدید تر
                        boolean isPermission = checkPermission();
                        if (isPermission) {
                            // The request number is shown in Persian digits and converted back to
                            // English digits for the file name, giving a name of the form
                            // <number>_factor.pdf.
                            file = createFile(FormatHelper.toEnglishNumber(tvRequestNo.getText().toString().trim()));
                            if (file != null) {
                                int pageCount = 1;
                                // Page count is the content height over the visible scroll height
                                // plus one, e.g. 2500 / 1000 + 1 = 3; createPdf adds one page for
                                // each visible height scrolled down.
                                if (findViewById(R.id.ll_data).getHeight() > srcFactor.getHeight()) {
                                    pageCount = (findViewById(R.id.ll_data).getHeight() / srcFactor.getHeight()) + 1;
                                }
                                createPdf(file, pageCount);
                            } else {
                                Log.v(getClass().getName(), "file null");
                            }
                        } else {
                            // When permission is missing, nothing is captured on this tap; the
                            // export continues in onRequestPermissionsResult once the user
                            // answers.
                            ActivityCompat.requestPermissions(FactorViewActivity.this, PERMISSIONS, PERMISSIONS_REQUEST);
                        }
                    } else {
                        //برای سیستم عامل های قبل از M
                        file = createFileOld(FormatHelper.toEnglishNumber(tvRequestNo.getText().toString().trim()));
                        if (file != null) {
                            int pageCount = 1;
                            if (findViewById(R.id.ll_data).getHeight() > srcFactor.getHeight()) {
                                pageCount = (findViewById(R.id.ll_data).getHeight() / srcFactor.getHeight()) + 1;
                            }
                            createPdf(file, pageCount);
                        } else {
                            Log.v(getClass().getName(), "file null");
                        }
                    }
                }
            }, 100);
        });

    }

    //برای سیستم عامل های جدید
    final File createFile(String fileName) {
        // Returns null when the Kardoon folder does not exist and cannot be created. Otherwise it
        // returns a File for the path only; nothing is written here. Any exception is printed and
        // the still-null pdfFile is returned.
        File pdfFile = null;
        String folderName = "Kardoon";
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return null;
                }
            }
            // The path is given relative to Downloads as "Kardoon/<name>_factor.pdf", which names
            // the same file inside the folder checked above.
            pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName + File.separator + fileName + "_factor" + ".pdf");
            return pdfFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdfFile;
    }

    //برای سیستم عاملهای قبل
    final File createFileOld(String fileName) {
        // Same contract as createFile; only the way the path is built differs, and both give the
        // same file.
        File pdfFile = null;
        String folderName = "Kardoon";
        try {
            File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), folderName);

            if (!folder.exists()) {
                if (!folder.mkdirs()) {
                    return null;
                }
            }
            pdfFile = new File(folder.getPath() + File.separator + fileName + "_factor" + ".pdf");
            return pdfFile;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return pdfFile;
    }

    @SuppressWarnings("deprecation")
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide navigation bar
    }

    //this method convert view to bitmap
    public Bitmap loadBitmapFromView(View v, int width, int height) {
        // Draws the view at its current scroll offset into an ARGB_8888 bitmap, which uses 4 bytes
        // per pixel; for example, 1080 × 1920 pixels take about 8.3 MB.
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        Canvas c = new Canvas(b);
        v.draw(c);
        return b;
    }
    //this method create pdf file
    final void createPdf(File pFile, int pageCount) {

        // The document is closed on both paths below, after the write attempt, whether or not the
        // write succeeded.
        PdfDocument mPdfDocument = new PdfDocument();

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // The first page is captured before any scrolling, so it shows whatever part of the view
        // is on screen at that moment.
        bitmap = loadBitmapFromView(srcFactor, srcFactor.getWidth(), srcFactor.getHeight());
        float height = srcFactor.getHeight();
        float width = srcFactor.getWidth();

        int mPageWidth = (int) width;
        // Page height is the visible height, the height of each capture.
        int mPageHeight = (int) height;
        // Scrolls to the second page right after the first capture, so the view is already in
        // place when the delayed loop runs.
        if (pageCount >= 2) {
            srcFactor.scrollTo(0, srcFactor.getHeight());
        }

        // صفحه اول pdf
        PdfDocument.PageInfo mPageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, 1).create();
        PdfDocument.Page mPage = mPdfDocument.startPage(mPageInfo);
        Canvas mCanvas = mPage.getCanvas();
        Paint mPaint = new Paint();
        // Fills the page with the default paint, and then the bitmap is drawn over the whole page
        // at position 0,0.
        mCanvas.drawPaint(mPaint);

        bitmap = Bitmap.createScaledBitmap(bitmap, mPageWidth, mPageHeight, true);
        mPaint.setColor(Color.BLUE);
        mCanvas.drawBitmap(bitmap, 0, 0, null);
        mPdfDocument.finishPage(mPage);

        // On this path the document is written, closed and opened inside the delayed block; the
        // file is opened only once it is written.
        if (pageCount >= 2) {
            // The later pages are captured 1000 ms later, all in one loop and with no wait between
            // pages.
            Handler handler = new Handler();
            handler.postDelayed(() -> {
                // Page n is captured at scrollY = visible height × (n − 1). ScrollView limits
                // scrolling to the bottom of its content, so with 2500 px of content and a 1000 px
                // view, page 3 asks for 2000 but gets 1500.
                for (int pageNumber = 2; pageNumber <= pageCount; pageNumber++) {
                    srcFactor.scrollTo(0, srcFactor.getHeight() * (pageNumber - 1));
                    bitmap = loadBitmapFromView(srcFactor, srcFactor.getWidth(), srcFactor.getHeight());
                    // صفحه دوم به بعد pdf
                    PdfDocument.PageInfo secondPageInfo = new PdfDocument.PageInfo.Builder(mPageWidth, mPageHeight, pageNumber).create();
                    PdfDocument.Page secondPage = mPdfDocument.startPage(secondPageInfo);
                    Canvas secondCanvas = secondPage.getCanvas();
                    Paint secondPaint = new Paint();
                    secondCanvas.drawPaint(secondPaint);

                    bitmap = Bitmap.createScaledBitmap(bitmap, mPageWidth, mPageHeight, true);
                    secondPaint.setColor(Color.BLUE);
                    secondCanvas.drawBitmap(bitmap, 0, 0, null);
                    mPdfDocument.finishPage(secondPage);
                }

                boolean written = false;
                try (FileOutputStream pdfStream = new FileOutputStream(pFile)) {
                    mPdfDocument.writeTo(pdfStream);
                    written = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    // This runs on the main thread through the Handler, so the Toast can be shown
                    // directly.
                    Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
                }

                mPdfDocument.close();
                // Scrolls back to the top once export ends, so the screen looks as it did before.
                srcFactor.scrollTo(0, 0);
                if (written)
                    openPdf(pFile);
            }, 1000);

        } else {
            // Single-page export is written at once, with no further delay.
            boolean written = false;
            try (FileOutputStream pdfStream = new FileOutputStream(pFile)) {
                mPdfDocument.writeTo(pdfStream);
                written = true;
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(this, "Something wrong: " + e.toString(), Toast.LENGTH_LONG).show();
            }

            mPdfDocument.close();
            srcFactor.scrollTo(0, 0);
            if (written)
                openPdf(pFile);
        }
    }

    //باز کردن فایل ذخیره شده
    private void openPdf(File pFile) {
        // If no app can open the PDF, the user sees a Toast. An IOException from FileOpen is only
        // printed.
        try {
            FileOpen.openFile(this, pFile);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "برنامه ای برای باز کردن فایل pdf یافت نشد", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //بررسی مجوز نوشتن در حافظه
    final boolean checkPermission() {
        // Only the write permission decides the result; the read permission is not checked.
        int resultWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return resultWrite == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are ignored.
        if (requestCode == PERMISSIONS_REQUEST) {
            int pageCount = 1;
            // Both entries must be granted, matching the two permissions in PERMISSIONS. This path
            // runs whenever the user answers, so the description is hidden only if the 3000 ms
            // restore from the tap has not run yet.
            if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED
                    && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                file = createFile(FormatHelper.toEnglishNumber(tvRequestNo.getText().toString().trim()));
                if (file != null) {
                    if (findViewById(R.id.ll_data).getHeight() > srcFactor.getHeight()) {
                        pageCount = (findViewById(R.id.ll_data).getHeight() / srcFactor.getHeight()) + 1;
                    }
                    createPdf(file, pageCount);
                } else {
                    Log.v(getClass().getName(), "file null");
                }
            } else {
                // When permission is refused, a red ChocoBar message is shown for 3000 ms and no
                // file is created.
                ChocoBar.builder().setActivity(this)
                        .setActionText(" "+"مجوزهای لازم جهت ذخیره، داده نشده است"+" ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }


}
