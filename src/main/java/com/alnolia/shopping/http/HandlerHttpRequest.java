/*
 * Handler base defining message codes: success is 1, failure is 1 << 4, which is 16.
 */
package com.alnolia.shopping.http;

import android.os.Handler;

public abstract class HandlerHttpRequest extends Handler {
    public static final int MSG_LOAD_SUCCEED = 1;
    public static final int MSG_LOAD_FAILED = MSG_LOAD_SUCCEED << 4;
}
