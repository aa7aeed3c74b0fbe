// Stand-in for the Flutter engine's embedding API (no registry serves it): only what the plugin calls.
package io.flutter.plugin.common;

/**
 * Unlike Flutter's, this messenger takes the MethodCallHandler itself, not a handler of raw bytes.
 */
public interface BinaryMessenger {
  /** Keeps the handler of the named channel; null removes it. */
  void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);
}
