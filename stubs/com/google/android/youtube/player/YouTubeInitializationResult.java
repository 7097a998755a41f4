// Stand-in for YouTube Android Player API YouTubeInitializationResult: the outcome handed to
// OnInitializedListener.onInitializationFailure (the code only reads name()).
package com.google.android.youtube.player;

/**
 * Has fewer values than the YouTube Android Player API's enum, and no isUserRecoverableError or
 * getErrorDialog.
 */
public enum YouTubeInitializationResult {
    SUCCESS,
    INTERNAL_ERROR,
    NETWORK_ERROR,
    SERVICE_MISSING
}
