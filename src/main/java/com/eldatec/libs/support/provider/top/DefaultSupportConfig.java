package com.eldatec.libs.support.provider.top;

import com.eldatec.libs.support.SupportConfig;

/**
 * The support settings that no builder setter gives: the ticket proxy and the knowledge-base
 * bucket with its keys. Remote config may replace each of them.
 */
public class DefaultSupportConfig extends SupportConfig {

    public DefaultSupportConfig() {
        // Set in the constructor, so every instance starts from these values until remote config
        // replaces them.
        setProxyUrl("https://support-proxy.example/");
        setKbBucket("sniper3d-help");
        setKbAccessKey("AKIASNIPER3DHELP");
        setKbSecretKey("kb-secret-sniper3d-help");
    }
}
