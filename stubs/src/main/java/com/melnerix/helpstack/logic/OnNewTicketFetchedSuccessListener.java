/*
 * Stand-in for HelpStack's listener of a created ticket (com.melnerix.helpstack.logic.OnNewTicketFetchedSuccessListener).
 */
package com.melnerix.helpstack.logic;

import com.melnerix.helpstack.model.HSTicket;
import com.melnerix.helpstack.model.HSUser;

public interface OnNewTicketFetchedSuccessListener {

    void onSuccess(HSUser user, HSTicket ticket);
}
