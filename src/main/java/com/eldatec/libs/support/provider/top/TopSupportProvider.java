package com.eldatec.libs.support.provider.top;

import android.app.Activity;
import android.text.TextUtils;

import com.melnerix.helpstack.HSHelpStack;
import com.melnerix.helpstack.HelpStackListener;
import com.melnerix.helpstack.logic.HSGear;
import com.melnerix.helpstack.logic.TFGTicketMediator;
import com.eldatec.libs.billing.BillingManager;
import com.eldatec.libs.core.PlayerInfo;
import com.eldatec.libs.support.SupportConfig;
import com.eldatec.libs.support.SupportManager;
import com.eldatec.libs.support.SupportManagerBuilder;
import com.eldatec.libs.support.SupportProvider;
import com.eldatec.libs.support.repository.DefaultKnowledgeBaseRepository;
import com.eldatec.libs.support.repository.KnowledgeBaseRepository;

import java.util.HashMap;
import java.util.Map;

/**
 * Connects the support manager to the HelpStack help screen. Construction fetches the HelpStack
 * instance with a custom HTTP stack, then installs an analytics listener and an HSTopGear over a
 * knowledge-base repository. When the support config is ready, the repository is refreshed and the
 * gear is replaced so it picks up the current proxy settings. Then, if a user email is known,
 * tickets are checked and the count of unseen replies goes to the optional callback. The listener
 * remembers the last help source and article so later analytics events can carry them.
 */
public class TopSupportProvider implements SupportProvider {
    private HSHelpStack helpStack;
    private SupportManager supportManager;
    private SupportManagerBuilder.NewIssueReplyCallback issueReplyCallback;
    private KnowledgeBaseRepository repository;
    private final PlayerInfo playerInfo;

    public TopSupportProvider(SupportManager supportManager, PlayerInfo playerInfo, SupportManagerBuilder.NewIssueReplyCallback issueReplyCallback) {
        this.supportManager = supportManager;
        this.repository = new DefaultKnowledgeBaseRepository(supportManager);
        // The listener and gear set next are what HelpStack uses for analytics and content until
        // onConfigReady installs a new gear.
        this.helpStack = HSHelpStack.getInstance(supportManager.getContext(), new TopHttpStack(supportManager.getContext()));
        this.helpStack.setListener(new AnalyticsHelpStackListener());
        this.helpStack.setGear(new HSTopGear(supportManager, repository, playerInfo));
        this.issueReplyCallback = issueReplyCallback;
        this.playerInfo = playerInfo;
    }

    @Override
    public void showHelp(Activity currentActivity, String source) {
        BillingManager billingManager = supportManager.getBillingManager();

        if (billingManager != null) {
            // Only paying users see the report issue option; without a billing manager the flag is
            // not touched and keeps whatever value HelpStack already holds.
            helpStack.setShowReportIssue(billingManager.isPayingUser());
        }

        // The listener is called directly before showing help so lastLocation holds this source
        // for the events raised during the visit.
        helpStack.getListener().onOpenHelp(source);
        helpStack.showHelp(currentActivity);
    }

    /**
     * With no mediator instance or no email, nothing is checked and the reply callback is not
     * called.
     */
    private void checkIfThereUpdatesOnTickets() {
        String tfgEmail = null;
        
        if (TFGTicketMediator.getInstance() != null) {
            tfgEmail = TFGTicketMediator.getInstance().getUserEmail();
        }

        if (tfgEmail != null) {
            HSGear gear = helpStack.getGear();
            HSGear.TicketsUpdateCallback updateCallback = new HSGear.TicketsUpdateCallback() {
                @Override
                public void onUpdateFinished(int numberOfTicketsWithUnseenComments) {
                    // Without a registered callback the count of tickets with unseen comments is
                    // dropped.
                    if (issueReplyCallback != null) {
                        issueReplyCallback.onFoundTicketsWithUnseenUpdates(numberOfTicketsWithUnseenComments);
                    }
                }
            };

            gear.checkIfThereAreUpdatesOnTickets(updateCallback, helpStack.getRequestQueue(), tfgEmail);
        }
    }

    @Override
    public void onConfigReady(SupportConfig config) {
        // The repository is told whether the knowledge-base config changed. A fresh gear is then
        // needed because HSTopGear reads the proxy settings only in its constructor.
        repository.refreshData(config.isKbConfigChanged());

        // Rebuild the gear with the refreshed repository and the current config.
        helpStack.setGear(new HSTopGear(supportManager, repository, playerInfo));

        // Also check if the user has updates on the tickets.
        checkIfThereUpdatesOnTickets();
    }

    @Override
    public void clearCachedData() {
        repository.clearCachedData();
    }

    /**
     * Turns HelpStack events into analytics events. lastLocation keeps the source of the latest
     * onOpenHelp and is not reset on close. lastArticle holds the article being viewed and is
     * cleared when it closes, so a ticket sent after closing the article reports "undefined".
     */
    private class AnalyticsHelpStackListener extends HelpStackListener {
        String lastLocation;
        String lastArticle;

        @Override
        public void onOpenHelp(String source) {
            lastLocation = source;

            Map<String, String> data = new HashMap<String, String>();
            data.put("source", check(lastLocation));

            supportManager.getAnalyticsManager().sendEvent("FAQOpen", data);
        }

        @Override
        public void onCloseHelp() {
            supportManager.getAnalyticsManager().sendEvent("FAQExit");
        }

        @Override
        public void onViewArticle(String articleSlug) {
            lastArticle = articleSlug;

            Map<String, String> data = new HashMap<String, String>();
            data.put("source", check(lastLocation));
            data.put("id_article", check(lastArticle));

            supportManager.getAnalyticsManager().sendEvent("FAQViewArticle", data);
        }

        @Override
        public void onCloseArticle(String articleSlug) {
            lastArticle = null;
        }

        @Override
        public void onReviewArticle(String articleSlug, boolean helpful) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("source", check(lastLocation));
            data.put("id_article", check(articleSlug));
            data.put("helpful", String.valueOf(helpful));

            supportManager.getAnalyticsManager().sendEvent("FAQReviewArticle", data);
        }

        @Override
        public void onTicketSubmitted(String ticketId) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("source", check(lastLocation));
            data.put("id_article", check(lastArticle));
            data.put("id_ticket", check(ticketId));

            supportManager.getAnalyticsManager().sendEvent("FAQTicketSubmitted", data);
        }

        @Override
        public void onFailedToSubmitTicket(Exception error) {
            Map<String, String> data = new HashMap<String, String>();
            data.put("source", check(lastLocation));
            data.put("id_article", check(lastArticle));
            // String.valueOf gives the exception's toString, or "null" if no exception is passed.
            data.put("reason", String.valueOf(error));

            supportManager.getAnalyticsManager().sendEvent("FAQTicketFailed", data);
        }

        /**
         * Maps null or empty to "undefined" so every event value is non-empty, e.g. a ticket with
         * no article viewed reports id_article "undefined".
         */
        private String check(String value) {
            if (TextUtils.isEmpty(value)) {
                return "undefined";

            } else {
                return value;
            }
        }
    }
}
