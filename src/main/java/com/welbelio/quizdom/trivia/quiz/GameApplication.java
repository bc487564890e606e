package com.welbelio.quizdom.trivia.quiz;

import android.app.Application;
import android.content.Context;

public class GameApplication extends Application {

    public static GameApplication application;

    public static Context getAppContext() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
