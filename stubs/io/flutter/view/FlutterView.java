// Stand-in for the Flutter engine, which can't be had here: the view carries the method channels
// between the host and the Dart side. The Dart side (the start and the tests) sends a call with
// send and reads the calls that the host sends back with getCallsToDart.
package io.flutter.view;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterView {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> callsToDart = new HashMap<>();

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    public void invokeDart(String channel, MethodCall call) {
        getCallsToDart(channel).add(call);
    }

    /**
     * Hands a call from Dart to the host's handler of that channel; the reply comes through result.
     */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            throw new IllegalStateException("No handler on channel " + channel);
        }
        handler.onMethodCall(call, result);
    }

    public List<MethodCall> getCallsToDart(String channel) {
        if (!callsToDart.containsKey(channel)) {
            callsToDart.put(channel, new ArrayList<MethodCall>());
        }
        return callsToDart.get(channel);
    }
}
