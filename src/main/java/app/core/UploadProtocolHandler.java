/*
 * Hook for the buy channel SDK that forwards its protocol 19 upload request to ProtocolUploader.
 */
package app.core;

import app.protocol.ProtocolUploader;

import com.cs.bd.buychannel.BuySdkInitParams;

public class UploadProtocolHandler implements BuySdkInitParams.IProtocal19Handler {

  @Override
  public void uploadProtocal19() {
    ProtocolUploader.uploadProtocol19();
  }
  public UploadProtocolHandler(AppInitializer initializer) {
  }
}
