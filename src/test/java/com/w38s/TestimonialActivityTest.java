package com.w38s;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.kuotagrosir.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TestimonialActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name)).getText().toString();
    }

    @Test
    public void loadsTheNextPageAtTheBottom() throws Exception {
        StringBuilder data = new StringBuilder();
        for (int i = 1; i <= 12; i++)
            data.append("testimonial\tfalse\tCustomer ").append(i).append("\t0812\tThanks\t2026-11-01\n");
        server = TestApi.stub(TestApi.data(data.toString()));

        TestimonialActivity activity = Robolectric.setupActivity(TestimonialActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.await(() -> list.getAdapter().getItemCount() == 10);
        assertEquals(2, activity.totalPages);

        // Reaching the bottom appends page 2
        NestedScrollView scrollView = activity.findViewById(R.id.nestedScrollView);
        scrollView.scrollTo(0, scrollView.getChildAt(0).getHeight() - scrollView.getHeight());
        TestApi.await(() -> list.getAdapter().getItemCount() == 12);
        for (int i = 0; i < 12; i++)
            assertEquals("Customer " + (i + 1), name(list, i));
    }

    @Test
    public void loadsPagesUntilTheListFillsTheScreen() throws Exception {
        server = TestApi.answering(page("First", 2), page("Second", 2), page("Never asked for", 2));

        TestimonialActivity activity = Robolectric.setupActivity(TestimonialActivity.class);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        TestApi.await(() -> list.getAdapter().getItemCount() == 2 && !activity.loading);
        assertEquals("Second", name(list, 1));
        assertEquals(2, activity.currentPage);
    }

    static String page(String name, int pages) {
        return "{\"success\":true,\"testimonial\":{\"pages\":" + pages + ",\"results\":[{\"is_user\":true,\"name\":\"" + name + "\",\"phone\":\"0812\",\"message\":\"Thanks\",\"date\":\"2026-11-01\"}]}}";
    }

    @Test
    public void reportsFailures() throws Exception {
        // No server: page 1 fails and the loader hides
        TestimonialActivity activity = Robolectric.setupActivity(TestimonialActivity.class);
        TestApi.await(() -> activity.findViewById(R.id.progressLayout).getVisibility() == View.GONE);
        assertEquals(activity.getString(R.string.error_connecting), ShadowToast.getTextOfLatestToast());
        assertEquals(1, activity.currentPage);

        // A failed page 2 rolls the page number back
        server = TestApi.answering(page("First", 2), null, "{\"success\":false,\"message\":\"No testimonials yet\"}");
        TestimonialActivity paged = Robolectric.setupActivity(TestimonialActivity.class);
        TestApi.await(() -> ShadowToast.shownToastCount() == 2 && !paged.loading);
        assertEquals(1, paged.currentPage);
        assertEquals(1, ((RecyclerView) paged.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        // success false shows the server's message
        TestimonialActivity refused = Robolectric.setupActivity(TestimonialActivity.class);
        TestApi.await(() -> "No testimonials yet".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, refused.findViewById(R.id.progressLayout).getVisibility());
    }
}
