/*
 * Checks HttpRequest against an echo endpoint on the test backend, which replies with a JSON
 * description of the request it received: method, path, query, headers, body and basic-auth user.
 * The first test covers a synchronous GET and an asynchronous POST whose callback must run on the
 * main looper's thread. The second covers an error status and a connection that reaches no server.
 */
package com.eldatec.libs.secnet.client;

import static org.junit.Assert.assertEquals;

import android.os.Looper;


import host.Await;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    @Before
    public void setUp() {
        host.Backend.start();
    }

    /**
     * Every request starts from the application context and a URL; each test chains the rest.
     */
    private static HttpRequest request(String url) {
        return HttpRequest.create(RuntimeEnvironment.getApplication()).withUrl(url);
    }

    @Test
    public void syncAndAsyncCallsCarryQueryHeadersBodyAndAuth() throws Exception {
        HttpResponse get = request("https://echo.example/items")
                .withQueryParam("q", "a b&c")
                .withHeader("X-Name", "two words")
                .withHeader("X-Raw", "two words", false)
                .withBasicAuth("alice", "secret")
                .get();
        assertEquals(200, get.getStatusCode());
        JSONObject echo = new JSONObject(get.getBody());
        assertEquals("GET", echo.getString("method"));
        assertEquals("/items", echo.getString("path"));
        assertEquals("a b&c", echo.getJSONObject("query").getString("q"));
        // The two-argument withHeader URL-encodes its value, so the space becomes +, while passing
        // false sends the value raw. The echo returns header names with only the first letter
        // capitalized.
        assertEquals("two+words", echo.getJSONObject("headers").getString("X-name"));
        assertEquals("two words", echo.getJSONObject("headers").getString("X-raw"));
        assertEquals("alice", echo.getString("user"));

        final AtomicReference<HttpResponse> result = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        request("https://echo.example/items")
                .withContentType("application/json")
                .withBody(new JSONObject().put("n", 1))
                .postAsync(response -> {
                    thread.set(Thread.currentThread());
                    result.set(response);
                });
        Await.until(() -> result.get() != null);
        // The callback must have run on the main looper's thread, not on the thread that did the
        // network call.
        assertEquals(Looper.getMainLooper().getThread(), thread.get());
        echo = new JSONObject(result.get().getBody());
        assertEquals("POST", echo.getString("method"));
        assertEquals(1, new JSONObject(echo.getString("body")).getInt("n"));
        assertEquals("application/json", echo.getJSONObject("headers").getString("Content-type"));
    }

    @Test
    public void errorStatusKeepsCodeAndBodyAndNoServerIsAClientFailure() throws Exception {
        // The status query parameter makes the echo reply with 404; the response still carries
        // that code and a readable body instead of throwing.
        HttpResponse error = request("https://echo.example/missing").withQueryParam("status", 404).get();
        assertEquals(404, error.getStatusCode());
        assertEquals("/missing", new JSONObject(error.getBody()).getString("path"));

        // Nothing listens on port 1 of the loopback address, so the client fails and reports -1
        // instead of an HTTP status. The 2000 ms connect timeout bounds the wait.
        HttpResponse failure = request("http://127.0.0.1:1/").withConnectTimeout(2000).get();
        assertEquals(-1, failure.getStatusCode());
    }
}
