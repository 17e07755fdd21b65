package com.eldatec.libs.support.repository;

import org.json.JSONObject;

/**
 * A source of help sections and their articles.
 */
public interface KnowledgeBaseRepository {

    void refreshData(boolean force);

    void clearCachedData();

    /**
     * Both getters may throw any exception, so callers have to catch broadly.
     */
    JSONObject getSections() throws Exception;

    JSONObject getArticles(String sectionKey) throws Exception;

}
