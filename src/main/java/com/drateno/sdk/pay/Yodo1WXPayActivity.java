/*
 * Inherits all behavior from WXPayEntryActivity unchanged, under this package and class name.
 */
package com.drateno.sdk.pay;

import com.drateno.sdk.wxapi.WXPayEntryActivity;

public class Yodo1WXPayActivity extends WXPayEntryActivity {

}
