/*
 * NSD registration listener that drops its own registration, through NsdHelper and by its key, in
 * two cases. One is when registration fails. The other is when the service was registered under a
 * name other than the one requested. Unregistration callbacks are ignored.
 */
package app.nsd;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;

public final class NsdRegistrationListener implements NsdManager.RegistrationListener {

  public final String serviceName;
  public final String registrationKey;


  @Override
  public void onUnregistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
  }

  @Override
  public void onServiceUnregistered(NsdServiceInfo serviceInfo) {
  }

  @Override
  public void onRegistrationFailed(NsdServiceInfo serviceInfo, int errorCode) {
    NsdHelper.unregisterService(registrationKey);
  }

  @Override
  public void onServiceRegistered(NsdServiceInfo serviceInfo) {
    // NsdManager can rename a service to settle a name conflict. In that case the renamed
    // registration is removed instead of kept.
    if (!serviceName.equals(serviceInfo.getServiceName()))
      NsdHelper.unregisterService(registrationKey);
  }

  public NsdRegistrationListener(String serviceName, String registrationKey) {
    this.serviceName = serviceName;
    this.registrationKey = registrationKey;
  }
}
