/*
 * Stand-in for HelpStack's Zendesk gear (com.melnerix.helpstack.gears.HSZendeskGear): it creates
 * tickets and checks them for replies through the support proxy, and keeps them in
 * TFGTicketUpdateStatus. Volley hands every answer over on the main thread.
 */
package com.melnerix.helpstack.gears;

import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.melnerix.helpstack.logic.HSGear;
import com.melnerix.helpstack.logic.OnNewTicketFetchedSuccessListener;
import com.melnerix.helpstack.logic.TFGTicketUpdateStatus;
import com.melnerix.helpstack.model.HSTicket;
import com.melnerix.helpstack.model.HSUploadAttachment;
import com.melnerix.helpstack.model.HSUser;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class HSZendeskGear extends HSGear {

    private static final String TAG = "HSZendeskGear";

    private final String proxyUrl;
    private final String authorization;

    public HSZendeskGear(String proxyUrl, String proxyUser, String proxyKey) {
        this.proxyUrl = proxyUrl;
        this.authorization = "Basic " + Base64.encodeToString((proxyUser + ":" + proxyKey).getBytes(), Base64.NO_WRAP);
    }

    /**
     * Attachments are not sent.
     */
    public void createNewTicket(String cancelTag, final HSUser user, final String subject, final String body,
            HSUploadAttachment[] attachments, RequestQueue queue, final OnNewTicketFetchedSuccessListener successListener,
            Response.ErrorListener errorListener, JSONArray customFields) {
        Map<String, Object> ticket = new HashMap<>();
        ticket.put("email", user.getEmail());
        ticket.put("subject", subject);
        ticket.put("body", body);
        ticket.put("custom_fields", customFields);

        Request<JSONObject> request = proxyRequest(Request.Method.POST, proxyUrl + "tickets", new JSONObject(ticket),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String id = response.optString("id");
                        TFGTicketUpdateStatus.getInstance().add(id, response.optString("created_at"));
                        successListener.onSuccess(user, HSTicket.createATicket(id, subject, body));
                    }
                }, errorListener);
        request.setTag(cancelTag);
        queue.add(request);
    }

    /**
     * Asks the proxy for the email's tickets with replies newer than the oldest known timestamp;
     * a known ticket with a newer reply gets unseen comments.
     */
    @Override
    public void checkIfThereAreUpdatesOnTickets(final TicketsUpdateCallback callback, RequestQueue queue, String email) {
        final TFGTicketUpdateStatus status = TFGTicketUpdateStatus.getInstance();
        String url = Uri.parse(proxyUrl + "tickets/updates").buildUpon()
                .appendQueryParameter("email", email)
                .appendQueryParameter("since", status.getMinimumTimestamp())
                .build().toString();

        queue.add(proxyRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray tickets = response.optJSONArray("tickets");
                for (int i = 0; tickets != null && i < tickets.length(); i++) {
                    JSONObject ticket = tickets.optJSONObject(i);
                    String id = ticket.optString("id");
                    String updatedAt = ticket.optString("updated_at");
                    if (status.getListOfIDs().contains(id) && updatedAt.compareTo(status.lastTimestampOfTicket(id)) > 0) {
                        status.setLastTimestamp(id, updatedAt);
                        status.setHasUnseenComments(id, true);
                    }
                }
                status.notifyObserversOfStatusChange();

                int unseen = 0;
                for (String id : status.getListOfIDs()) {
                    if (status.hasUnseenComments(id)) {
                        unseen++;
                    }
                }
                callback.onUpdateFinished(unseen);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.w(TAG, "Ticket update check failed", error);
            }
        }));
    }

    private JsonObjectRequest proxyRequest(int method, String url, JSONObject body,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        return new JsonObjectRequest(method, url, body, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() {
                return Collections.singletonMap("Authorization", authorization);
            }
        };
    }
}
