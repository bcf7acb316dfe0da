// Stands for the Facebook SDK's callback manager (sign-in SDK, a plain stand-in). The stand-in's
// sign-in answers through the callback registered with LoginManager, not through activity
// results, so there is no result here to hand on.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {

    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManager() {
                @Override
                public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }
            };
        }
    }
}
