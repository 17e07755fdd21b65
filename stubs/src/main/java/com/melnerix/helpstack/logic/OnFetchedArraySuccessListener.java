/*
 * Stand-in for HelpStack's listener of fetched lists (com.melnerix.helpstack.logic.OnFetchedArraySuccessListener).
 */
package com.melnerix.helpstack.logic;

public interface OnFetchedArraySuccessListener {

    void onSuccess(Object[] successObject);
}
