// Stand-in for the Flutter engine, which can't be had here: the registrant that Flutter's tool
// generates. The app uses no plugins, so there is nothing to register.
package io.flutter.plugins;

import io.flutter.app.FlutterActivity;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterActivity registry) {
    }
}
