/*
 * Base observer whose update does nothing, so subclasses override only where needed.
 */
package JavaModel.ObserverModel;

import java.util.Observable;
import java.util.Observer;

/**
 * 观察者
 */
public abstract class DataObserver implements Observer {

    @Override
    public void update(Observable observable, Object data) {}

}
