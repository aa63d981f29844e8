package com.rentaria.sec01.methodcall;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * One channel method: MethodCallRouter hands a call to the handler whose getMethod() matches its
 * name.
 */
public interface Handler {
    String getMethod();

    void handle(MethodCall call, MethodChannel.Result result);
}
