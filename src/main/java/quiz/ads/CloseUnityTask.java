/*
 * Runnable that sends the not-showing notice to Unity through the listener's manager when it runs.
 */
package quiz.ads;

public class CloseUnityTask implements Runnable {
    public final AdShowListener adShowListener;

    public CloseUnityTask(AdShowListener adShowListener) {
        this.adShowListener = adShowListener;
    }

    @Override
    public void run() {
        adShowListener.manager.notifyUnity(false);
    }
}
