/*
 * Marker interface that adds no members to the UnityBridge calls it inherits.
 */
package app.privacy.gdpr;

public interface GameBridge extends UnityBridge{

}
