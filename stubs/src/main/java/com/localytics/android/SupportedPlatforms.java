// Stand-in for the Topaz (Localytics-based) analytics SDK's platform enum: the store the app ships on.
package com.localytics.android;

public enum SupportedPlatforms {
    GOOGLE,
    AMAZON
}
