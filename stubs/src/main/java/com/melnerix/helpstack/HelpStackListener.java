/*
 * Stand-in for HelpStack's listener (com.melnerix.helpstack.HelpStackListener): the help screens
 * report what the user does through it; every method does nothing unless overridden.
 */
package com.melnerix.helpstack;

public abstract class HelpStackListener {

    public void onOpenHelp(String source) {
    }

    public void onCloseHelp() {
    }

    public void onViewArticle(String articleSlug) {
    }

    public void onCloseArticle(String articleSlug) {
    }

    public void onReviewArticle(String articleSlug, boolean helpful) {
    }

    public void onTicketSubmitted(String ticketId) {
    }

    public void onFailedToSubmitTicket(Exception error) {
    }
}
