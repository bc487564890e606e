/*
 * Reacts to each buy channel callback by reading the current channel bean from BuyChannelApi; the
 * source argument is not used. It rebuilds the ad SDK client params from that bean, the stored
 * first start time and the upgrade flag. It then copies the channel into the shared ConfigParams,
 * but only once SdkInitializer has finished. It always requests the mini activity.
 */
package app.core;

import app.buychannel.BuyChannelCallback;
import app.buychannel.model.BuyChannelBean;
import app.helper.AppInfoUtils;
import app.init.ConfigParams;
import app.init.SdkInitializer;
import app.init.config.ConfigUpdater;
import app.sdk.bridge.MiniActivityManager;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.ad.params.ClientParams;
import com.cs.bd.buychannel.BuyChannelApi;

/**
 * Updates the ad client params and the config params when the buy channel changes.
 */
public class BuyChannelListener implements BuyChannelCallback {
  public final AppInitializer initializer;

  public BuyChannelListener(AppInitializer initializer) {
    this.initializer = initializer;
  }

  @Override
  public void onBuyChannelReceived(final String source) {
    BuyChannelBean channelBean = BuyChannelApi.getBuyChannelBean(initializer.context);
    String channel = channelBean.channel;
    int channelType = channelBean.channelType;
    ClientParams params = new ClientParams(channel, initializer.prefsHelper.getFirstStartTime(), AppInfoUtils.isUpgrade(initializer.context));
    params.setUseFrom(channelType + "");
    AdSdkApi.setClientParams(initializer.context, params);
    ConfigParams config = SdkInitializer.config;
    // AppInitializer registers this listener before calling SdkInitializer.init, so an early
    // callback updates only the ad params and skips the config update.
    if (config != null && SdkInitializer.initialized) {
      config.buyChannel = channel;
      config.userType = channelType;
      ConfigUpdater.getInstance(SdkInitializer.appContext).update();
    }
    // request mini activity after buy channel received
    MiniActivityManager.getInstance().requestMiniActivity();
  }
}
