package com.cs.bd.subscribe.officialstyle.activity;

import android.app.Activity;
import android.content.Context;

import billing.result.ResultWrapper;

/**
 * Stand-in for the optional "official style" subscribe screen library, which the app does not
 * ship: the fields the purchase verifier reads and writes.
 */
public class SubscribeActivity extends Activity {
    public ResultWrapper result;
    public String productId;
    public String price;
    public Context context;
}
