package com.melnerix.helpstack.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * HSTicket represents a ticket
 */
public class HSTicket implements Serializable {

    /**
     * Ticket id representing the unique ticket
     */
    @SerializedName("ticket_id")
    private String ticketId;

    /**
     * Api href of the ticket
     */
    @SerializedName("ticket_api_href")
    private String ticketApiHref;

    /**
     * Subject representing the ticket subject
     */
    @SerializedName("subject")
    private String subject;

    /**
     * Ticket preview
     */
    @SerializedName("ticket_preview")
    private String preview;

    /**
     * creates a ticket with the given ticket Id, subject and preview
     * @param id - the ticket id
     * @param subject - the ticket subject
     * @param preview - the preview of the ticket
     * @return HSTicket object - the created HSTicket object
     *
     */
    public static HSTicket createATicket(String id, String subject, String preview) {
        // Only the id, subject and preview are set here; getApiHref returns null for a ticket
        // built this way.
        HSTicket ticket = new HSTicket();
        ticket.ticketId = id;
        ticket.subject = subject;
        ticket.preview = preview;
        return ticket;
    }

    /**
     * get subject string for the ticket
     * @return  the ticket subject
     */
    public String getSubject() {
        return subject;
    }

    /**
     * get the ticket id
     * @return  the ticket id if it is there
     */
    public String getTicketId() {
        // Can be null for a ticket built without an id or parsed from data lacking "ticket_id";
        // HSCachedTicket.removeTicket calls equals on this value.
        return ticketId;
    }

    /**
     * gets the api href string
     * @return  the api href of the ticket
     */
    public String getApiHref() {
        return ticketApiHref;
    }

    /**
     * Gets the ticket preview
     * @return  the preview of the ticket
     */
    public String getPreview() {
        return preview;
    }

}
