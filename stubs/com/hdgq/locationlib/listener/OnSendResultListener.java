// Replacement for the freight platform's location SDK and its server (no registry serves them): only what the plugin calls.
package com.hdgq.locationlib.listener;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import java.util.List;

public interface OnSendResultListener {
  void onSuccess(List<ShippingNoteInfo> shippingNoteInfos);

  void onFailure(String errorCode, String errorMsg, List<ShippingNoteInfo> shippingNoteInfos);
}
