package com.w38s;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.kuotagrosir.R;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TosActivityTest {

    private HttpServer server;

    @After
    public void stopServer() {
        if (server != null)
            server.stop(0);
    }

    @Test
    public void showsTheTermsFromTheApi() throws Exception {
        server = TestApi.stub(TestApi.data("tos\t<p>Returns within 7 days.</p>\n"));
        TosActivity activity = Robolectric.setupActivity(TosActivity.class);
        WebView webView = activity.findViewById(R.id.webView);

        TestApi.await(() -> shadowOf(webView).getLastLoadData() != null);
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("<body><p>Returns within 7 days.</p></body>"));

        // Once the page has loaded, the loader slides away and the terms show
        shadowOf(webView).getWebViewClient().onPageFinished(webView, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());

        // A link opens outside the app
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://example.org/"));
        assertEquals("https://example.org/", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private void assertOpensWebsiteTerms() throws Exception {
        TosActivity activity = Robolectric.setupActivity(TosActivity.class);
        TestApi.await(activity::isFinishing);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(activity.getString(R.string.website_url) + "tos", intent.getDataString());
    }

    @Test
    public void fallsBackToTheWebsiteWithoutTerms() throws Exception {
        Path data = TestApi.data("tos\t\n");
        server = TestApi.stub(data);
        assertOpensWebsiteTerms();

        Files.write(data, "tos\tnull\n".getBytes());
        assertOpensWebsiteTerms();

        // Server down
        stopServer();
        assertOpensWebsiteTerms();
    }

    @Test
    public void showsTheServersErrors() throws Exception {
        server = TestApi.answering("{\"success\":false,\"message\":\"Under maintenance\"}", "<html>");
        TosActivity activity = Robolectric.setupActivity(TosActivity.class);
        TestApi.await(() -> "Under maintenance".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressLayout).getVisibility());
        assertFalse(activity.isFinishing());

        // A body that isn't JSON shows the parse error and keeps the screen
        activity = Robolectric.setupActivity(TosActivity.class);
        TestApi.await(() -> ShadowToast.getTextOfLatestToast().contains("<html>"));
        assertFalse(activity.isFinishing());
    }
}
