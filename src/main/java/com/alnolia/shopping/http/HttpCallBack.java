/*
 * Adapts IHttpCallback to a Handler. The single-argument onGetData and onError post an
 * UpdateRunnable to this handler's thread. That runnable then calls the abstract two-argument
 * versions with the tag from getTag, so subclasses receive results on the handler's thread
 * whichever thread produced them.
 */
package com.alnolia.shopping.http;

import android.os.Handler;

public abstract class HttpCallBack extends Handler implements IHttpCallback {

    abstract public String getTag();

    abstract public void onGetData(String tag, Object resultObject);

    abstract public void onError(String tag, String reason);

    @Override
    public void onGetData(Object resultObject) {
        post(new UpdateRunnable(getTag(), resultObject));
    }

    @Override
    public void onError(String reason) {
        post(new UpdateRunnable(getTag(), reason));
    }

    class UpdateRunnable implements Runnable {
        private Object mResultObject;
        private String mTag;
        private String mReason;

        public UpdateRunnable(String tag, Object resultObject) {
            mTag = tag;
            mResultObject = resultObject;
        }

        public UpdateRunnable(String tag, String reason) {
            mTag = tag;
            mReason = reason;
        }

        @Override
        public void run() {
            // A null result cannot be told apart from an error, so onGetData(null) ends in onError
            // with a null reason.
            if (mResultObject != null)
                onGetData(mTag, mResultObject);
            else
                onError(mTag, mReason);
        }

    }
}
