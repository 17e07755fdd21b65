package com.eldatec.libs.billing;

/**
 * Handed in by the app: tells whether the player has ever paid.
 */
public interface BillingManager {

    boolean isPayingUser();
}
