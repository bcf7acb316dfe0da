package android.test;

import android.content.Context;

import junit.framework.TestCase;

/**
 * Stands for Android's AndroidTestCase (android.test, the platform's test library, which neither
 * android-all nor a served package holds in working form): a JUnit 3 test case that may be handed
 * a Context. Abstract here, so that the test run takes only the cases built on it.
 */
public abstract class AndroidTestCase extends TestCase {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }
}
