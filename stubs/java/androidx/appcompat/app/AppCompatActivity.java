// Stand-in for AndroidX AppCompat's AppCompatActivity: a plain framework Activity, since the
// screens use nothing of AppCompat beyond the Activity itself.
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
