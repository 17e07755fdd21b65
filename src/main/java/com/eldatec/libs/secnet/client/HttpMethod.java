package com.eldatec.libs.secnet.client;

/**
 * The HTTP verbs; each constant's name is the verb sent.
 */
public enum HttpMethod {
    /**
     * Each name is sent as the verb, so the constants must keep this exact upper-case spelling.
     */
    GET, POST, HEAD, OPTIONS, PUT, DELETE, TRACE
}
