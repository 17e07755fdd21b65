package com.melnerix.helpstack.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * HSCachedTicket holds a list of tickets.
 * This class uses HSTicket[] internally to store the tickets
 *
 * @see HSTicket
 */
public class HSCachedTicket implements Serializable {

    /**
     * ticket array to store all the tickets
     */
    @SerializedName("data")
    HSTicket[] tickets = new HSTicket[0];

    /**
     * gets all the cached tickets
     * @return  all cached tickets
     */
    public HSTicket[] getTickets() {
        return tickets;
    }

    /**
     * sets all tickets that should be returned in getTickets function
     * @param tickets  all tickets to be stored to cache
     */
    public void setTickets(HSTicket[] tickets) {

        this.tickets = tickets;
    }

    /**
     * Inserts a ticket in front of the cached tickets
     * @param ticket  ticket to add
     */
    public void addTicketAtStart(HSTicket ticket) {

        // Builds a new array rather than shifting in place, so any array handed out earlier by
        // getTickets stays unchanged.
        ArrayList<HSTicket> temp = new ArrayList<HSTicket>();
        temp.add(ticket);
        temp.addAll(Arrays.asList(tickets));

        // The zero-length array only carries the element type; toArray allocates a result of the
        // right size.
        HSTicket[] tempArray = new HSTicket[0];
        HSTicket[] newArray = temp.toArray(tempArray);

        this.setTickets(newArray);
    }

    /**
     * Remove a ticket
     * @param ticketID  ticket id- Refer to HSTicket#getTicketId()
     * @see HSTicket#getTicketId()
     */
    public void removeTicket(String ticketID) {
        List<HSTicket> temp = new ArrayList<HSTicket>();
        // Every ticket must have a non-null id, or getTicketId().equals throws. All tickets whose
        // id matches are dropped, not only the first one.
        for (int i = 0; i < tickets.length; i++) {
            HSTicket ticket = tickets[i];
            if (!ticket.getTicketId().equals(ticketID)) {
                temp.add(ticket);
            }
        }

        // When nothing matches, the result holds the same tickets in a new array; when all match,
        // it is empty rather than null.
        HSTicket[] tempArray = new HSTicket[0];
        HSTicket[] newArray = temp.toArray(tempArray);

        this.setTickets(newArray);
    }
}
