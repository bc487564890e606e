/*
 * Runnable that clears the manager's adShowing flag when it runs.
 */
package quiz.ads;

public class FlagResetTask implements Runnable {
    public final InterstitialManager manager;

    public FlagResetTask(InterstitialManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        manager.adShowing = false;
    }
}
