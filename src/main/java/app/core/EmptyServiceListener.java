/*
 * Billing setup listener for PayApi whose callbacks for setup finished and service disconnected do
 * nothing.
 */
package app.core;

import pay.service.task.BillingResult;
import pay.service.task.IabHelper;

public class EmptyServiceListener implements IabHelper.SetupFinishedListener {

  @Override
  public void onServiceDisconnected() {
  }

  @Override
  public void onIabSetupFinished(BillingResult result) {
  }

  public EmptyServiceListener(AppInitializer initializer) {
  }
}
