package com.drateno.sdk.basic;

import com.drateno.sdk.adapter.function.BasicAdapterBase;

/**
 * Lifecycle adapter of the Alipay channel: Alipay needs no set-up.
 */
public class BasicAdapterAlipay extends BasicAdapterBase {
}
