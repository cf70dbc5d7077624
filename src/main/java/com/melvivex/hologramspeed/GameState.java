/*
 * Keeps one GameStateCallback given through setCallback, and a later call replaces the earlier
 * one; the constructor ignores its Context.
 */
package com.melvivex.hologramspeed;

import android.content.Context;

/**
 * Holds the callback that is told when the start and repeat screens have finished.
 */
public class GameState {

    public interface GameStateCallback {
        void onRepeatGameEnd();
        void onStartGameEnd();
    }

    private GameStateCallback callback;

    public GameState(Context ctx)
    {
    }

    public void setCallback(GameStateCallback callback)
    {
        this.callback = callback;
    }

}
