/*
 * Implements the Tapjoy video and placement listener interfaces with native methods only, so every
 * callback the Tapjoy SDK makes goes straight into native code through JNI and no Java logic runs.
 * The native library providing these methods must be loaded before any callback fires, or the JVM
 * throws UnsatisfiedLinkError.
 */
package com.drarovex.tapjoy;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJVideoListener;

public class TapjoyEventListenerShim implements TJVideoListener, TJPlacementListener {

  /**
   * The three video callbacks come from TJVideoListener; all the others come from
   * TJPlacementListener.
   */
  @Override
  public native void onVideoComplete();

  @Override
  public native void onVideoError(int statusCode);

  @Override
  public native void onVideoStart();

  @Override
  public native void onRequestSuccess(final TJPlacement placement);

  @Override
  public native void onRequestFailure(final TJPlacement placement, final TJError error);

  @Override
  public native void onContentReady(final TJPlacement placement);

  @Override
  public native void onContentShow(final TJPlacement placement);

  @Override
  public native void onContentDismiss(final TJPlacement placement);

  @Override
  public native void onPurchaseRequest(final TJPlacement placement, final TJActionRequest request,
                                       String productId);

  @Override
  public native void onRewardRequest(final TJPlacement placement, final TJActionRequest request,
                                     String itemId, int quantity);
}
