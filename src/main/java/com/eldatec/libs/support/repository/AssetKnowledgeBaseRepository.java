/*
 * Serves knowledge base JSON from a bundled asset file, leaving parsing and in-memory caching to
 * the parent class.
 */
package com.eldatec.libs.support.repository;

import android.content.Context;

import com.eldatec.libs.core.Logger;

import java.io.FileNotFoundException;
import java.io.InputStream;

/**
 * An implementation of a knowledge base that reads data from a local JSON asset file.
 */
class AssetKnowledgeBaseRepository extends JsonKnowledgeBaseRepository {

    private static final String ASSET_FILE = "support-local.json";

    private final Context context;

    AssetKnowledgeBaseRepository(Context context) {
        this.context = context;
    }

    /**
     * Asset contents are fixed in the app package, so there is nothing to fetch.
     */
    @Override
    public void refreshData(boolean force) {
        // No-op.
    }

    @Override
    protected InputStream getInputStream() throws Exception {
        try {
            return context.getAssets().open(ASSET_FILE);
        } catch (FileNotFoundException e) {
            Logger.warn(this, "Couldn't find asset file named: %s", ASSET_FILE);
            // Rethrown after logging so a missing asset fails the load instead of yielding empty
            // content.
            throw e;
        }
    }

}
