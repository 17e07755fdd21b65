/*
 * Works out which terms-of-use and privacy-policy links to show for the device locale. Each method
 * starts from a link stored in shared preferences and falls back to a built-in English page when
 * that link is null or empty. The locale can then replace either link: Chinese language with
 * country CN picks the China page, and Japanese language picks the Japanese page.
 */
package com.drateno.android.sdk.utils;

import android.content.Context;
import android.text.TextUtils;

import com.drateno.sdk.kit.Yodo1SharedPreferences;

import java.util.Locale;

public class YPrivacyUtils {

    /**
     * 获取国家化协议链接
     */
    public static String getTermsLicense(Context mContext) {
        String license_terms = Yodo1SharedPreferences.getString(mContext, "drateno_terms_link");
        if (TextUtils.isEmpty(license_terms)) {
            license_terms = "https://www.sdkvendor.example/en/terms/";
        }

        // The locale check wins over any stored link. For example, zh with country TW fails the CN
        // test and keeps the stored or default link, while ja with country US still gets the
        // Japanese page.
        if (Locale.CHINESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage()) && Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry().equals("CN")) {
            license_terms = "https://www.sdkvendor.example/cn/user_agreement/";
        } else if (Locale.JAPANESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage())) {
            license_terms = "https://www.sdkvendor.example/en/jpn-terms-of-use/";
        }
        return license_terms;
    }

    public static String getPrivacyLicense(Context mContext) {
        String license_privacy = Yodo1SharedPreferences.getString(mContext, "drateno_policy_link");
        if (TextUtils.isEmpty(license_privacy)) {
            license_privacy = "https://www.sdkvendor.example/en/privacy/";
        }
        if (Locale.CHINESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage()) && Yodo1LocaleUtils.getCurrentLocale(mContext).getCountry().equals("CN")) {
            license_privacy = "https://www.sdkvendor.example/cn/privacy_policy/";
        } else if (Locale.JAPANESE.getLanguage().equals(Yodo1LocaleUtils.getCurrentLocale(mContext).getLanguage())) {
            license_privacy = "https://www.sdkvendor.example/en/jpn-privacy-policy/";
        }
        return license_privacy;
    }
}
