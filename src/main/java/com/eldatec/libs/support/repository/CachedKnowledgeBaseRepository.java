package com.eldatec.libs.support.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.eldatec.libs.core.Logger;
import com.eldatec.libs.support.SupportConfig;
import com.eldatec.libs.support.SupportManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * Specialized version of the knowledge base repository that downloads content from an Amazon
 * S3 bucket, and caches it for faster use.
 *
 * A version of the cached file is valid for one day after being downloaded, after which it
 * will be downloaded again the next time an update is requested.
 *
 * The name of the cache file used is dependent on the language being used in the application
 * for strings, so that the user gets the help in their own language. In case an update cannot be
 * acquired from the server, the repository will fall back to the "en" language and try again.
 *
 * If both the language-specific file and the English file are not available, data from the assets
 * directory will be loaded instead, if available.
 */
class CachedKnowledgeBaseRepository extends JsonKnowledgeBaseRepository {

    private static final String TEMP_FILE = "support-cache-temp.json";
    private static final String CACHE_FILE = "support-cache-%s.json";
    private static final String SHARED_PREFS_NAME = "customer-support";

    /**
     * A cached language file younger than this is reused without downloading.
     */
    private static final long UPDATE_TIME_INTERVAL = TimeUnit.DAYS.toMillis(1);

    private final SupportManager supportManager;

    private boolean refreshing;
    private SharedPreferences sharedPrefs;
    private String currentLanguage;

    CachedKnowledgeBaseRepository(SupportManager supportManager) {
        this.supportManager = supportManager;
        this.sharedPrefs = supportManager.getContext()
                .getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        this.currentLanguage = Locale.getDefault().getLanguage();
    }

    @Override
    public void refreshData(boolean force) {
        // Not synchronized and written from the worker thread, so the check-then-set can still let
        // two refreshes start together.
        if (refreshing) {
            Logger.log(this, "Refresh skipped: already refreshing");
            return;
        }

        refreshing = true;
        new Thread(new RefreshDataTask(force)).start();
    }

    @Override
    public void clearCachedData() {
        super.clearCachedData();

        // Clear the SharedPreferences values.
        sharedPrefs.edit().clear().apply();

        // Delete any cached files in the cache directory.
        final File cacheDir = supportManager.getContext().getCacheDir();
        // listFiles returns null if the cache directory cannot be read, which throws here.
        for (File cacheFile : cacheDir.listFiles()) {
            // The prefix covers both the per-language files and the temporary download file.
            if (cacheFile.getName().startsWith("support-cache")) {
                cacheFile.delete();
                Logger.log(this, "Deleted cache file: %s", cacheFile.getName());
            }
        }
    }

    @Override
    protected InputStream getInputStream() throws Exception {
        // Reads whichever language the last successful refresh chose; before any refresh this is
        // the device language.
        final File cachedFile = getCachedFile(currentLanguage);

        try {
            // Cached files are stored encrypted by finalizeDownload, so they must be decrypted
            // with the matching cipher.
            final Cipher cipher = com.eldatec.libs.core.Cipher.getCipher(Cipher.DECRYPT_MODE);
            return new CipherInputStream(new FileInputStream(cachedFile), cipher);
        } catch (FileNotFoundException e) {
            Logger.log(this, "Couldn't find cached file at: %s", cachedFile.getAbsolutePath());
            throw e;
        }
    }

    private File getCachedFile(String language) {
        final String cacheFileName = String.format(Locale.US, CACHE_FILE, language);
        final Context context = supportManager.getContext();
        return new File(context.getCacheDir(), cacheFileName);
    }

    private class RefreshDataTask implements Runnable {

        private final Set<String> languageCodes;
        private final File tempDownloadFile;
        private final AmazonS3Downloader downloader;
        private final boolean forceUpdate;

        private RefreshDataTask(boolean forceUpdate) {
            this.forceUpdate = forceUpdate;
            // Insertion order makes the device language tried first and English second; the set
            // removes the duplicate when the device is already English.
            languageCodes = new LinkedHashSet<>();
            languageCodes.add(Locale.getDefault().getLanguage());
            languageCodes.add(Locale.US.getLanguage());

            final Context context = supportManager.getContext();
            tempDownloadFile = new File(context.getCacheDir(), TEMP_FILE);

            final SupportConfig config = supportManager.getConfig();
            downloader = new AmazonS3Downloader(supportManager.getContext(),
                    "us-east-1",
                    config.getKbRepo(),
                    config.getKbBucket(),
                    config.getKbAccessKey(),
                    config.getKbSecretKey());
        }

        private boolean isCacheGood(String language) {
            boolean cacheGood = false;

            // A forced update treats every cache as stale.
            if (!forceUpdate) {
                final File cachedFile = getCachedFile(language);
                if (cachedFile.exists()) {
                    final long lastModified = cachedFile.lastModified();
                    final long elapsedTime = System.currentTimeMillis() - lastModified;
                    if (elapsedTime < UPDATE_TIME_INTERVAL) {
                        cacheGood = true;
                    }
                }
            }

            return cacheGood;
        }

        private boolean fetchContent(String language) {
            try {
                downloader.download(language + ".json", tempDownloadFile);
                finalizeDownload(language);
                return true;
            } catch (Exception e) {
                Logger.warn(this, "Couldn't finalize download for language: " + language, e);
                return false;
            } finally {
                // The temporary file is always removed, whether or not the encrypted copy was
                // written.
                tempDownloadFile.delete();
            }
        }

        private void finalizeDownload(String language) throws Exception {
            final File output = getCachedFile(language);

            // Copies the plain download into the language cache file, encrypting on the way; a
            // failed copy removes the partly written file, which would otherwise pass as fresh.
            try (InputStream in = new FileInputStream(tempDownloadFile);
                 OutputStream out = new CipherOutputStream(new FileOutputStream(output),
                    com.eldatec.libs.core.Cipher.getCipher(Cipher.ENCRYPT_MODE))) {

                final byte[] buf = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }

                in.close();
                out.close();
            } catch (Exception e) {
                output.delete();
                throw e;
            }
        }

        @Override
        public void run() {
            boolean doContinue = true;

            Logger.log(this, "Checking help data for languages: %s", languageCodes);

            // Stops at the first language served from cache or download; if all fail,
            // currentLanguage keeps its previous value.
            for (String language : languageCodes) {
                if (!doContinue) {
                    break;
                }

                if (isCacheGood(language)) {
                    Logger.log(this, "Using cached help data for language: %s", language);
                    currentLanguage = language;
                    doContinue = false;
                    refreshing = false;
                } else if (fetchContent(language)) {
                    Logger.log(this, "Using downloaded content for language: " + language);
                    currentLanguage = language;
                    doContinue = false;
                    refreshing = false;
                } else {
                    Logger.warn(this, "Error while downloading content for language: " + language);
                }
            }

            // Cleared here too so a run where every language fails still allows later refreshes.
            refreshing = false;
        }

    }

}
