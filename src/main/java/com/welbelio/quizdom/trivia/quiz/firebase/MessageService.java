/*
 * Firebase messaging service that adds nothing to the inherited FirebaseSdkMessagingService
 * behaviour.
 */
package com.welbelio.quizdom.trivia.quiz.firebase;

import com.base.firebasesdk.firebase.FirebaseSdkMessagingService;

public class MessageService extends FirebaseSdkMessagingService {
}
