/*
 * Supplies the HelpStack help screen with knowledge-base content and sends new tickets through the
 * parent gear. Sections and articles come from a KnowledgeBaseRepository. An AsyncTask parses them
 * into HSKBItem arrays and hands the arrays back through the listener. Ticket creation first
 * builds a set of custom fields on a separate thread. The fields come from analytics info, install
 * data, billing status, injected metadata and the player id. The proxy URL, user and key are read
 * from the support manager's config once, when the gear is constructed.
 */
package com.eldatec.libs.support.provider.top;

import android.os.AsyncTask;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.melnerix.helpstack.gears.HSZendeskGear;
import com.melnerix.helpstack.logic.OnFetchedArraySuccessListener;
import com.melnerix.helpstack.logic.OnNewTicketFetchedSuccessListener;
import com.melnerix.helpstack.model.HSKBItem;
import com.melnerix.helpstack.model.HSUploadAttachment;
import com.melnerix.helpstack.model.HSUser;
import com.eldatec.libs.analytics.AnalyticsInfo;
import com.eldatec.libs.analytics.AnalyticsInfoRetriever;
import com.eldatec.libs.analytics.AnalyticsManager;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.support.SupportManager;
import com.eldatec.libs.support.SupportMetaDataProvider;
import com.eldatec.libs.support.repository.KnowledgeBaseRepository;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Top Gear: the provider for Help Stack. This class will be in charge of getting the KB articles from the KB repo.
 * It will also create new tickets to Zendesk if it's needed.
 */
public class HSTopGear extends HSZendeskGear {
    /**
     * Shared serializer for the metadata map and the player id; pretty printing means the metadata
     * value holds line breaks and indentation.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final SupportManager supportManager;
    private final KnowledgeBaseRepository repository;
    private final PlayerInfo playerInfo;

    public HSTopGear(SupportManager supportManager, KnowledgeBaseRepository repository, PlayerInfo playerInfo) {
        // The proxy settings are fixed for the life of this gear, so a config change only reaches
        // ticket calls once a new gear is built and installed.
        super(supportManager.getConfig().getProxyUrl(),
                supportManager.getConfig().getProxyUser(),
                supportManager.getConfig().getProxyKey());
        
        this.supportManager = supportManager;
        this.repository = repository;
        this.playerInfo = playerInfo;
    }

    /**
     * Builds the custom field array attached to a new ticket, with each entry a JSON object {"id":
     * fieldId, "value": text}. Because the fields sit in a HashMap, their order in the array is
     * not defined. The billing and metadata fields are added only when those optional
     * collaborators were given to the builder.
     */
    private JSONArray buildCustomFields(final String lastSectionSeen, final String lastArticleSeen) {
        AnalyticsManager analyticsManager = supportManager.getAnalyticsManager();

        // Combines version and build number, e.g. version 2.4 and build 118 give "2.4 (118)";
        // Locale.US fixes the formatting locale.
        String appVersion = String.format(Locale.US, "%s (%s)",
                analyticsManager.getInfo(AnalyticsInfo.VERSION),
                analyticsManager.getInfo(AnalyticsInfo.BUILD_NUMBER));

        // Joins language and region with a dash, e.g. "es" and "MX" give "es-MX".
        String languageRegion = String.format(Locale.US,"%s-%s",
                analyticsManager.getInfo(AnalyticsInfo.LANGUAGE_CODE),
                analyticsManager.getInfo(AnalyticsInfo.REGION_CODE));

        // Keys are the ticket custom field ids.
        Map<Integer, String> customFields = new HashMap<Integer, String>();
        customFields.put(35201608, supportManager.getContext().getPackageName());
        customFields.put(35240587, appVersion);
        customFields.put(35226827, "Android");
        customFields.put(35190068, analyticsManager.getInfo(AnalyticsInfo.DEVICE_MODEL));
        customFields.put(35240847, AnalyticsInfoRetriever.getFirstInstallId(supportManager.getContext()));
        customFields.put(35240867, AnalyticsInfoRetriever.getAdvertisingId(supportManager.getContext()));
        customFields.put(32717648, languageRegion);
        customFields.put(35190028,  analyticsManager.getInfo(AnalyticsInfo.SYSTEM_VERSION));
        customFields.put(35202088, AnalyticsInfoRetriever.getActivationDate(supportManager.getContext()));
        customFields.put(56459447, lastSectionSeen);
        customFields.put(56790448, lastArticleSeen);

        // Billing is optional; without it the paying-user field is left out of the ticket rather
        // than sent as false.
        BillingManager billingManager = supportManager.getBillingManager();
        if (billingManager != null) {
            String isPaying = billingManager.isPayingUser() ? "true" : "false";
            customFields.put(35241027, isPaying);
        }

        SupportMetaDataProvider ticketMetaDataProvider = supportManager.getMetaDataProvider();
        if (ticketMetaDataProvider != null) {
            // The provider fills an empty map in place; the map is then serialized to one JSON
            // string and stored as a single field value.
            Map<String, Object> metaData = new HashMap<String, Object>();
            ticketMetaDataProvider.onTicketExtraDataRequested(metaData);
            customFields.put(35202068, GSON.toJson(metaData));
        }

        final String playerId = playerInfo.getId();
        // A missing player id is sent as an empty string so the player field is always present.
        final String safePlayerId = playerId == null ? "" : playerId;
        customFields.put(78807787, GSON.toJson(safePlayerId));

        JSONArray result = new JSONArray();
        
        for (Map.Entry<Integer, String> customField : customFields.entrySet()) {
            Map<String, Object> entry = new HashMap<String, Object>();
            entry.put("id", customField.getKey());
            entry.put("value", customField.getValue());

            result.put(new JSONObject(entry));
        }

        return result;
    }

    /**
     * Overrides the HelpStack entry point that also carries the last section and article seen. The
     * custom fields are gathered on a new plain thread and then passed, with the other arguments,
     * to the parent's overload. That overload therefore starts on this background thread rather
     * than the caller's.
     */
    @Override
    public void createNewTicket(final String cancelTag, final HSUser user, final String subject, final String body,
                                final String lastSectionSeen, final String lastArticleSeen, final HSUploadAttachment[] attachments,
                                final RequestQueue requestQueue, final OnNewTicketFetchedSuccessListener successListener,
                                final Response.ErrorListener errorListener) {
        // build this in a different thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                HSTopGear.this.createNewTicket(cancelTag, user, subject, body, attachments, requestQueue, successListener,
                        errorListener, HSTopGear.this.buildCustomFields(lastSectionSeen, lastArticleSeen));
            }
        }).start();
    }

    /**
     * cancelTag and requestQueue go unused because articles are read from the repository, not
     * through Volley. A null section, or one with a null id, lists sections; otherwise that
     * section's articles are listed.
     */
    @Override
    public void fetchKBArticle(String cancelTag, HSKBItem section, RequestQueue requestQueue,
                               OnFetchedArraySuccessListener onFetchedArticlesSuccessListener,
                               Response.ErrorListener errorListener) {
        // build this in a different thread.
        new FetchArticlesTask(onFetchedArticlesSuccessListener, errorListener).execute(section);
    }

    /**
     * Reads the repository in doInBackground off the main thread and reports in onPostExecute on
     * the main thread; the error field carries a failure from the first step to the second.
     */
    private class FetchArticlesTask extends AsyncTask<HSKBItem, Void, HSKBItem[]> {
        private final OnFetchedArraySuccessListener successListener;
        private final Response.ErrorListener errorListener;
        private Exception error;

        private FetchArticlesTask(OnFetchedArraySuccessListener successListener, Response.ErrorListener errorListener) {
            this.successListener = successListener;
            this.errorListener = errorListener;
        }

        @Override
        protected HSKBItem[] doInBackground(HSKBItem... params) {
            try {
                String section = null;
                // No argument, a null item or a null id all select the section list.
                if (params != null && params.length > 0 && params[0] != null) {
                    section = params[0].getId();
                }

                if (section == null) {
                    // sections
                    JSONObject sectionAsJson = repository.getSections();
                    List<HSKBItem> sections = new ArrayList<HSKBItem>(sectionAsJson.length());
                    // Each top-level key is a section id, and entries whose value is not a JSON
                    // object are skipped, so the array can be shorter than the key count. For
                    // example {"s1":{"name":"Billing"},"v":2} gives one section with id s1.
                    JSONArray names = sectionAsJson.names();

                    for (int i = 0; i < names.length(); i++) {
                        String key = names.get(i).toString();

                        Object json = sectionAsJson.get(key);
                        if (json instanceof JSONObject) {
                            JSONObject data = (JSONObject) json;
                            String name = data.getString("name");

                            sections.add(HSKBItem.createForSection(key, name));
                        }
                    }

                    return sections.toArray(new HSKBItem[sections.size()]);

                } else {
                    // articles
                    JSONObject articlesAsJson = repository.getArticles(section);
                    // The array is sized to the key count and filled by position, one article per
                    // key. Every value must be an object with name and content strings, or
                    // getJSONObject/getString throws and the whole list fails.
                    HSKBItem[] result = new HSKBItem[articlesAsJson.length()];
                    JSONArray names = articlesAsJson.names();

                    for (int i = 0; i < names.length(); i++) {
                        String key = names.get(i).toString();

                        JSONObject json = articlesAsJson.getJSONObject(key);
                        String name = json.getString("name");
                        String content = json.getString("content");

                        result[i] = HSKBItem.createForArticle(key, name, content);
                    }

                    return result;
                }

            } catch (Exception e) {
                // Any failure, from the repository or from parsing, is kept here and the task
                // returns null.
                error = e;
            }

            return null;
        }

        @Override
        protected void onPostExecute(HSKBItem[] result) {
            // A non-null result goes to the success listener; otherwise the stored exception is
            // wrapped in a VolleyError so the help screen handles it like a network error.
            if (result != null) {
                successListener.onSuccess(result);

            } else if (error != null) {
                errorListener.onErrorResponse(new VolleyError(error));
            }
        }
    }
}
