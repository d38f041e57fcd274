package com.w38s;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.kuotagrosir.R;
import com.w38s.adapters.TestimonialAdapter;
import com.w38s.ui.AppToast;
import com.w38s.data.Testimonial;
import com.w38s.utils.ApiClient;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists testimonials page by page. The next page loads when the user reaches the bottom of the
 * scroll view, or while the list is still too short to scroll.
 */
public class TestimonialActivity extends BaseActivity {

    //////////
    // Variables
    //////////
    ProgressBar progressBar;
    NestedScrollView scrollView;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    TestimonialAdapter adapter;
    ApiClient apiClient;

    // Pagination
    int currentPage = 1;
    /**
     * Stays 0 until the first successful response sets it from "pages", so no further page is
     * requested before page one has arrived.
     */
    int totalPages = 0;

    // Radius to pre-fetch
    int prefetchThreshold = 1;

    // To prevent multiple load while loading (load once)
    boolean loading = false;

    // User visible items on the screen
    int firstVisibleItem = 0, lastVisibleItem = 0;

    //////////
    // Functions
    //////////
    private void onBackClicked(View view) {
        onBackPressed();
    }

    /**
     * Restarts the activity with the same intent, so the page counter, adapter and loaders all
     * start again from page one.
     */
    private void reloadActivity() {
        startActivity(getIntent());
        finish();
    }

    /**
     * The list sits inside the scroll view, so the bottom is found from the scroll view's offset.
     * The equality holds only at the maximum offset, child height minus viewport height; e.g. 2400
     * - 1800 = 600.
     */
    private void onScrollChanged(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // Check if we've reached the bottom of the NestedScrollView
        if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
            // Access the RecyclerView data
            firstVisibleItem    = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItem     = layoutManager.findLastVisibleItemPosition();

            // Check if we need to fetch more data
            if (currentPage < totalPages && !loading && firstVisibleItem <= (lastVisibleItem + prefetchThreshold)) {
                // Set before the load is posted, so further scroll events at the bottom cannot
                // queue a second request. Both callbacks clear it again.
                loading = true;

                // Show progressbar temporarily below the recyclerview to indicate a page is loading
                showLoadMore();
            }
        }
    }

    /**
     * Shared by the scroll-view trigger and the list's scroll listener.
     */
    private void showLoadMore() {
        // Show progress bar
        progressBar.setVisibility(View.VISIBLE);

        // Load the next page once the progress bar is shown
        progressBar.post(this::loadNextPage);
    }

    /**
     * The page is incremented before the request. On a network failure, onFailure undoes this for
     * pages after the first, so the same page is asked for again.
     */
    private void loadNextPage() {
        // Scroll to the bottom of the view
        scrollView.fullScroll(View.FOCUS_DOWN);

        // Increment the page
        currentPage++;

        // Load next testimonials
        loadTestimonials();
    }

    /**
     * Requests currentPage and appends its results to the adapter. Only page one controls the
     * full-screen progress layout.
     */
    private void loadTestimonials() {
        Map<String, String> params = appRouter.baseParams();
        // The page number is sent as a form string; e.g. page 3 sends "3".
        params.put("requests[testimonial][page]", String.valueOf(currentPage));

        apiClient.request(appRouter.endpoint("get"), params, new ApiClient.ApiCallback() {
            @Override
            public void onFailure(String error) {
                // Go back
                if(currentPage == 1) {
                    // Nothing is listed yet on page one, so the full-screen loader is hidden.
                    // currentPage is left at 1 rather than dropping to 0.
                    findViewById(R.id.progressLayout).setVisibility(View.GONE);
                } else {
                    // Rolls back the increment from loadNextPage; e.g. failing on page 3 leaves
                    // currentPage at 2, so page 3 is requested next.
                    currentPage = currentPage - 1;
                }

                // Show error message
                AppToast.show(context, error, false);

                // Cleared on every path so that scrolling can trigger another load.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String message) {
                // For page one hide the progress bar
                if(currentPage == 1) {
                    // Only the first response hides the full-screen loader. Later pages use the
                    // small progress bar below the list.
                    findViewById(R.id.progressLayout).setVisibility(View.GONE);
                }

                // A missing key or a wrong type ends parsing. Items already added before the
                // exception stay in the adapter.
                try {
                    // Parse the response into a JSON object
                    JSONObject jsonObject = new JSONObject(message);

                    // Request is successful?
                    boolean success = jsonObject.getBoolean("success");

                    // If success then load the testimonials else show error message
                    if(success) {
                        // Get total pages
                        totalPages = jsonObject.getJSONObject("testimonial").getInt("pages");

                        // Get testimonial results
                        JSONArray testimonial_array = jsonObject.getJSONObject("testimonial").getJSONArray("results");

                        // Load data
                        for (int i = 0; i < testimonial_array.length(); i++) {
                            // Each result needs is_user, name, phone, message and date. One
                            // missing field throws and skips the rest of this page.
                            JSONObject testimonial_object = testimonial_array.getJSONObject(i);

                            // Create new object and set their details
                            Testimonial testimonial = new Testimonial();
                            testimonial.setUser(testimonial_object.getBoolean("is_user"));
                            testimonial.setName(testimonial_object.getString("name"));
                            testimonial.setPhone(testimonial_object.getString("phone"));
                            testimonial.setMessage(testimonial_object.getString("message"));
                            testimonial.setDate(testimonial_object.getString("date"));

                            // Appends in response order, after the items from earlier pages.
                            adapter.add(testimonial);
                        }
                    } else {
                        // Show message
                        AppToast.show(context, jsonObject.getString("message"), false);
                    }
                } catch (JSONException e) {
                    // Show error message
                    AppToast.show(context, e.getMessage(), false);
                }

                // Also reached after a JSON error or an unsuccessful response. Unlike onFailure,
                // currentPage keeps its increment on those paths.
                loading = false;
                progressBar.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Applies the layout to the screen
        setContentView(R.layout.testimonial_activity);

        // Init activity toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Go back when the icon is clicked
        toolbar.setNavigationOnClickListener(this::onBackClicked);

        // Enable back button
        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Our api requests manager
        apiClient = new ApiClient(this);

        // Init refresh layout
        SwipeRefreshLayout refreshLayout = findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener(this::reloadActivity);

        // Init spinner
        progressBar = findViewById(R.id.progressBar);

        // Init details
        scrollView = findViewById(R.id.nestedScrollView);
        recyclerView = findViewById(R.id.recyclerView);

        // Init linear layout manager
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // Init adapter
        adapter = new TestimonialAdapter();
        // The adapter is attached before the first loadTestimonials, so results always have a list
        // to go into.
        recyclerView.setAdapter(adapter);

        // Start listening for scroll events
        scrollView.setOnScrollChangeListener(this::onScrollChanged);

        // Check page when scrolling
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // To accommodate dynamic loading, check if the screen is not filled fully and call load next page automatically
                if(currentPage < totalPages && !loading) {
                    // A list no taller than the scroll view gives nothing to scroll, so the bottom
                    // check never fires. RecyclerView also calls onScrolled after layout passes,
                    // so pages keep loading from here until the screen fills or pages run out.
                    if(recyclerView.getHeight() <= scrollView.getHeight()) {
                        // Set before the load is posted, so layout passes before it runs cannot
                        // queue another.
                        loading = true;
                        showLoadMore();
                    }
                }
            }
        });

        // Run request by default on page one to get testimonials
        loadTestimonials();
    }
}
