/*
 * Stand-in for HelpStack's data source (com.melnerix.helpstack.logic.HSSource): it keeps the user and
 * the ticket draft, remembers what was last seen, and sends new tickets through the gear.
 */
package com.melnerix.helpstack.logic;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.melnerix.helpstack.HSHelpStack;
import com.melnerix.helpstack.model.HSTicket;
import com.melnerix.helpstack.model.HSUploadAttachment;
import com.melnerix.helpstack.model.HSUser;

public class HSSource {

    private static final String PREFS_NAME = "helpstack";
    private static final String USER_EMAIL = "user_email";
    private static final String DRAFT_SUBJECT = "draft_subject";
    private static final String DRAFT_MESSAGE = "draft_message";

    private final SharedPreferences prefs;
    private final HSHelpStack helpStack;
    private String lastSectionSeen;
    private String lastArticleSeen;

    public HSSource(Context context, HSHelpStack helpStack) {
        this.prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        this.helpStack = helpStack;
        TFGTicketMediator.init(context, this);
    }

    /**
     * The user who filed the last ticket, or null before the first one.
     */
    public HSUser getUser() {
        String email = prefs.getString(USER_EMAIL, null);
        return email == null ? null : HSUser.create(email);
    }

    public String getDraftSubject() {
        return prefs.getString(DRAFT_SUBJECT, "");
    }

    public String getDraftMessage() {
        return prefs.getString(DRAFT_MESSAGE, "");
    }

    public void clearTicketDraft() {
        prefs.edit().remove(DRAFT_SUBJECT).remove(DRAFT_MESSAGE).apply();
    }

    public void setLastSectionSeen(String sectionId) {
        lastSectionSeen = sectionId;
    }

    public void setLastArticleSeen(String articleId) {
        lastArticleSeen = articleId;
    }

    /**
     * The draft is kept until the ticket is created, so a failed attempt can be sent again.
     */
    public void createNewTicket(final HSUser user, String subject, String message) {
        prefs.edit().putString(DRAFT_SUBJECT, subject).putString(DRAFT_MESSAGE, message).apply();
        TFGTicketMediator.getInstance().broadcastNewTicketRequest();

        helpStack.getGear().createNewTicket("new-ticket", user, subject, message, lastSectionSeen, lastArticleSeen,
                new HSUploadAttachment[0], helpStack.getRequestQueue(),
                new OnNewTicketFetchedSuccessListener() {
                    @Override
                    public void onSuccess(HSUser createdBy, HSTicket ticket) {
                        prefs.edit().putString(USER_EMAIL, createdBy.getEmail()).apply();
                        TFGTicketMediator.getInstance().broadcastNewTicketCreation(ticket);
                        helpStack.getListener().onTicketSubmitted(ticket.getTicketId());
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        TFGTicketMediator.getInstance().broadcastNewTicketFailure(error);
                        helpStack.getListener().onFailedToSubmitTicket(error);
                    }
                });
    }
}
