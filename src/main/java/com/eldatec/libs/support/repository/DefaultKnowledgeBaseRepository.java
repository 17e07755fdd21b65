package com.eldatec.libs.support.repository;

import com.eldatec.libs.core.Logger;
import com.eldatec.libs.support.SupportManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * This version of the knowledge base repository tries multiple delegates to get data from.
 *
 * The primary delegate is a {@link CachedKnowledgeBaseRepository}. If it previously downloaded
 * a file, it should have data available.
 *
 * If the primary delegate fails to retrieve data from the cache, the repository tries to load
 * a local JSON file from the application's assets directory.
 */
public class DefaultKnowledgeBaseRepository implements KnowledgeBaseRepository {

    private final List<KnowledgeBaseRepository> delegates;

    /**
     * Order sets priority: the cache first, then the bundled assets.
     */
    public DefaultKnowledgeBaseRepository(SupportManager supportManager) {
        delegates = new ArrayList<>();
        delegates.add(new CachedKnowledgeBaseRepository(supportManager));
        delegates.add(new AssetKnowledgeBaseRepository(supportManager.getContext()));
    }

    @Override
    public void refreshData(boolean force) {
        Logger.log(this, "Refreshing help data; force=" + force);

        for (KnowledgeBaseRepository delegate : delegates) {
            delegate.refreshData(force);
        }
    }

    @Override
    public void clearCachedData() {
        for (KnowledgeBaseRepository delegate : delegates) {
            delegate.clearCachedData();
        }
    }

    @Override
    public JSONObject getSections() throws Exception {
        // Returns the first delegate that succeeds; each failure is logged and the next delegate
        // is tried.
        for (KnowledgeBaseRepository delegate : delegates) {
            try {
                return delegate.getSections();
            } catch (Exception e) {
                Logger.warn(this, e);
            }
        }

        // Couldn't find any content.
        throw new RuntimeException("No delegate could fulfill the request");
    }

    @Override
    public JSONObject getArticles(String sectionKey) throws Exception {
        // A delegate that lacks the section throws and falls through to the next one.
        for (KnowledgeBaseRepository delegate : delegates) {
            try {
                return delegate.getArticles(sectionKey);
            } catch (Exception e) {
                Logger.warn(this, e);
            }
        }

        // Couldn't find any content.
        throw new RuntimeException("No delegate could fulfill the request");
    }

}
