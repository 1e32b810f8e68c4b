package com.facebook;

import android.content.Intent;

/**
 * Stand-in for the Facebook SDK activity-result router: the host forwards its activity results
 * here, and each goes to the handler registered for its request code.
 */
public interface CallbackManager {

    /**
     * @return true when a handler took the result.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    final class Factory {
        private Factory() {
        }

        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
