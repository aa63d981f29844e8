package com.rentaria.sec01.launcher;

import com.rentaria.sec01.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The Flutter host as the Dart side uses it: MainActivity starts, then each call is sent on its
 * channel and its reply or error printed, with the calls that the host sends back to Dart. A call
 * is one of
 * <pre>
 *   METHOD                          no arguments
 *   METHOD=TEXT                     a string
 *   METHOD:KEY=VALUE,KEY=VALUE      a map; whole numbers are ints
 *   allow, deny                     the user's answer to the permission request
 * </pre>
 */
@RunWith(RobolectricTestRunner.class)
public class HostSession {
    private static final String CHANNEL = "sec01.rentaria.com/apps";

    @Test
    public void run() throws Exception {
        Iterable<String> calls = Start.installDevice();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<MethodCall> toDart = activity.getFlutterView().getCallsToDart(CHANNEL);
        System.out.println("[MainActivity, channel " + CHANNEL + "]");
        int heard = 0;
        for (String call : calls) {
            System.out.println();
            System.out.println("> " + call);
            if (call.equals("allow") || call.equals("deny")) {
                Start.answer(call.equals("allow"));
            } else {
                final String[] reply = new String[1];
                activity.getFlutterView().send(CHANNEL, parse(call), new MethodChannel.Result() {
                    @Override
                    public void success(Object result) {
                        reply[0] = "reply: " + result;
                    }

                    @Override
                    public void error(String code, String message, Object details) {
                        reply[0] = "error: " + code + " " + message + (details != null ? " (" + details + ")" : "");
                    }
                });
                Start.await(() -> reply[0] != null);
                System.out.println(reply[0]);
            }
            Start.startedIntents();
            Start.checkPermissionRequest(activity);
            for (; heard < toDart.size(); heard++) {
                System.out.println("to Dart: " + toDart.get(heard).method + " " + toDart.get(heard).arguments);
            }
        }
    }

    private static MethodCall parse(String call) {
        int colon = call.indexOf(':'), eq = call.indexOf('=');
        if (colon > 0 && (eq < 0 || colon < eq)) {
            Map<String, Object> arguments = new HashMap<>();
            for (String pair : call.substring(colon + 1).split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length < 2) {
                    throw new IllegalArgumentException("Expected KEY=VALUE: " + pair);
                }
                arguments.put(kv[0], kv[1].matches("\\d{1,9}") ? Integer.valueOf(kv[1]) : kv[1]);
            }
            return new MethodCall(call.substring(0, colon), arguments);
        }
        return eq > 0 ? new MethodCall(call.substring(0, eq), call.substring(eq + 1)) : new MethodCall(call, null);
    }
}
