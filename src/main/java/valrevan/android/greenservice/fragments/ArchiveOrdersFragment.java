/*
 * Shows one user's archived orders in a pull-to-refresh list, fetched from a web service through
 * Retrofit. The user id comes from the arguments that newInstance sets, while the context and
 * intent come from newInstance or onAttach and are used by the adapter, the dialogs and the
 * connectivity check. onCreateView, onResume, a swipe refresh and update() each check connectivity
 * first and then call searchArchiveOrder. Its callback refills orderList in place and notifies the
 * adapter, which was built once around that same list. A progress dialog is shown only when the
 * swipe spinner is not already running, and the callback stops whichever indicator was active.
 */
package valrevan.android.greenservice.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.pd.chocobar.ChocoBar;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import valrevan.android.greenservice.R;
import valrevan.android.greenservice.adapter.SearchOrderAdapter;
import valrevan.android.greenservice.classes.Order;
import valrevan.android.greenservice.intefaces.SearchOrder;
import valrevan.android.greenservice.intefaces.Updateable;
import valrevan.android.greenservice.webservice.RetrofitClientInstance;

public class ArchiveOrdersFragment extends Fragment  implements Updateable {

    /**
     * Bundle key under which the user id is stored.
     */
    private static final String ARG_PARAM = "param";

    /**
     * Stays 0 when the fragment has no arguments.
     */
    private long userId;

    /**
     * The adapter holds this same list, so it is changed only with clear and addAll; assigning a
     * new list would leave the adapter showing the old one.
     */
    private List<Order> orderList = new ArrayList<>();
    private SwipeRefreshLayout swipeContainer;
    private SearchOrderAdapter searchOrderAdapter;
    private Context mContext;
    private Intent mIntent;
    private LinearLayout llAnything;


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param user id.
     * @return A new instance of fragment ArchiveOrdersFragment.
     */
    public static ArchiveOrdersFragment newInstance(long param, Context context, Intent intent) {
        // The Bundle survives re-creation by the system and restores userId in onCreate; the plain
        // fields set below do not survive it.
        ArchiveOrdersFragment fragment = new ArchiveOrdersFragment();

        // mContext and mIntent are not kept in the arguments; if the system re-creates the
        // fragment through the empty constructor, onAttach sets both from the host activity.
        fragment.mContext=context;
        fragment.mIntent=intent;

        Bundle args = new Bundle();
        args.putLong(ARG_PARAM, param);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The system uses this constructor when it re-creates the fragment, after which onAttach and
     * onCreate refill the fields.
     */
    public ArchiveOrdersFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when the fragment was built directly with the constructor instead
        // of newInstance.
        if (getArguments() != null) {
            userId = getArguments().getLong(ARG_PARAM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_archive_orders, container, false);


        // Lookup the swipe container view
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Setup refresh listener which triggers new data loading
        swipeContainer.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        // A swipe starts with the spinner already showing, so searchArchiveOrder skips its dialog
        // and the callback stops the spinner.
        swipeContainer.setOnRefreshListener(() -> {
            if (isInternetOn(mContext)) {
                searchArchiveOrder();
            } else {
                // The host must be an Activity, since the snackbar builder and onAttach both cast
                // the context to one.
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                        .setDuration(3000)
                        .red().show();
            }
        });

        llAnything = view.findViewById(R.id.ll_anything);

        RecyclerView rvSearchResult = view.findViewById(R.id.recycler_view);
        // The constant 2 given to the adapter is the same one sent as the second argument of the
        // service request.
        searchOrderAdapter = new SearchOrderAdapter(orderList, mContext, mIntent, 2);
        // Row changes do not resize the RecyclerView, so it can skip re-measuring itself when the
        // list changes.
        rvSearchResult.setHasFixedSize(true);
        rvSearchResult.setLayoutManager(new LinearLayoutManager(mContext));
        rvSearchResult.addItemDecoration(new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL));
        rvSearchResult.setItemAnimator(new DefaultItemAnimator());
        rvSearchResult.setAdapter(searchOrderAdapter);

        // First load when the view is built; onResume runs right after on first display, so two
        // requests start at that point.
        if (isInternetOn(mContext)) {
            searchArchiveOrder();
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }

        return view;
    }

    private void searchArchiveOrder() {

        // A new dialog for each call, held by the callback below, which decides from it which
        // indicator to stop.
        final Dialog progressDialog = new Dialog(mContext);
        // Showing progress dialog before making http request
        if (!swipeContainer.isRefreshing()) {
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(R.layout.dialog_progress);
            if (progressDialog.getWindow() != null) {
                progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            }
            // The dialog cannot be dismissed by the user and stays until the response or the
            // failure arrives.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }

        // enqueue runs the request off the main thread; on Android, Retrofit delivers onResponse
        // and onFailure on the main thread, so they can update views directly.
        RetrofitClientInstance.getRetrofitInstance().create(SearchOrder.class).sendParameters(userId, 2, "YOUR_API_USERNAME", "YOUR_API_PASSWORD", "MainConStr").enqueue(new Callback<List<Order>>() {
            @Override
            public void onResponse(Call<List<Order>> call, Response<List<Order>> response) {

                // A request that showed its dialog closes it, even if a swipe started meanwhile;
                // the swipe's own request stops the spinner.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }

                // The body is null for a non-success HTTP status or an empty body, and that case
                // shows the connection error.
                if (response.body() != null)
                    generateDataList(response.body());
                else {
                    ChocoBar.builder().setActivity((Activity) mContext)
                            .setActionText(" خطا در برقراری ارتباط ")
                            .setDuration(3000)
                            .red().show();
                }
            }

            @Override
            public void onFailure(Call<List<Order>> call, Throwable t) {
                // Called on a network error or a response that cannot be converted; it stops the
                // indicator the same way as onResponse.
                if(progressDialog.isShowing()){
                    progressDialog.dismiss();
                } else {
                    swipeContainer.setRefreshing(false);
                }
                t.printStackTrace();
                ChocoBar.builder().setActivity((Activity) mContext)
                        .setActionText(" خطا در برقراری ارتباط ")
                        .setDuration(3000)
                        .red().show();
            }
        });

    }

    private void generateDataList(List<Order> orders) {
        // An empty result shows the placeholder and clears the old rows.
        if (orders.size() > 0) {
            // Any non-empty result replaces all previous rows and hides the placeholder.
            llAnything.setVisibility(View.GONE);
            orderList.clear();
            orderList.addAll(orders);
            searchOrderAdapter.notifyDataSetChanged();
        } else {
            llAnything.setVisibility(View.VISIBLE);
            orderList.clear();
            searchOrderAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Reports whether an active network is connected; any exception, for example from a null
     * context, is logged, shown as a snackbar and treated as offline.
     */
    private boolean isInternetOn(Context ctx) {

        boolean isInternetOn=false;

        // get Connectivity Manager object to check connection
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.isConnected()) {
                isInternetOn = true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(R.string.action_connection_error)
                    .setDuration(3000)
                    .red().show();
        }

        return isInternetOn;

    }

    /**
     * Passes activity results on to the adapter unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        searchOrderAdapter.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Reloads each time the fragment returns to the foreground, for example after another screen
     * closes.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (isInternetOn(mContext)) {
            searchArchiveOrder();
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }

    }

    /**
     * Runs before onCreate and onCreateView and overwrites the context and intent given to
     * newInstance with those of the host activity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        mIntent = ((Activity) context).getIntent();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }

    /**
     * Called through the Updateable interface and reloads the list exactly as a swipe refresh
     * does.
     */
    @Override
    public void update() {

        if (isInternetOn(mContext)) {
            searchArchiveOrder();
        } else {
            ChocoBar.builder().setActivity((Activity) mContext)
                    .setActionText(" دستگاه به اینترنت متصل نمی باشد ")
                    .setDuration(3000)
                    .red().show();
        }

    }
}
