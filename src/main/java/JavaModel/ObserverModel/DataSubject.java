/*
 * Process-wide subject that pushes ObserverData objects to every registered observer.
 */
package JavaModel.ObserverModel;

import java.util.Observable;

/**
 * 订阅的发件人
 */
public class DataSubject extends Observable {

    private static DataSubject instance = null;

    public static DataSubject getInstance() {
        if (instance == null) {
            instance = new DataSubject();
        }
        return instance;
    }
    public void publish(ObserverData data){
        // notifyObservers only notifies after setChanged, so each publish call marks a change
        // first.
        setChanged();
        notifyObservers(data);
    }

}
