package com.melnerix.helpstack.logic;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.melnerix.helpstack.R;
import com.melnerix.helpstack.model.HSTicket;

import java.util.LinkedList;
import java.util.Queue;

public class TFGTicketMediator {

    private Context mAppContext;
    private HSSource mGearSource;
    private NewTicketCallback mCallback;

    //A queue used for events that happened before a callback is added
    private Queue<Event> mQueuedEvents = new LinkedList<>();

    /**
     * Returns null if the source or its user is not set yet.
     */
    public String getUserEmail() {
        return mGearSource != null && mGearSource.getUser() != null ? mGearSource.getUser().getEmail() : null;
    }

    private enum EventType{
        REQUEST, CREATION, FAILURE
    }

    private class Event {
        private HSTicket ticket;
        private VolleyError error;
        private EventType type;

        private Event(HSTicket ticket){
            this.ticket = ticket;
            type = EventType.CREATION;
        }

        private Event(VolleyError error){
            this.error = error;
            type = EventType.FAILURE;
        }

        private Event(){
            type = EventType.REQUEST;
        }
    }

    public interface NewTicketCallback {
        /**
         * An method that is called by the Mediator in case there is a ticket creation
         *
         * @param ticket
         */
        void onNewTicketCreation(HSTicket ticket);

        /**
         * An method that is called by the Mediator if a new ticket creation failed
         *
         * @param error
         */
        void onNewTicketCreationFailure(VolleyError error);

        /**
         *
         * An method that is called by the Mediator in case a new ticket request started
         *
         */
        void onNewTicketRequest();
    }

    /**
     * Only one callback is held; adding another replaces the previous one and receives any queued
     * events.
     */
    public void addNewTicketCallback(NewTicketCallback callback){
        mCallback = callback;
        sendPastEvents();
    }

    /**
     * Events broadcast after this are queued again until a new callback is added.
     */
    public void removeNewTicketCallback(){
        mCallback = null;
    }
    public void broadcastNewTicketCreation(HSTicket ticket) {

        Toast.makeText(mAppContext,
                mAppContext.getResources().getString(R.string.hs_issue_created_raised),
                Toast.LENGTH_LONG).show();

        // The stored draft is cleared only on success; a failed creation keeps it so the user can
        // retry.
        mGearSource.clearTicketDraft();

        // With no callback attached the event is queued rather than dropped, and it is delivered
        // when the next callback is added.
        if (mCallback != null) mCallback.onNewTicketCreation(ticket);
        else mQueuedEvents.add(new Event(ticket));
    }


    public void broadcastNewTicketFailure(VolleyError error) {
        Toast.makeText(mAppContext,
                mAppContext.getResources().getString(R.string.hs_error_reporting_issue),
                Toast.LENGTH_LONG).show();

        if (mCallback != null) mCallback.onNewTicketCreationFailure(error);
        else mQueuedEvents.add(new Event(error));
    }


    public void broadcastNewTicketRequest() {
        if (mCallback != null) mCallback.onNewTicketRequest();
        else mQueuedEvents.add(new Event());
    }

    private void sendPastEvents(){
        // Replays events in the order they were broadcast, so a callback that attaches late still
        // sees a request before its creation or failure; the queue is empty once this returns.
        while(!mQueuedEvents.isEmpty()){

            Event event = mQueuedEvents.remove();
            if (event.type == EventType.CREATION) mCallback.onNewTicketCreation(event.ticket);
            else if (event.type == EventType.REQUEST) mCallback.onNewTicketRequest();
            else mCallback.onNewTicketCreationFailure(event.error);
        }
    }


    /*
     * Initialize the sigleton
     */
    public static void init(Context appContext, HSSource gearSource) {
        // Each call replaces the instance and drops any queued events and the callback of the old
        // one.
        sInstance = new TFGTicketMediator();
        // The application context is kept instead of the given one so the singleton does not hold
        // an activity alive.
        sInstance.mAppContext = appContext.getApplicationContext();
        sInstance.mGearSource = gearSource;
    }

    /*
     * Get the singleton instance of the object.
     *
     * @return The instance that was initilized before
     */
    public static synchronized TFGTicketMediator getInstance() {
        return sInstance;
    }

    /** END STATIC METHODS **/

    private static TFGTicketMediator sInstance;

}
