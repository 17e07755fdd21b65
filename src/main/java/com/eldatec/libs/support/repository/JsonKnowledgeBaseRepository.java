package com.eldatec.libs.support.repository;

import android.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base class for a knowledge base repository that retrieves content from a JSON file.
 *
 * The type of file can be deduced from the concrete implementation of this class, based
 * on the kind of file it's designed to support. For instance, the
 * {@link AssetKnowledgeBaseRepository} takes an asset JSON file as input.
 *
 * Each root-level key of the JSON document is a section, and the articles of a section
 * are located inside its "articles" key.
 *
 * Built-in features:
 * - Caches the loaded JSON into memory for faster access.
 */
public abstract class JsonKnowledgeBaseRepository implements KnowledgeBaseRepository {

    private static final String LOG_TAG = JsonKnowledgeBaseRepository.class.getSimpleName();

    /**
     * Parsed once and kept until clearCachedData sets it back to null.
     */
    private JSONObject content;

    protected abstract InputStream getInputStream() throws Exception;

    /**
     * Synchronized so concurrent first calls parse the stream only once.
     */
    private synchronized JSONObject getContent() throws Exception {
        if (content == null) {
            Log.v(LOG_TAG, "Loading content from stream");

            final InputStream inputStream = getInputStream();

            final StringBuilder output = new StringBuilder();

            try {
                // Decoded with the platform default charset.
                final Reader reader = new InputStreamReader(inputStream);
                final char[] buf = new char[1024];
                int n;
                // read returns -1 at end of stream; a 0-length read just loops.
                while ((n = reader.read(buf)) >= 0) {
                    output.append(buf, 0, n);
                }
            } finally {
                inputStream.close();
            }

            try {
                content = new JSONObject(output.toString());
                Log.v(LOG_TAG, "Loading completed");
            } catch (JSONException e) {
                Log.w(LOG_TAG, "Invalid JSON content", e);
                throw e;
            }
        }

        return content;
    }

    @Override
    public synchronized void clearCachedData() {
        content = null;
    }

    @Override
    public JSONObject getSections() throws Exception {
        return getContent();
    }

    @Override
    public JSONObject getArticles(String sectionKey) throws Exception {
        // Throws JSONException if the section or its "articles" object is missing.
        return getContent().getJSONObject(sectionKey).getJSONObject("articles");
    }

}
