// Stand-in for the Tapjoy SDK (an ad service, not served by any registry here): only the members
// that com.drarovex.tapjoy calls.
package com.tapjoy;

public interface TJConnectListener {
  void onConnectSuccess();

  void onConnectFailure();
}
