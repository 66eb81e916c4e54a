// Stand-in for Firebase Cloud Messaging, which no registry serves here: there is no server to subscribe to.
package com.google.firebase.messaging;

public class FirebaseMessaging
{
    private static FirebaseMessaging instance;

    public static synchronized FirebaseMessaging getInstance()
    {
        if (instance == null) instance = new FirebaseMessaging();
        return instance;
    }

    /**
     * Returns no Task, unlike Firebase.
     */
    public void subscribeToTopic(String topic)
    {
    }
}
