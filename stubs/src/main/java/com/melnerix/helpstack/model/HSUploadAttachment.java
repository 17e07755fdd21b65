/*
 * Stand-in for HelpStack's ticket attachment (com.melnerix.helpstack.model.HSUploadAttachment); the
 * help screens here attach nothing.
 */
package com.melnerix.helpstack.model;

public class HSUploadAttachment {
}
