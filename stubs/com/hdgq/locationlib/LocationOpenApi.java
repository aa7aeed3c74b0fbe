// Replacement for the freight platform's location SDK and its server (no registry serves them): only what the plugin calls.
// The platform's rules are kept in memory: one signed-in session and the notes in transit.
package com.hdgq.locationlib;

import android.app.Activity;
import android.content.Context;
import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;
import com.hdgq.locationlib.listener.OnSendResultListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocationOpenApi {
  /** How often the platform wants a position of a note in transit, in milliseconds. */
  public static final long REPORT_INTERVAL = 60_000L;

  private static boolean signedIn;
  private static final Set<String> inTransit = new HashSet<>();

  public static synchronized void auth(Activity activity, String appId, String appSecurity,
      String enterpriseSenderCode, String environment, OnResultListener listener) {
    signedIn = !isEmpty(appId) && !isEmpty(appSecurity) && !isEmpty(enterpriseSenderCode);
    if (signedIn) {
      listener.onSuccess(new ArrayList<>());
    } else {
      listener.onFailure("100001", "appId, appSecurity and enterpriseSenderCode are required");
    }
  }

  public static synchronized void start(Context context, String vehicleNumber, String driverName,
      String remark, ShippingNoteInfo[] notes, OnResultListener listener) {
    if (!signedIn) {
      listener.onFailure("100002", "not signed in");
      return;
    }
    if (isEmpty(vehicleNumber) || isEmpty(driverName)) {
      listener.onFailure("100003", "vehicle plate and driver are required");
      return;
    }
    for (ShippingNoteInfo note : notes) {
      if (isEmpty(note.shippingNoteNumber)) {
        listener.onFailure("100004", "shipping note number is required");
        return;
      }
      if (inTransit.contains(note.shippingNoteNumber)) {
        listener.onFailure("100005", "shipping note " + note.shippingNoteNumber + " is already in transit");
        return;
      }
    }
    for (ShippingNoteInfo note : notes) {
      inTransit.add(note.shippingNoteNumber);
    }
    listener.onSuccess(withInterval(notes));
  }

  public static synchronized void send(Context context, String vehicleNumber, String driverName,
      String remark, ShippingNoteInfo[] notes, OnSendResultListener listener) {
    String missing = notInTransit(notes);
    if (missing != null) {
      listener.onFailure("100006", "shipping note " + missing + " is not in transit", Arrays.asList(notes));
    } else {
      listener.onSuccess(withInterval(notes));
    }
  }

  public static synchronized void stop(Context context, String vehicleNumber, String driverName,
      String remark, ShippingNoteInfo[] notes, OnResultListener listener) {
    String missing = notInTransit(notes);
    if (missing != null) {
      listener.onFailure("100006", "shipping note " + missing + " is not in transit");
      return;
    }
    for (ShippingNoteInfo note : notes) {
      inTransit.remove(note.shippingNoteNumber);
    }
    listener.onSuccess(Arrays.asList(notes));
  }

  private static String notInTransit(ShippingNoteInfo[] notes) {
    for (ShippingNoteInfo note : notes) {
      if (!inTransit.contains(note.shippingNoteNumber)) {
        return note.shippingNoteNumber;
      }
    }
    return null;
  }

  private static List<ShippingNoteInfo> withInterval(ShippingNoteInfo[] notes) {
    for (ShippingNoteInfo note : notes) {
      note.interval = REPORT_INTERVAL;
    }
    return Arrays.asList(notes);
  }

  private static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
