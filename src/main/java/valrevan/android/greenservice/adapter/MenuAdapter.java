/*
 * Shows a grid of menu entries from three parallel lists (ids, titles, image URLs) together with a
 * level number. getView builds a fresh cell for each position, loads its image with SvgLoader for
 * ".svg" URLs or Picasso otherwise, and sends taps on the image or the title to SetupActivity. At
 * level 0 with a live connection, sendParameters shows a progress dialog that cannot be cancelled
 * and requests the submenu for the tapped id through Retrofit in the background. A non-empty reply
 * is kept in menuList and passed to SubMenuActivity, along with extras copied from the launching
 * intent. setBaseMenu and setBackMenu replace the shown lists; setBackMenu promotes the saved
 * "pre" lists and rebuilds them from menuList.
 */
package valrevan.android.greenservice.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.content.res.AppCompatResources;

import com.ahmadrosid.svgloader.SvgLoader;
import com.pd.chocobar.ChocoBar;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.activities.SubMenuActivity;
import valrevan.android.greenservice.classes.Menu;
import valrevan.android.greenservice.intefaces.GetDataMenu;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class MenuAdapter extends BaseAdapter {

    /**
     * Cast to Activity for SvgLoader, ChocoBar and overridePendingTransition, so the adapter must
     * be given an Activity and not any other Context.
     */
    private Context mContext;
    /**
     * The three lists are read by grid position and must stay the same length: getCount uses
     * images, while strings and ids are read at the same index.
     */
    private ArrayList<String> strings;
    private ArrayList<String> images;
    private ArrayList<String> ids;
    /**
     * Holds the previous level. These lists start empty, are filled only by setBackMenu for lvl >
     * 1, and are cleared by setBaseMenu.
     */
    private ArrayList<String> prestrings = new ArrayList<>();
    private ArrayList<String> preimages = new ArrayList<>();
    private ArrayList<String> preids = new ArrayList<>();
    private ArrayList<String> totalids = new ArrayList<>();
    /**
     * Only level 0 turns a tap into a submenu request; at any other level, taps do nothing.
     */
    private int level;
    /**
     * Source of the user, city and menu extras that setSubMenu forwards. It must carry extras, or
     * requireNonNull throws when a submenu opens.
     */
    private Intent mIntent;

    /**
     * Last non-null submenu reply; setBackMenu filters it by level to rebuild the previous level.
     */
    private List<Menu> menuList = new ArrayList<>();

    /**
     * Each list is copied into a new ArrayList, so clear() calls in this class never empty the
     * caller's lists, and later changes the caller makes do not reach the grid.
     */
    public MenuAdapter(Context c, ArrayList<String> id, ArrayList<String> titles, ArrayList<String> img, Intent intent, int level) {
        mContext = c;
        mIntent = intent;
        ids = new ArrayList<>();
        ids.addAll(id);
        strings = new ArrayList<>();
        strings.addAll(titles);
        images = new ArrayList<>();
        images.addAll(img);
        this.level = level;
    }

    public int getLevel(){
        return level;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater)
                mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("ViewHolder") View grid;
        // A new cell is inflated on every call and convertView is not reused, so every cell gets
        // its own new listeners and its own image load.
        grid = inflater.inflate(R.layout.menu_layout, null);
        TextView textView = grid.findViewById(R.id.gridview_text);
        final ImageView imageView = grid.findViewById(R.id.gridview_image);

        textView.setText(strings.get(position));

        // "---" marks an entry with no image; for it, no load is started.
        if(!images.get(position).equals("---")) {
            // The extension is the text after the last dot, so "x/icon.SVG" gives "SVG", which is
            // lowercased to match "svg". With no dot, lastIndexOf gives -1, +1 gives 0, and the
            // whole string is treated as the extension.
            String extension = images.get(position).substring(images.get(position).lastIndexOf(".") + 1);
            if (extension.toLowerCase().equals("svg")) {
                SvgLoader.pluck().with((Activity) mContext).setPlaceHolder(R.mipmap.nopicture, R.mipmap.nopicture).load(images.get(position), imageView);
            } else {
                // NO_CACHE on both the memory and network policies makes Picasso fetch the image
                // again on every bind instead of reusing a cached copy.
                Picasso.get().load(images.get(position)).placeholder(R.mipmap.nopicture).error(R.mipmap.nopicture)
                        .memoryPolicy(MemoryPolicy.NO_CACHE).networkPolicy(NetworkPolicy.NO_CACHE).into(imageView);
            }
        }

        // Returning false leaves the event unconsumed, so the click listener below still fires. On
        // press, the oval turns blue and is set back to grey after 800 ms.
        imageView.setOnTouchListener((view, motionEvent) -> {
            if(motionEvent.getAction() == MotionEvent.ACTION_DOWN){
                imageView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.blue_oval_transparent));
                new Handler().postDelayed(() -> imageView.setBackground(AppCompatResources.getDrawable(mContext, R.drawable.grey_oval_transparent)), 800);
            }
            return false;
        });

        imageView.setOnClickListener(v -> {
            // The view is disabled for 3000 ms so a quick second tap cannot start a second request
            // and dialog for the same entry.
            imageView.setEnabled(false);
            new Handler().postDelayed(() -> imageView.setEnabled(true), 3000);
            SetupActivity(position);
        });

        textView.setOnClickListener(v -> {
            textView.setEnabled(false);
            new Handler().postDelayed(() -> textView.setEnabled(true), 3000);
            SetupActivity(position);
        });

        return grid;

    }

    /**
     * Offline at level 0, a red ChocoBar is shown for 3 s and no request is made.
     */
    public void SetupActivity(int position){
        if(level == 0) {
            if (isInternetOn(mContext)) {
                sendParameters(position);
            } else {
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" \u062f\u0633\u062a\u06af\u0627\u0647 \u0628\u0647 \u0627\u06cc\u0646\u062a\u0631\u0646\u062a \u0645\u062a\u0635\u0644 \u0646\u0645\u06cc \u0628\u0627\u0634\u062f ")
                        .setDuration(3000)
                        .red()
                        .show();
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself connected. Any exception
     * while checking shows the connection-error bar and returns false.
     */
    private boolean isInternetOn(Context mContext) {
        ConnectivityManager connectivityManager;
        boolean connected = false;
        try {
            connectivityManager = (ConnectivityManager) mContext
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
            if (nwInfo != null && nwInfo.isConnected()) {
                connected = true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red()
                    .show();
        }
        return connected;
    }

    private void sendParameters(final int position) {
        final Dialog dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_progress);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // The dialog cannot be cancelled, so it stays up until one of the callbacks below
        // dismisses it.
        dialog.setCancelable(false);
        dialog.show();
        GetDataMenu api = RetrofitClientInstance.getRetrofitInstance().create(GetDataMenu.class);
        // The tapped id is sent as an int, so every entry in ids must be a decimal integer string,
        // or Integer.parseInt throws before the call is made.
        Call<List<Menu>> call = api.sendParameters(5,"",0, Integer.parseInt(ids.get(position)),"",0,
                "USERNAME_PLACEHOLDER","PASSWORD_PLACEHOLDER","MainConStr");
        // enqueue runs the request in the background, and Retrofit on Android delivers the
        // callbacks on the main thread, where it is safe to touch the dialog and views.
        call.enqueue(new Callback<List<Menu>>() {
            @Override
            public void onResponse(@NonNull Call<List<Menu>> call, @NonNull Response<List<Menu>> response) {
                dialog.dismiss();
                // A null body shows a red error bar. Any non-null body, even an empty one,
                // replaces menuList, and setSubMenu then decides whether to navigate.
                if (response.body()!=null) {
                    menuList = response.body();
                    totalids.clear();
                    // The tapped entry's title and image go along as the header of the submenu
                    // screen.
                    setSubMenu(response.body(),strings.get(position),images.get(position));
                }
                else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" \u062e\u0637\u0627 \u062f\u0631 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u0627\u0631\u062a\u0628\u0627\u0637 ")
                            .setDuration(3000)
                            .red()
                            .show();
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Menu>> call, @NonNull Throwable t) {
                dialog.dismiss();
                t.printStackTrace();
                // A network or conversion failure dismisses the dialog and only shows a short
                // toast; the adapter's state is left as it was.
                Toast.makeText(mContext, "\u0644\u0637\u0641\u0627\u064b \u0645\u062c\u062f\u062f\u0627 \u062a\u0644\u0627\u0634 \u0646\u0645\u0627\u06cc\u06cc\u062f", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * An empty list opens nothing. Missing String extras are copied through as null, while getLong
     * and getInt return 0 for a missing UserId or CityId.
     */
    private void setSubMenu(List<Menu> list,String title,String pic){
        if (list.size() > 0) {
            Intent intent = new Intent(mContext, SubMenuActivity.class);
            intent.putExtra("Title",title);
            intent.putExtra("Pic",pic);
            intent.putExtra("UserId",Objects.requireNonNull(mIntent.getExtras()).getLong("UserId"));
            intent.putExtra("MobileNumber",mIntent.getStringExtra("MobileNumber"));
            intent.putExtra("FirstName",mIntent.getStringExtra("FirstName"));
            intent.putExtra("LastName",mIntent.getStringExtra("LastName"));
            intent.putExtra("CityId",mIntent.getExtras().getInt("CityId"));
            intent.putExtra("CityTitle",mIntent.getStringExtra("CityTitle"));
            intent.putStringArrayListExtra("MenuIdList",mIntent.getStringArrayListExtra("MenuIdList"));
            intent.putStringArrayListExtra("MenuTitleList",mIntent.getStringArrayListExtra("MenuTitleList"));
            intent.putStringArrayListExtra("MenuLogoList",mIntent.getStringArrayListExtra("MenuLogoList"));
            intent.putExtra("Banners",mIntent.getStringExtra("Banners"));
            intent.putExtra("AvatarLogo",mIntent.getStringExtra("AvatarLogo"));
            intent.putExtra("logesticTell",mIntent.getStringExtra("logesticTell"));
            intent.putExtra("ImagePath",mIntent.getStringExtra("ImagePath"));
            Bundle bundle = new Bundle();
            // The list travels in the Bundle as Serializable, so its elements must be serializable
            // for startActivity to succeed.
            bundle.putSerializable("SubMenuList",(Serializable)list);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            ((Activity) mContext).overridePendingTransition(R.anim.enter,R.anim.exit);
        }
    }

    /**
     * Makes the saved previous level the current one, then, for lvl > 1, rebuilds the previous
     * level from menuList entries whose level is lvl - 1. For example, with lvl 3 the new "pre"
     * lists hold the level-2 items. Before any level is saved or fetched, all these lists are
     * empty.
     */
    public void setBackMenu(int lvl){
        level = lvl;
        ids.clear();
        strings.clear();
        images.clear();
        ids.addAll(preids);
        strings.addAll(prestrings);
        images.addAll(preimages);
        preids = new ArrayList<>();
        prestrings = new ArrayList<>();
        preimages = new ArrayList<>();
        if(lvl>1) {
            for (Menu menu : menuList) {
                if (menu.getLevel() == lvl-1) {
                    preids.add(String.valueOf(menu.getId()));
                    prestrings.add(menu.getTitle());
                    preimages.add(menu.getLogo());
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Replaces the shown items and clears the saved previous level.
     */
    public void setBaseMenu(ArrayList<String> id,ArrayList<String> titles,ArrayList<String> img,int lvl){
        preids.clear();
        prestrings.clear();
        preimages.clear();
        ids.clear();
        strings.clear();
        images.clear();
        // The contents are copied, as in the constructor, so the caller's lists are never aliased.
        ids.addAll(id);
        strings.addAll(titles);
        images.addAll(img);
        level = lvl;
        notifyDataSetChanged();
    }
}
