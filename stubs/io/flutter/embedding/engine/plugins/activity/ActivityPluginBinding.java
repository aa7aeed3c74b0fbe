// Stand-in for the Flutter engine's embedding API (no registry serves it): only what the plugin calls.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Flutter's binding also adds permission and result listeners. This one only gives the activity.
 */
public interface ActivityPluginBinding {
  Activity getActivity();
}
