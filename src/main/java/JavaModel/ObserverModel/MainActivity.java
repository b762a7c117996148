/*
 * Activity that registers an observer on the shared DataSubject and publishes a value of 0 in
 * onCreate, which the observer logs. Registration follows the lifecycle: it is added in onCreate
 * and onResume and removed in onPause.
 */
package JavaModel.ObserverModel;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import java.util.Observable;

public class MainActivity extends Activity {

    private DataObserver observer = new DataObserver() {
        @Override
        public void update(Observable observable, Object arg) {
            super.update(observable, arg);
            // The cast assumes every object published through DataSubject is ObserverData.
            Log.i("Test","mData---->>" + ((ObserverData) arg).getValue());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.velridor.R.layout.activity_main);


        ObserverData mData = new ObserverData();
        mData.setValue(0);
        DataSubject.getInstance().addObserver(observer);
        DataSubject.getInstance().publish(mData);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the add in onResume, so the shared subject does not hold this observer
        // while the activity is paused.
        DataSubject.getInstance().deleteObserver(observer);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Observable.addObserver ignores an observer that is already registered, so adding it in
        // onCreate and then here leaves one registration.
        DataSubject.getInstance().addObserver(observer);
    }
}
