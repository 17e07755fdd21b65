/*
 * Stand-in for HelpStack's gear base (com.melnerix.helpstack.logic.HSGear): the help desk backend
 * behind the help screens.
 */
package com.melnerix.helpstack.logic;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.melnerix.helpstack.model.HSKBItem;
import com.melnerix.helpstack.model.HSUploadAttachment;
import com.melnerix.helpstack.model.HSUser;

public abstract class HSGear {

    public interface TicketsUpdateCallback {
        void onUpdateFinished(int numberOfTicketsWithUnseenComments);
    }

    /**
     * A null section lists the sections; a section lists its articles.
     */
    public abstract void fetchKBArticle(String cancelTag, HSKBItem section, RequestQueue queue,
            OnFetchedArraySuccessListener successListener, Response.ErrorListener errorListener);

    public abstract void createNewTicket(String cancelTag, HSUser user, String subject, String body,
            String lastSectionSeen, String lastArticleSeen, HSUploadAttachment[] attachments, RequestQueue queue,
            OnNewTicketFetchedSuccessListener successListener, Response.ErrorListener errorListener);

    public abstract void checkIfThereAreUpdatesOnTickets(TicketsUpdateCallback callback, RequestQueue queue, String email);
}
