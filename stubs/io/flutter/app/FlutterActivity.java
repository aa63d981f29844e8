// Stand-in for the Flutter engine, which can't be had here: the host activity, with the view that
// carries its method channels. It renders nothing.
package io.flutter.app;

import android.app.Activity;

import io.flutter.view.FlutterView;

public class FlutterActivity extends Activity {
    private final FlutterView flutterView = new FlutterView();

    public FlutterView getFlutterView() {
        return flutterView;
    }
}
