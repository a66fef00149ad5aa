/*
 * Subclasses Firebase's messaging service without overriding anything, so only base behavior
 * applies.
 */
package com.obvanix.sdk.third.push.service;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
