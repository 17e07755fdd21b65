/*
 * Places a banner view in a new RelativeLayout laid over the activity's content frame, positioned
 * by a bitmask of alignment flags. Each layout method calls getRel first. It then maps the
 * horizontal bits and the vertical bits to at most one RelativeLayout rule each, sets the params
 * on the view and adds the view to that wrapper. removeYodo1BannerLayout empties whatever parent
 * the view has.
 */
package com.drateno.advert.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public class Yodo1BannerAlign {

    /**
     * Each flag is a distinct bit, so one horizontal and one vertical flag can be ORed together,
     * e.g. BannerAlignRight | BannerAlignBottom is 4 | 32 = 36.
     */
    public static final int BannerAlignLeft = 1 << 0;
    public static final int BannerAlignHorizontalCenter = 1 << 1;
    public static final int BannerAlignRight = 1 << 2;
    public static final int BannerAlignTop = 1 << 3;
    public static final int BannerAlignVerticalCenter = 1 << 4;
    public static final int BannerAlignBottom = 1 << 5;

    /**
     * Every call adds another RelativeLayout that fills android.R.id.content, so each layout call
     * stacks a new wrapper rather than reusing an earlier one.
     */
    public static RelativeLayout getRel(Activity activity) {
        FrameLayout frameLayout = activity.findViewById(android.R.id.content);
        RelativeLayout relativeLayout = new RelativeLayout(activity);
        frameLayout.addView(relativeLayout);
        return relativeLayout;
    }

    /**
     * content must not already have a parent, since addView on the wrapper would then throw
     * IllegalStateException.
     */
    public static void setYodo1BannerLayout(Activity activity, View content, int align) {
        RelativeLayout relativeLayout = getRel(activity);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // Checks run left, then center, then right, and stop at the first match, so align 5 (Left
        // | Right) yields only ALIGN_PARENT_LEFT; with none of these bits no horizontal rule is
        // added.
        if ((align & BannerAlignLeft) == BannerAlignLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if ((align & BannerAlignHorizontalCenter) == BannerAlignHorizontalCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignRight) == BannerAlignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }

        // Vertical bits follow the same first-match order, top before center before bottom,
        // independent of the horizontal result.
        if ((align & BannerAlignTop) == BannerAlignTop) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if ((align & BannerAlignVerticalCenter) == BannerAlignVerticalCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignBottom) == BannerAlignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }

        content.setLayoutParams(layoutParams);
        relativeLayout.addView(content);
    }

    // 专门用手动调整banner布局
    public static void setYodo1BannerLayoutForSize(Activity activity, ViewGroup content, int align) {
        RelativeLayout relativeLayout = getRel(activity);
        // Width and height are fixed raw pixels, 960 by 150, not scaled for screen density, unlike
        // the wrap-content size above.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(960, 150);
        if ((align & BannerAlignLeft) == BannerAlignLeft) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        } else if ((align & BannerAlignHorizontalCenter) == BannerAlignHorizontalCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignRight) == BannerAlignRight) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        }


        if ((align & BannerAlignTop) == BannerAlignTop) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        } else if ((align & BannerAlignVerticalCenter) == BannerAlignVerticalCenter) {
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        } else if ((align & BannerAlignBottom) == BannerAlignBottom) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        }


        content.setLayoutParams(layoutParams);
        relativeLayout.addView(content);
    }

    /**
     * Clears every child of the view's parent, not just this view, and leaves the getRel wrapper
     * attached to the content frame; a view with no parent is ignored.
     */
    public static void removeYodo1BannerLayout(Activity activity, View content) {
        if (content.getParent() != null) {
            if (((ViewGroup) content.getParent()).getChildCount() > 0) {
                ((ViewGroup) content.getParent()).removeAllViews();
            }
        }
    }
}
