/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (cannot be had here): the active session.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }
}
