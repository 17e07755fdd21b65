package com.eldatec.libs.notifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Notification data to be displayed.
 */
@SuppressWarnings("unused")
public class NotificationInfo implements Serializable {

    /**
     * Doubles as the extra key under which createDisplayIntent stores the JSON. fromBundle reads
     * that same key back, so changing the value breaks delivery of anything already scheduled.
     */
    public static final String TAG = "com.eldatec.libs.notifications.extra.notification_info";
    private static final Gson GSON = new Gson();

    // Required
    private int id;
    private String code;
    private int smallIcon;
    private String title;
    private String text;

    private int largeIcon;
    private int priority = NotificationCompat.PRIORITY_DEFAULT;
    private int visibility = NotificationCompat.VISIBILITY_PRIVATE;
    private boolean autoCancel = true;
    private String ticker;
    private Integer bigPicture;
    private String bigPictureUrl;
    private String bigPictureTitle;
    private String bigPictureText;
    private Integer colorArgb;
    private boolean targetMain = true;
    private String targetActivity; //To use instead of target main.

    private String group;

    /**
     * Transient, so Gson leaves the delay list out of toJson and a copy made by fromJson comes
     * back with it null, not empty. isTimestamped and the withDelay setters must not be called on
     * such a copy.
     */
    private transient List<Long> delayInMillis = new ArrayList<>();
    /**
     * Transient as well, so random texts never reach the JSON. prepareForDisplay must copy one
     * into text before the object is serialized.
     */
    private transient String[] randomTexts;
    /**
     * Absolute time in epoch milliseconds, set just before the alarm is scheduled. Unlike the
     * delay list, it is serialized, so it survives a JSON round trip.
     */
    private Long schedule;

    //Misc
    private Map<String, Object> extras;

    private boolean remote;

    /**
     * Creates an empty object.
     */
    public NotificationInfo() {}

    /**
     * Returns the notification id.
     *
     * @return the notification id
     */
    public int getId() {
        return id;
    }

    /*package*/ void setId(int id) { this.id = id; } //The id is auto-generated

    /**
     * Returns the notification code.
     *
     * @return the notification code
     */
    public String getCode() {
        return code;
    }

    /**
     * Sets the notification code. Required.
     *
     * @param code the notification code
     * @return this object, for chaining
     */
    public NotificationInfo withCode(String code) {
        this.code = code;
        return this;
    }

    /**
     * Returns the notification small icon.
     *
     * @return the notification small icon
     */
    public int getSmallIcon() {
        return smallIcon;
    }

    /**
     * Sets the notification small icon. Required.
     *
     * @param smallIcon the notification small icon
     * @return this object, for chaining
     */
    public NotificationInfo withSmallIcon(@DrawableRes int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /**
     * Returns the notification large icon.
     *
     * @return the notification large icon
     */
    public int getLargeIcon() {
        return largeIcon;
    }

    /**
     * Sets the notification large icon. Optional.
     *
     * @param largeIcon the notification large icon
     * @return this object, for chaining
     */
    public NotificationInfo withLargeIcon(@DrawableRes int largeIcon) {
        this.largeIcon = largeIcon;
        return this;
    }

    /**
     * Returns the notification priority.
     *
     * @return the notification priority
     */
    public int getPriority() {
        return priority;
    }

    /**
     * Sets the notification priority. Valid values are: {@link android.support.v4.app.NotificationCompat#PRIORITY_MAX},
     * {@link android.support.v4.app.NotificationCompat#PRIORITY_HIGH},
     * {@link android.support.v4.app.NotificationCompat#PRIORITY_DEFAULT},
     * {@link android.support.v4.app.NotificationCompat#PRIORITY_LOW} and
     * {@link android.support.v4.app.NotificationCompat#PRIORITY_MIN}.
     *
     * @param priority the notification priority
     * @return this object, for chaining
     */
    public NotificationInfo withPriority(int priority) {
        // Clamps the value into the PRIORITY_MIN..PRIORITY_MAX range. For example, a priority of 5
        // becomes PRIORITY_MAX and -9 becomes PRIORITY_MIN.
        this.priority = Math.min(NotificationCompat.PRIORITY_MAX, Math.max(NotificationCompat.PRIORITY_MIN, priority));
        return this;
    }

    /**
     * Returns the notification visibility.
     *
     * @return the notification visibility
     */
    public int getVisibility() {
        return visibility;
    }

    /**
     * Sets the notification visibility. Valid values are:
     * {@link android.support.v4.app.NotificationCompat#VISIBILITY_PRIVATE},
     * {@link android.support.v4.app.NotificationCompat#VISIBILITY_PUBLIC},
     * {@link android.support.v4.app.NotificationCompat#VISIBILITY_SECRET}.
     *
     * @param visibility the notification visibility
     * @return this object, for chaining
     */
    public NotificationInfo withVisibility(int visibility) {
        // Clamps between VISIBILITY_SECRET and VISIBILITY_PUBLIC, which are the lowest and highest
        // of the three constants. A value outside that range becomes the nearer end.
        this.visibility = Math.min(NotificationCompat.VISIBILITY_PUBLIC, Math.max(NotificationCompat.VISIBILITY_SECRET, visibility));
        return this;
    }

    /**
     * Returns true if the notification auto cancels itself when the user touches it.
     *
     * @return true if the notification auto cancels itself when the user touches it
     */
    public boolean isAutoCancel() {
        return autoCancel;
    }

    /**
     * Sets the notification auto cancel behaviour. If true, when the user touches the notification, the notification
     * will be automatically dismissed. Optional. Default: true.
     *
     * @param autoCancel true if the notification should auto cancel itself when the user touches it
     * @return this object, for chaining
     */
    public NotificationInfo withAutoCancel(boolean autoCancel) {
        this.autoCancel = autoCancel;
        return this;
    }

    /**
     * Returns true if this notification has the main activity as its target.
     *
     * @return true if this notification has the main activity as its target
     */
    public boolean isTargetMain() {
        return targetMain;
    }

    /**
     * Sets the notification target. If true, the main activity will be launched when the user touches the notification.
     * Optional. Default: true.
     *
     * @param targetMain true if the main activity should be launched when the user touches the notification
     * @return this object, for chaining
     */
    public NotificationInfo withTargetMain(boolean targetMain) {
        this.targetMain = targetMain;
        return this;
    }

    /**
     * Returns the notification big picture
     *
     * @return the notification big picture
     */
    public Integer getBigPicture() {
        return bigPicture;
    }

    /**
     * Sets the notification big picture.
     * Optional, omit or pass null to remove the big picture style.
     *
     * @param bigPicture the notification big picture
     * @return this object, for chaining
     */
    public NotificationInfo withBigPicture(@DrawableRes Integer bigPicture) {
        this.bigPicture = bigPicture;
        return this;
    }

    /**
     * Returns the notification big picture url
     *
     * @return the notification big picture url
     */
    public String getBigPictureUrl() {
        return bigPictureUrl;
    }

    /**
     * Sets the notification big picture url.
     * Optional, omit or pass null to remove the picture url.
     *
     * @param bigPictureUrl the notification big picture url
     * @return this object, for chaining
     */
    public NotificationInfo withBigPictureUrl(String bigPictureUrl) {
        this.bigPictureUrl = bigPictureUrl;
        return this;
    }

    /**
     * Returns the notification color.
     *
     * @return the notification color
     */
    public Integer getColorArgb() {
        return colorArgb;
    }

    /**
     * Sets the notification color. Optional, pass null to use the global default notification color.
     *
     * @param colorArgb the notification color
     * @return this object, for chaining
     */
    public NotificationInfo withColorArgb(@ColorInt Integer colorArgb) {
        this.colorArgb = colorArgb;
        return this;
    }

    /**
     * Returns the notification title (content title).
     *
     * @return the notification title (content title)
     */
    public String getTitle() {
        return title;
    }

    /**
     * Sets the notification title (content title). Required (unless a default title in the config has been specified).
     *
     * @param title the notification title (content title)
     * @return this object, for chaining
     */
    public NotificationInfo withTitle(String title) {
        this.title = title;
        return this;
    }

    /**
     * Returns the notification title (content title when the big picture is shown).
     *
     * @return the notification title (content title when the big picture is shown)
     */
    public String getBigPictureTitle() {
        return bigPictureTitle;
    }

    /**
     * Sets the notification title (content title) when the big picture is shown.
     * Optional, if not set, the standard title will be used.
     *
     * @param bigPictureTitle the notification title (content title) when the big picture is shown.
     * @return this object, for chaining
     */
    public NotificationInfo withBigPictureTitle(String bigPictureTitle) {
        this.bigPictureTitle = bigPictureTitle;
        return this;
    }

    /**
     * Returns the notification text (big text).
     *
     * @return the notification text (big text)
     */
    public String getText() {
        return text;
    }

    /**
     * Sets the notification text (big text). Required (unless random texts have been specified).
     *
     * @param text the notification text (big text)
     * @return this object, for chaining
     */
    public NotificationInfo withText(String text) {
        this.text = text;
        return this;
    }

    /**
     * Returns the notification ticker.
     *
     * @return the notification ticker
     */
    public String getTicker() {
        return ticker;
    }

    /**
     * Sets the notification ticker. Optional.
     *
     * @param ticker the notification ticker
     * @return this object, for chaining
     */
    public NotificationInfo withTicker(String ticker) {
        this.ticker = ticker;
        return this;
    }

    /**
     * Returns the notification text (summary text) when the big picture is shown.
     *
     * @return the notification text (summary text) when the big picture is shown
     */
    public String getBigPictureText() {
        return bigPictureText;
    }

    /**
     * Sets the notification text (summary) when the big picture is shown.
     * Optional.
     *
     * @param bigPictureText the notification text (summary) when the big picture is shown
     * @return this object, for chaining
     */
    public NotificationInfo withBigPictureText(String bigPictureText) {
        this.bigPictureText = bigPictureText;
        return this;
    }

    /**
     * Returns the notification target activity
     *
     * @return the notification target activity
     */
    public String getTargetActivity() {
        return targetActivity;
    }

    /**
     * Sets the notification target activity class name to launch when the user touches the notification.
     * Specifying this overrides the target main setting.
     * Optional.
     *
     * @param targetActivity the notification target activity class name to launch when the user touches
     *                       the notification
     * @return this object, for chaining
     */
    public NotificationInfo withTargetActivity(Class<? extends Activity> targetActivity) {
        // Throws NullPointerException on a null class. Only the class name is kept, so the field
        // stays a plain string when serialized.
        this.targetActivity = targetActivity.getName();
        // Choosing a specific activity always turns targetMain off. A later withTargetMain(true)
        // sets it back on but leaves targetActivity in place.
        this.targetMain = false;
        return this;
    }

    /**
     * Returns the notification group.
     *
     * @return the notification group
     */
    public String getGroup() {
        return group;
    }

    /**
     * Sets the notification group.
     * Optional.
     *
     * @param group the notification group
     * @return this object, for chaining
     */
    public NotificationInfo withGroup(String group) {
        this.group = group;
        return this;
    }

    /**
     * Returns the list of delays in milliseconds to display the timestamped notification.
     * When this attributes is set, every notification in this list will be scheduled for the indicated time.
     *
     * @return the list of delays in milliseconds
     */
    public List<Long> getDelayInMillis() {
        return delayInMillis;
    }

    /**
     * Sets the list of the delays in milliseconds to display the timestamped notification.
     * This parameter is optional, and if not set, the notification will be shown instantly.
     * If you set any of these parameters, do not set ALL of them, as they will overwrite every single time.
     *
     * @param delay the delays in milliseconds
     * @return this object, for chaining
     * @see #withDelayInSeconds(long...)
     * @see #withDelayInHours(long...)
     * @see #withDelayInDays(int...)
     */
    public NotificationInfo withDelayInMillis(long... delay) {
        // Each delay setter replaces the whole list, so only the last call among withDelayIn* has
        // any effect.
        delayInMillis.clear();
        for (long millis : delay) {
            delayInMillis.add(millis);
        }
        return this;
    }

    /**
     * Sets the list of the delays in seconds to display the timestamped notification.
     * This parameter is optional, and if not set, the notification will be shown instantly.
     * If you set any of these parameters, do not set ALL of them, as they will overwrite every single time.
     *
     * @param delay the delays in seconds
     * @return this object, for chaining
     * @see #withDelayInMillis(long...)
     * @see #withDelayInHours(long...)
     * @see #withDelayInDays(int...)
     */
    public NotificationInfo withDelayInSeconds(long... delay) {
        delayInMillis.clear();
        for (long seconds : delay) {
            // Converts seconds to milliseconds, e.g. 90 becomes 90000. TimeUnit saturates at
            // Long.MAX_VALUE instead of overflowing.
            delayInMillis.add(TimeUnit.SECONDS.toMillis(seconds));
        }
        return this;

    }

    /**
     * Sets the list of the delays in hours to display the timestamped notification.
     * This parameter is optional, and if not set, the notification will be shown instantly.
     * If you set any of these parameters, do not set ALL of them, as they will overwrite every single time.
     *
     * @param delay the delays in hours
     * @return this object, for chaining
     * @see #withDelayInMillis(long...)
     * @see #withDelayInSeconds(long...)
     * @see #withDelayInDays(int...)
     */
    public NotificationInfo withDelayInHours(long... delay) {
        delayInMillis.clear();
        for (long hours : delay) {
            // Converts hours to milliseconds, e.g. 2 becomes 7200000.
            delayInMillis.add(TimeUnit.HOURS.toMillis(hours));
        }
        return this;
    }

    /**
     * Sets the list of the delays in days to display the timestamped notification.
     * This parameter is optional, and if not set, the notification will be shown instantly.
     * If you set any of these parameters, do not set ALL of them, as they will overwrite every single time.
     *
     * @param delay the delays in days
     * @return this object, for chaining
     * @see #withDelayInMillis(long...)
     * @see #withDelayInSeconds(long...)
     * @see #withDelayInHours(long...)
     */
    public NotificationInfo withDelayInDays(int... delay) {
        delayInMillis.clear();
        // Each int is widened to long before conversion, so a day count of 3 becomes 259200000 ms
        // without int overflow.
        for (long days : delay) {
            delayInMillis.add(TimeUnit.DAYS.toMillis(days));
        }
        return this;
    }

    /**
     * Returns the possible texts for the notification. When this field is set, one of the texts
     * into this array will be chosen randomly to be shown.
     *
     * @return the possible texts for the notification
     */
    public String[] getRandomTexts() {
        return randomTexts;
    }

    /**
     * Sets the possible texts for the notification. When this field is set, one of the texts
     * into this array will be chosen randomly to be shown.
     * Optional. If you set this, don't set text.
     *
     * @param texts the possible texts to show
     * @return this object, for chaining
     */
    public NotificationInfo withRandomTexts(String[] texts) {
        this.randomTexts = texts;
        return this;
    }

    /**
     * Performs every necessary step to prepare the notification for display.
     *
     * @param state the notification manager state
     */
    public void prepareForDisplay(NotificationState state) {
        // Every call takes a fresh id from the state. A notification with several delays therefore
        // gets a different id for each alarm, and each one can be cancelled on its own.
        setId(state.getNextId());
        // Defaults are filled in only when the field is still unset: 0 for the icon and null for
        // the title. A value set explicitly always wins.
        if (smallIcon == 0 && state.getConfig().getDefaultIcon() != null) {
            withSmallIcon(state.getConfig().getDefaultIcon());
        }
        if (title == null && state.getConfig().getDefaultTitle() != null) {
            withTitle(state.getConfig().getDefaultTitle());
        }
        if (randomTexts != null && randomTexts.length > 0) {
            // Math.random() is always below 1, so the index falls in 0..length-1. When random
            // texts are present they overwrite any text set directly.
            int index = (int) (Math.random() * randomTexts.length);
            withText(randomTexts[index]);
        }
        // Persists the state so the id counter, which getNextId has just advanced, is not reused
        // after a restart.
        state.save();
    }

    /**
     * Returns true if the notification must be displayed with the remote style.
     *
     * @return true if the notification must be displayed with the remote style
     */
    public boolean isRemote() {
        return remote;
    }

    /**
     * Sets the remote send mode.
     *
     * @param remote true if the notification must be displayed with the remote style
     * @return this object, for chaining
     */
    public NotificationInfo withRemote(boolean remote) {
        this.remote = remote;
        return this;
    }

    /**
     * Returns the map of extras.
     *
     * @return the map of extras
     */
    public Map<String, Object> getExtras() {
        return extras;
    }

    public boolean hasExtra(String key) {
        return extras != null && extras.containsKey(key);
    }

    /**
     * Returns the stored value only when it is really a Boolean. Anything else, including a
     * missing key or a null map, gives def.
     */
    public boolean getExtra(String key, boolean def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value instanceof Boolean) {
                return (Boolean) value;
            }
        }
        return def;
    }

    /**
     * Accepts any Number and truncates it. This matters because Gson reads JSON numbers back as
     * Double, so a stored 3 returns as 3.0 and intValue brings back 3.
     */
    public int getExtra(String key, int def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        }
        return def;
    }

    public long getExtra(String key, long def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value instanceof Number) {
                return ((Number) value).longValue();
            }
        }
        return def;
    }

    public float getExtra(String key, float def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value instanceof Number) {
                return ((Number) value).floatValue();
            }
        }
        return def;
    }

    public double getExtra(String key, double def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value instanceof Number) {
                return ((Number) value).doubleValue();
            }
        }
        return def;
    }

    /**
     * A non-String value, such as a number, is not converted. It yields def.
     */
    public String getExtra(String key, String def) {
        String value = def;
        if (extras != null) {
            Object v = extras.get(key);
            if (v instanceof String) {
                value = (String) v;
            }
        }
        return value;
    }

    /**
     * A key that is explicitly mapped to null also returns def.
     */
    public Object getExtra(String key, Object def) {
        if (extras != null) {
            Object value = extras.get(key);
            if (value != null) {
                return value;
            }
        }
        return def;
    }

    /**
     * Sets the map of extras
     *
     * @param extras the notification's extras.
     * @return this object, for chaining
     */
    public NotificationInfo withExtras(Map<String, Object> extras) {
        this.extras = extras;
        return this;
    }

    /**
     * Puts an extra in the notification's extra map.
     *
     * @param key   the extra's key
     * @param value the extra's value
     * @return this object, for chaining
     */
    public NotificationInfo withExtra(String key, Object value) {
        // The map is created lazily, so extras stays null until the first withExtra call. Every
        // getter checks for that null.
        if (extras == null) {
            extras = new HashMap<>();
        }
        extras.put(key, value);
        return this;
    }

    /**
     * Returns true if the notification is timestamped (if delays has been set).
     *
     * @return true if the notification is timestamped
     */
    public boolean isTimestamped() {
        return !delayInMillis.isEmpty();
    }

    /**
     * Returns the timestamp at which the notification must be displayed.
     *
     * @return the timestamp at which the notification must be displayed.
     */
    /*package*/ Long getSchedule() {
        return schedule;
    }

    /*package*/ void setSchedule(Long schedule) {
        this.schedule = schedule;
    }

    /**
     * Checks if the notification has all the required elements.
     *
     * @return true if the notification has all the required elements.
     */
    public boolean hasRequiredElements() {
        // TextUtils.isEmpty treats null and "" alike.
        return smallIcon != 0 &&
                !TextUtils.isEmpty(title) && !TextUtils.isEmpty(text);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotificationInfo that = (NotificationInfo) o;

        // Equality and hash rest only on the id assigned by prepareForDisplay. Two unprepared
        // objects both have id 0 and therefore compare equal.
        return id == that.id;

    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "NotificationInfo[id=%d]", id);
    }

    /**
     * Returns the json representation of this object.
     *
     * @return the json representation of this object
     */
    public String toJson() {
        return GSON.toJson(this);
    }

    /**
     * Creates a notification from the given json string.
     *
     * @return the notification from the given json string
     */
    public static NotificationInfo fromJson(String json) {
        // Null or empty input gives null, not an exception. Gson still throws on malformed JSON.
        return TextUtils.isEmpty(json) ? null : GSON.fromJson(json, NotificationInfo.class);
    }

    /**
     * Processes a bundle and creates a NotificationInfo object from it.
     *
     * @param bundle the bundle to process
     * @return a NotificationInfo object created from the given bundle
     */
    public static NotificationInfo fromBundle(Bundle bundle) {
        // Null-safe at each step: a null bundle or a missing TAG entry both end in null.
        return bundle == null ? null : fromJson(bundle.getString(TAG));
    }

    /**
     * Processes an intent and creates a NotificationInfo object from it.
     *
     * @param intent the intent to process
     * @return a NotificationInfo object created from the given intent
     */
    public static NotificationInfo fromIntent(Intent intent) {
        return intent == null ? null : fromBundle(intent.getExtras());
    }

}
