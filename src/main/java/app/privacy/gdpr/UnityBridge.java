/*
 * Calls the game side makes into the Android host, one per action; GdprBridge implements all eight
 * through GameBridge.
 */
package app.privacy.gdpr;

public interface UnityBridge {
   
    void AcceptPrivacyBridge();

    void DeletePrivacyBridge();

    void EnterGameBridge();

    void PayBridge(String id, String token);

    void PlayAdsBridge(int level);

    void QuitGameBridge();

    void SetBannerActiveBridge(boolean active);

    void WatchVideoBridge();
}
