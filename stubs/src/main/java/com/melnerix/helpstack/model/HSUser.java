/*
 * Stand-in for HelpStack's user model (com.melnerix.helpstack.model.HSUser): who files a ticket.
 */
package com.melnerix.helpstack.model;

import java.io.Serializable;

public class HSUser implements Serializable {

    private String email;

    public static HSUser create(String email) {
        HSUser user = new HSUser();
        user.email = email;
        return user;
    }

    public String getEmail() {
        return email;
    }
}
