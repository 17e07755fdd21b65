/*
 * Tracks per-ticket status, keyed by ticket ID, as string flags: last timestamp, unseen comments
 * and closed. It persists the whole map with Java serialization to a file in the app's files
 * directory. init must run before getInstance returns anything but null, and construction reloads
 * the saved map or starts empty. add, delete and cleanCache write the map to disk at once, while
 * the setters change memory only, so their edits last only until the next of those calls saves
 * them. Observers sit in a set; delete tells them of removals, and status-change notices are left
 * to callers.
 */
package com.melnerix.helpstack.logic;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * This is a singleton responsible for keeping track of the status of the user's tickets
 * and encapsulating them in a practical way, so they can be easily used by other classes.
 * Also, whenever a ticket changes its status, all observers are notified.
 */

public class TFGTicketUpdateStatus {

    private static final String TAG = "TFGTicketUpdateStatus";
    private static final String TICKETS_FILE_NAME = "TFGTicketUpdateStatus_Tickets";

    private Set<TicketUpdateStatusObserver> observers = new HashSet<>();
    /**
     * Outer key is the ticket ID; each inner map made by add holds "lastTimestamp",
     * "hasUnseenComments" and "isClosed", with booleans kept as the strings "true" or "false".
     */
    private Map<String, Map<String, String>> tickets;
    private String storagePath;

    /** FUNCTIONS TO INTERACT WITH THE OBSERVERS **/

    public interface TicketUpdateStatusObserver {
        public void onStatusHasChanged();
        public void onTicketDeletion(String ticketID);
    }

    public void registerObserver(TicketUpdateStatusObserver callback) {
        observers.add(callback);
    }

    public void removeObserver(TicketUpdateStatusObserver callback) {
        observers.remove(callback);
    }

    public void notifyObserversOfStatusChange() {
        for (TicketUpdateStatusObserver observer : observers) {
            if (observer != null) observer.onStatusHasChanged();
        }
    }

    private void notifyObserversOfTicketDeletion(String ticketID) {
        for (TicketUpdateStatusObserver observer : observers) {
            if (observer != null) observer.onTicketDeletion(ticketID);
        }
    }


    /** FUNCTIONS RELATED TO STORING AND LOADING DATA **/

    private void saveTicketsOnDisk() {
        if (tickets != null) saveObjectInCache(tickets, TICKETS_FILE_NAME);
    }

    /** CONSULT FUNCTIONS **/

    public String lastTimestampOfTicket(String ticketID) {
        // Unknown IDs give an empty string rather than null.
        return tickets.containsKey(ticketID) ? tickets.get(ticketID).get("lastTimestamp") : "";
    }

    public void setLastTimestamp(String ticketID, String timestamp) {
        if (tickets.containsKey(ticketID)) tickets.get(ticketID).put("lastTimestamp", timestamp);
    }

    public boolean hasUnseenComments(String ticketID) {
        boolean ans = false;
        // Unknown IDs read as false, and only the exact string "true" counts as set.
        if (tickets.containsKey(ticketID)) ans = tickets.get(ticketID).get("hasUnseenComments").equals("true");
        return ans;
    }

    public void setHasUnseenComments(String ticketID, boolean hasUnseenComments) {
        if (tickets.containsKey(ticketID)) tickets.get(ticketID).put("hasUnseenComments", hasUnseenComments ? "true" : "false");
    }

    public boolean isClosed(String ticketID) {
        boolean ans = false;
        if (tickets.containsKey(ticketID)) ans = tickets.get(ticketID).get("isClosed").equals("true");
        return ans;
    }

    public void setIsClosed(String ticketID, boolean isClosed) {
        if (tickets.containsKey(ticketID)) tickets.get(ticketID).put("isClosed", isClosed ? "true" : "false");
    }

    /**
     * This is the map's live key view, so removing through it drops tickets from the map without
     * saving or notifying.
     */
    public Set<String> getListOfIDs() {
        return tickets.keySet();
    }


    /** INTRODUCING AND DELETING TICKETS **/

    public void add(String ticketID, String timestamp) {
        // Adding an existing ID replaces its entry, so both flags reset to false and the timestamp
        // is overwritten.
        Map<String, String> newTicket = new HashMap<>();
        newTicket.put("lastTimestamp", timestamp);
        newTicket.put("hasUnseenComments", "false");
        newTicket.put("isClosed", "false");
        tickets.put(ticketID, newTicket);
        saveTicketsOnDisk();
    }

    public void delete(String ticketID) {
        tickets.remove(ticketID);
        saveTicketsOnDisk();
        // Observers are told after the save, and even when the ID was not tracked.
        notifyObserversOfTicketDeletion(ticketID);
    }

    public void cleanCache() {
        // A new map is built rather than the old one cleared, so key sets taken earlier from
        // getListOfIDs keep showing the old tickets.
        tickets = new HashMap<>();
        saveTicketsOnDisk();
    }


    public String getMinimumTimestamp() {
        String minimumTimestamp = null;
        for (Map<String, String> map : tickets.values()) {
            String timestamp = map.get("lastTimestamp");
            // Timestamps compare as strings, which follows time order only when all share one
            // fixed-width form like the fallback below; for example "2016-12-31T00:00:00Z" beats
            // "2017-01-02T00:00:00Z" and is kept.
            if (minimumTimestamp == null || minimumTimestamp.compareTo(timestamp) > 0) minimumTimestamp = timestamp;
        }
        // With no tickets stored, this fixed fallback is returned instead of null.
        if (minimumTimestamp == null) minimumTimestamp = "2016-06-13T15:07:11Z";
        return minimumTimestamp;
    }

    public boolean hasTicketWithUnseenUpdates() {
        for (Map<String, String> map : tickets.values()) {
            if (map.get("hasUnseenComments").equals("true")) return true;
        }
        return false;
    }


    /** SERIALIZATION FUNCTIONS **/

    private  void saveObjectInCache(Object object, String fileName) {
        // Writes the file "TFGTicketUpdateStatus_Tickets.ser" under the files directory, replacing
        // it each time; a failed write is only logged, so disk can lag behind memory.
        try (FileOutputStream fos = new FileOutputStream(storagePath + "/" + fileName + ".ser");
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {
            oos.writeObject(object);
            oos.close();
            Log.d(TAG, "Successfully saved " + fileName);
        } catch (IOException e) {
            Log.d(TAG, "Failed to save " + fileName + ": " + e.getMessage());
        }
    }

    private Object readObjectFromCache(String fileName) {
        Object object;
        try (FileInputStream fis = new FileInputStream(storagePath + "/" + fileName + ".ser");
             ObjectInputStream ois = new ObjectInputStream(fis)) {
            object =  ois.readObject();
            ois.close();
            Log.d(TAG, "Successfully loaded " + fileName);
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            Log.d(TAG, "Failed to load " + fileName);
            object = null;
        }
        return object;
    }


    /* Private constructor used on init method */
    private TFGTicketUpdateStatus(Context context){
        storagePath = context.getFilesDir().getAbsolutePath();
        // The stored object is taken to be the map that saveObjectInCache wrote.
        tickets = (Map<String, Map<String, String>>) readObjectFromCache(TICKETS_FILE_NAME);
        if (tickets == null) tickets = new HashMap<>();
    }


    /*
     * Initialize the sigleton
     */
    public static void init(Context context) {
        // Each call makes a new instance that rereads the file, which loses registered observers
        // and any setter changes not yet saved.
        instance =  new TFGTicketUpdateStatus(context);
    }

    /*
     * Get the singleton instance of the object.
     *
     * @return The instance that was initilized before
     */
    public static TFGTicketUpdateStatus getInstance() {
        return instance;
    }

    private static TFGTicketUpdateStatus instance;
}
