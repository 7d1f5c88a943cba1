/*
 * Serves as the signed-in user's account menu: it shows the avatar, a fixed list of menu rows, and
 * two buttons that jump to the order screens. User data arrives as Intent extras and is copied
 * into the Intent of every screen opened from here, so this activity's own Intent acts as shared
 * state. A row tap is routed by its list position to a screen, a remote credit lookup, a support
 * bottom sheet or a logout confirmation. Several confirmation dialogs share one MaterialDialog
 * field, and the avatar can be refreshed from a result returned by the profile screen.
 */
package valrevan.android.greenservice.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ahmadrosid.svgloader.SvgLoader;
import com.andexert.library.RippleView;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.uncopt.android.widget.text.justify.JustifiedTextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.SpecificationAdapter;
import valrevan.android.greenservice.classes.FormatHelper;
import valrevan.android.greenservice.classes.MyRoundedBottomSheetDialog;
import valrevan.android.greenservice.classes.RecyclerTouchListener;
import valrevan.android.greenservice.classes.Specification;
import valrevan.android.greenservice.classes.Users;
import valrevan.android.greenservice.database.SQLController;
import valrevan.android.greenservice.intefaces.UserOperation;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class SpecificationActivity extends AppCompatActivity {
    /**
     * Row labels for the menu; the order of the adds in onCreate is the position index that the
     * click listener's switch relies on.
     */
    private List<Specification> specificationList = new ArrayList<>();
    /**
     * Support bottom sheet, rebuilt on every tap of the support row.
     */
    private MyRoundedBottomSheetDialog dialog;
    /**
     * Single reference shared by the support call confirmation, the logout confirmation and the
     * back-press dialog; each new dialog replaces the previous reference, which is why every close
     * handler checks for null and isShowing before dismissing.
     */
    private MaterialDialog messageDialog;
    /**
     * Kept as a field so onActivityResult can reload a changed avatar into the same view that
     * onCreate filled.
     */
    private CircleImageView imgAvatarLogo;

    /**
     * Reports whether a package is installed: getPackageInfo throws NameNotFoundException for an
     * unknown package name, and that exception is the only path to false.
     */
    public static boolean isAppAvailable(Context context, String appName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The GET_ACTIVITIES flag only affects what the returned info would contain; the
            // result is thrown away and only the absence of an exception matters.
            pm.getPackageInfo(appName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_specification);
        // Backgrounds are set in code through AppCompatResources, which can inflate vector
        // drawables on older API levels.
        findViewById(R.id.main_layout).setBackground(AppCompatResources.getDrawable(SpecificationActivity.this, R.drawable.ic_ft_menu));
        // Keyboard starts hidden and, when shown, pans the window instead of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.rl_header).setBackground(AppCompatResources.getDrawable(SpecificationActivity.this, R.drawable.ic_specification_header));
        //Avatar Logo
        imgAvatarLogo = findViewById(R.id.img_profile);
        // Takes the text after the last dot as the file type, e.g. "avatar.png" gives "png"; with
        // no dot, lastIndexOf returns -1, so the whole string is used. The AvatarLogo extra is a
        // precondition: if it is missing, requireNonNull throws and the activity fails to start.
        String FileType = Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1);

        // The comparison is case-sensitive, so "PNG" matches neither branch; an unmatched type
        // leaves the image view with whatever its layout provides.
        if (FileType.equals("png")) {
            // Invalidating the URL and disabling memory and network caching forces a fresh
            // download, so an avatar replaced at the same address is not served from a stale
            // cache.
            Picasso.get().invalidate(getIntent().getStringExtra("AvatarLogo"));
            Picasso.get()
                    .load(getIntent().getStringExtra("AvatarLogo"))
                    .placeholder(R.mipmap.ic_profile)
                    .error(R.mipmap.ic_profile)
                    .memoryPolicy(MemoryPolicy.NO_CACHE)
                    .networkPolicy(NetworkPolicy.NO_CACHE)
                    .into(imgAvatarLogo);
        } else if (Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(getIntent().getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("svg")) {
            // SVG avatars go through SvgLoader instead of Picasso, with the profile mipmap as both
            // the placeholder and the error image.
            SvgLoader.pluck()
                    .with(SpecificationActivity.this)
                    .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                    .load(getIntent().getStringExtra("AvatarLogo"), imgAvatarLogo);
        }
        // Seven rows, positions 0 to 6; the switch in onClick handles exactly these positions, so
        // adding, removing or reordering a row means updating the matching case.
        specificationList.add(new Specification(1, "مشخصات فردی", "", ""));
        // The wallet row always shows a zero amount converted to Persian digits; the real credit
        // is fetched only when the row is tapped.
        specificationList.add(new Specification(1, "کیف پول", FormatHelper.toPersianNumber("0 تومان"), ""));
        specificationList.add(new Specification(1, "مدیریت آدرس ها", "", ""));
        specificationList.add(new Specification(1, "پشتیبانی", "", ""));
        specificationList.add(new Specification(1, "قوانین و شرایط استفاده", "", ""));
        specificationList.add(new Specification(1, "ما را پیدا کنید!", "", ""));
        specificationList.add(new Specification(1, "خروج از حساب کاربری", "سرویس نسخه 1.0", ""));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager reLayoutManager = new LinearLayoutManager(this);
        SpecificationAdapter adapter = new SpecificationAdapter(specificationList, SpecificationActivity.this);
        // The list is filled once above and never changes size, so a fixed size lets RecyclerView
        // skip relayout passes.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(reLayoutManager);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // RecyclerTouchListener turns touches on the list into onClick and onLongClick calls
        // carrying the adapter position.
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerView, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Each case number is the index of the row added in onCreate, e.g. position 1 is
                // the second add, the wallet row.
                switch (position) {
                    case 0: {//مشخصات فردی
                        Intent intent = new Intent(getApplicationContext(), ProfileActivity.class);
                        // requireNonNull fails if the Intent has no extras at all; when the extras
                        // exist but lack a key, getLong and getInt return 0.
                        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        intent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
                        // Request code 1 is started for result so an avatar changed on the profile
                        // screen can come back through onActivityResult.
                        startActivityForResult(intent, 1);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    break;
                    case 1: {//کیف پول
                        // The credit request is made only when a connected network is reported;
                        // otherwise the tap has no visible effect apart from the error bar that
                        // isInternetOn shows if the check itself throws.
                        if (isInternetOn(SpecificationActivity.this))
                            getCreditAmount();
                    }
                    break;
                    case 2: {//آدرس های ذخیره شده
                        Intent intent = new Intent(getApplicationContext(), PersonalAddressActivity.class);
                        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    break;
                    case 3: {//پشتیبانی
                        @SuppressLint("InflateParams")
                        View dialogView = getLayoutInflater().inflate(R.layout.logestic_bottom_dialog, null);
                        dialogView.findViewById(R.id.rl_footer).setBackground(AppCompatResources.getDrawable(SpecificationActivity.this, R.drawable.ic_ft_parish));
                        dialogView.findViewById(R.id.tv_request_emergency_call).setOnClickListener(callView -> {
                            // Disables the option for 3000 ms so rapid taps cannot stack several
                            // confirmation dialogs; the Handler posts the re-enable on the main
                            // thread.
                            callView.setEnabled(false);
                            new Handler().postDelayed(() -> callView.setEnabled(true), 3000);

                            @SuppressLint("InflateParams")
                            View confirmView = getLayoutInflater().inflate(R.layout.confirm_technician_dialog, null);
                            RippleView viewClose = confirmView.findViewById(R.id.btn_close);
                            viewClose.setOnClickListener(v -> {
                                if (messageDialog != null && messageDialog.isShowing()) {
                                    messageDialog.dismiss();
                                }
                            });
                            ((TextView) confirmView.findViewById(R.id.tv_title)).setText(String.format("تماس با شماره %s مورد تأیید می باشد؟", FormatHelper.toPersianNumber(Objects.requireNonNull(getIntent().getStringExtra("logesticTell")))));
                            ((TextView) confirmView.findViewById(R.id.tv_confirm)).setText("تماس");
                            // The title above needs the logesticTell extra; if it is missing,
                            // requireNonNull throws when this option is tapped, not when the
                            // activity opens.
                            RippleView viewConfirm = confirmView.findViewById(R.id.btn_confirm);
                            viewConfirm.setOnClickListener(v -> {
                                viewConfirm.setEnabled(false);
                                new Handler().postDelayed(() -> viewConfirm.setEnabled(true), 3000);
                                if (messageDialog != null && messageDialog.isShowing()) {
                                    messageDialog.dismiss();
                                }
                                // ACTION_DIAL only opens the dialer with the number filled in, so
                                // the user still places the call and no call permission is
                                // involved.
                                Uri number = Uri.parse("tel:" + getIntent().getStringExtra("logesticTell"));
                                startActivity(new Intent(Intent.ACTION_DIAL, number));
                            });
                            ((TextView) confirmView.findViewById(R.id.tv_cancel)).setText("بازگشت");
                            RippleView viewCancel = confirmView.findViewById(R.id.btn_cancel);
                            viewCancel.setOnClickListener(v -> {
                                if (messageDialog != null && messageDialog.isShowing()) {
                                    messageDialog.dismiss();
                                }
                            });
                            // Building here replaces messageDialog, so the close, confirm and
                            // cancel handlers all act on this confirmation dialog.
                            messageDialog = new MaterialDialog.Builder(SpecificationActivity.this)
                                    .customView(confirmView, false).build();
                            // A transparent window background lets the custom layout's own shape
                            // and corners show instead of the default dialog frame.
                            Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                            messageDialog.show();
                        });
                        dialogView.findViewById(R.id.tv_request_telegram_message).setOnClickListener(telegramView -> {
                            telegramView.setEnabled(false);
                            new Handler().postDelayed(() -> telegramView.setEnabled(true), 3000);

                            // Same 3000 ms lock as the call option, then hands off to
                            // intentMessageTelegram, which decides between opening the channel and
                            // showing an error.
                            intentMessageTelegram();
                        });
                        dialog = new MyRoundedBottomSheetDialog(SpecificationActivity.this);
                        // The animation style is written into the window attributes before show so
                        // the sheet uses it when it opens.
                        Objects.requireNonNull(dialog.getWindow()).getAttributes().windowAnimations = R.style.BottomSheetDialog;
                        dialog.setContentView(dialogView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        dialog.show();
                    }
                    break;

                    case 4: {//قوانین و شرایط استفاده
                        Intent intent = new Intent(getApplicationContext(), TermsConditionActivity.class);
                        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    break;
                    case 5: {//ما را پیدا کنید!
                        Intent intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                        intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
                        intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
                        intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
                        intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
                        intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
                        intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
                        startActivity(intent);
                        overridePendingTransition(R.anim.enter, R.anim.exit);
                    }
                    break;
                    case 6: {//خروج از حساب کاربری
                        @SuppressLint("InflateParams")
                        View dialogView = getLayoutInflater().inflate(R.layout.emergency_dialog, null);
                        JustifiedTextView tv_title = dialogView.findViewById(R.id.tv_title);
                        tv_title.setTypeface(ResourcesCompat.getFont(SpecificationActivity.this, R.font.yekan_bakh_regular));
                        tv_title.setText(" برای خروج از حساب کاربری اطمینان دارید؟ ");
                        tv_title.setGravity(Gravity.CENTER);
                        ((TextView) dialogView.findViewById(R.id.tv_confirm)).setText("خروج");
                        RippleView imgClose = dialogView.findViewById(R.id.btn_close);
                        imgClose.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }
                        });

                        RippleView exitView = dialogView.findViewById(R.id.btn_confirm);
                        // Confirming closes the dialog first, then tries to clear the locally
                        // stored user.
                        exitView.setOnClickListener(v -> {
                            exitView.setEnabled(false);
                            new Handler().postDelayed(() -> exitView.setEnabled(true), 3000);

                            if (messageDialog != null && messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }

                            // Only when the local delete reports success does the app return to
                            // the splash screen; on failure the user stays here and sees a red
                            // error bar.
                            if (deleteUser()) {
                                Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
                                startActivity(intent);
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                // Finishing removes this screen from the back stack so Back from
                                // the splash cannot return to the signed-out account menu.
                                finish();
                            } else {
                                ChocoBar.builder().setActivity(SpecificationActivity.this)
                                        .setActionText(" خطا در خروج از ناحیه کاربری ")
                                        .setDuration(3000)
                                        .red()
                                        .show();
                            }
                        });

                        RippleView cancelView = dialogView.findViewById(R.id.btn_cancel);
                        cancelView.setOnClickListener(v -> {
                            if (messageDialog != null && messageDialog.isShowing()) {
                                messageDialog.dismiss();
                            }
                        });
                        messageDialog = new MaterialDialog.Builder(SpecificationActivity.this)
                                .customView(dialogView, false).build();
                        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        messageDialog.show();
                    }
                    break;
                    default:
                        break;
                }
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        // Opens the order search screen, forwarding every extra this activity received, including
        // the menu lists and banners, since the target may need them to rebuild the main screens.
        RippleView orderView = findViewById(R.id.btn_myorder);
        orderView.setOnClickListener(v -> {
            orderView.setEnabled(false);
            new Handler().postDelayed(() -> orderView.setEnabled(true), 3000);
            Intent orderIntent = new Intent(SpecificationActivity.this, SearchOrdersActivity.class);
            orderIntent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            orderIntent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            orderIntent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            orderIntent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            orderIntent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            orderIntent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            orderIntent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            orderIntent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            orderIntent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            // CreditAmount is read with a default of 0, so a caller that never set it forwards
            // zero rather than failing.
            orderIntent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            orderIntent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            orderIntent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            orderIntent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            orderIntent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            startActivity(orderIntent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            // Finishing replaces this screen with the order screen instead of stacking on top of
            // it.
            finish();
        });
        RippleView btn_neworder = findViewById(R.id.btn_neworder);
        btn_neworder.setOnClickListener(view -> {
            btn_neworder.setEnabled(false);
            new Handler().postDelayed(() -> btn_neworder.setEnabled(true), 3000);

            // Same forwarding as the order button, but to the menu screen for a new order; this
            // screen is also finished afterwards.
            Intent Orderintent = new Intent(getApplicationContext(), MenuActivity.class);
            Orderintent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            Orderintent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            Orderintent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            Orderintent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            Orderintent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            Orderintent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            Orderintent.putExtra("AvatarLogo", getIntent().getStringExtra("AvatarLogo"));
            Orderintent.putExtra("ImagePath", getIntent().getStringExtra("ImagePath"));
            Orderintent.putExtra("CreditAmount", getIntent().getLongExtra("CreditAmount", 0));
            Orderintent.putStringArrayListExtra("MenuIdList", getIntent().getStringArrayListExtra("MenuIdList"));
            Orderintent.putStringArrayListExtra("MenuTitleList", getIntent().getStringArrayListExtra("MenuTitleList"));
            Orderintent.putStringArrayListExtra("MenuLogoList", getIntent().getStringArrayListExtra("MenuLogoList"));
            Orderintent.putExtra("Banners", getIntent().getStringExtra("Banners"));
            Orderintent.putExtra("logesticTell", getIntent().getStringExtra("logesticTell"));
            startActivity(Orderintent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        });
    }

    /**
     * Opens the support channel through an ACTION_VIEW link only when the Telegram package is
     * installed; otherwise a red bar asks the user to install it first.
     */
    void intentMessageTelegram() {
        if (isAppAvailable(getApplicationContext(), "org.telegram.messenger")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://t.me/example_channel"));
            startActivity(intent);
        } else {
            ChocoBar.builder().setActivity(SpecificationActivity.this)
                    .setActionText(" لطفا ابتدا نسخه اصلی تلگرام را نصب نمایید ")
                    .setDuration(3000)
                    .red()
                    .show();
        }
    }

    /**
     * Sets immersive mode with a hidden navigation bar on the activity's decor view; the flags
     * take effect when this is called.
     */
    private void hideSystemUI() {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    /**
     * Overload taking a Window; it applies the same flags to this activity's own decor view.
     */
    private void hideSystemUI(Window window) {
        // Enables regular immersive mode.
        // For "lean back" mode, remove SYSTEM_UI_FLAG_IMMERSIVE.
        // Or for "sticky immersive," replace it with SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide nav bar
    }

    /**
     * Replaces the default Back behaviour with a confirmation dialog; the activity closes only
     * through the confirm button.
     */
    @Override
    public void onBackPressed() {
        View dialogView = getLayoutInflater().inflate(R.layout.exit_dialog, null);
        ((TextView) dialogView.findViewById(R.id.tv_title)).setText(R.string.action_exit);
        View btnYes = dialogView.findViewById(R.id.btn_confirm);
        btnYes.setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
            // super.onBackPressed runs the default Back handling, and finish makes sure the
            // activity ends even if that handling does not close it.
            super.onBackPressed();
            finish();
        });
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_close).setOnClickListener(view -> {
            if (messageDialog != null && messageDialog.isShowing()) {
                messageDialog.dismiss();
            }
        });
        // cancelable(false) stops Back and outside touches from closing this dialog, so only its
        // three buttons can dismiss it.
        messageDialog = new MaterialDialog.Builder(this)
                .customView(dialogView, false)
                .cancelable(false)
                .build();
        Objects.requireNonNull(messageDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        messageDialog.show();
    }

    /**
     * Reacts to any returned result carrying an AvatarLogo extra, without checking the request or
     * result code; today only the profile screen is started for a result.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null && data.hasExtra("AvatarLogo")) {
            // Writing the new avatar back into this activity's Intent means later screens opened
            // from here receive the updated value instead of the old one.
            getIntent().putExtra("AvatarLogo", data.getStringExtra("AvatarLogo"));
            // Same extension test as in onCreate, e.g. "photo.svg" gives "svg" and uses the
            // SvgLoader branch; any other type leaves the current image in place.
            String avatarFileType = Objects.requireNonNull(data.getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(data.getStringExtra("AvatarLogo")).lastIndexOf(".") + 1);
            if (avatarFileType.equals("png")) {
                Picasso.get().invalidate(data.getStringExtra("AvatarLogo"));
                Picasso.get()
                        .load(data.getStringExtra("AvatarLogo"))
                        .placeholder(R.mipmap.ic_profile)
                        .error(R.mipmap.ic_profile)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .networkPolicy(NetworkPolicy.NO_CACHE)
                        .into(imgAvatarLogo);
            } else if (Objects.requireNonNull(data.getStringExtra("AvatarLogo")).substring(Objects.requireNonNull(data.getStringExtra("AvatarLogo")).lastIndexOf(".") + 1).equals("svg")) {
                SvgLoader.pluck()
                        .with(SpecificationActivity.this)
                        .setPlaceHolder(R.mipmap.ic_profile, R.mipmap.ic_profile)
                        .load(data.getStringExtra("AvatarLogo"), imgAvatarLogo);
            }
        }
    }

    /**
     * Fetches the user's credit from the web service and, on success, opens the wallet screen
     * through generateDataList.
     */
    private void getCreditAmount() {
        final Dialog progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Non-cancelable, so the user cannot interact with the menu while the request is pending;
        // both callbacks dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.show();

        UserOperation apiInterface = RetrofitClientInstance.getRetrofitInstance().create(UserOperation.class);
        // Operation code 12 and the user id are the only varying inputs; the remaining parameters
        // are passed as empty strings, zeros and true, followed by the credential and
        // connection-name strings the interface expects.
        Call<List<Users>> call = apiInterface.sendParameters(12, Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"), "", "", "", 0, "", "", true, 0, "", 0, "", "YOUR_API_USER", "YOUR_API_PASSWORD", "MainConStr");
        // enqueue runs the request in the background and delivers the callbacks on the main
        // thread, so they can touch dialogs and views directly.
        call.enqueue(new Callback<List<Users>>() {
            @Override
            public void onResponse(@NonNull Call<List<Users>> call, @NonNull Response<List<Users>> response) {
                // Dismissed first in both callbacks so the progress dialog never stays on screen
                // once the request has ended.
                progressDialog.dismiss();
                // A null body, such as an HTTP error response, shows a connection error bar
                // instead of opening the wallet.
                if (response.body() != null)
                    generateDataList(response.body());
                else
                    ChocoBar.builder().setActivity(SpecificationActivity.this)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red()
                            .show();
            }

            @Override
            public void onFailure(@NonNull Call<List<Users>> call, @NonNull Throwable t) {
                // Network or parsing failures end here; the user gets a short retry toast.
                progressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(SpecificationActivity.this, "لطفاً مجددا تلاش نمایید", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Starts the wallet screen once for each user in the response, passing that entry's credit and
     * incomplete-payment values; an empty list opens nothing and two entries would open two wallet
     * screens.
     */
    private void generateDataList(List<Users> users) {
        for (Users singleUser : users) {
            Intent intent = new Intent(getApplicationContext(), WalletActivity.class);
            intent.putExtra("UserId", Objects.requireNonNull(getIntent().getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber", getIntent().getStringExtra("MobileNumber"));
            intent.putExtra("FirstName", getIntent().getStringExtra("FirstName"));
            intent.putExtra("LastName", getIntent().getStringExtra("LastName"));
            intent.putExtra("CityId", getIntent().getExtras().getInt("CityId"));
            intent.putExtra("CityTitle", getIntent().getStringExtra("CityTitle"));
            intent.putExtra("CreditAmount", singleUser.getCreditAmount());
            intent.putExtra("InCompletePayment", singleUser.getInCompletePayment());
            startActivity(intent);
            overridePendingTransition(R.anim.enter, R.anim.exit);
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected; a null network
     * info gives false.
     */
    private boolean isInternetOn(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.isConnected())
                isOnline = true;
        } catch (Exception e) {
            // Any exception from the connectivity lookup is logged, reported with a red bar, and
            // treated as offline.
            e.printStackTrace();
            ChocoBar.builder().setActivity(SpecificationActivity.this)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return isOnline;
    }

    /**
     * Clears the locally stored users and returns the database's own result; any exception during
     * the delete is logged and yields false.
     */
    private boolean deleteUser() {
        boolean deleted = false;
        SQLController sqlcon = new SQLController(getApplicationContext());
        sqlcon.open();
        try {
            deleted = sqlcon.deleteAllUser();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing in finally releases the database whether the delete succeeds or throws.
            sqlcon.close();
        }
        return deleted;
    }
}
