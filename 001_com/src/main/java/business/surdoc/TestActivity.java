/*
 * Shows the activity_test layout and logs its creation; it carries UseRxBus but registers nothing
 * itself.
 */
package business.surdoc;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import business.surdoc.utils.rxbus.annotation.UseRxBus;

@UseRxBus
public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("TestActivity", "onCreate()");
        setContentView(R.layout.activity_test);
    }
}
