/*
 * Mutable holder for the single int that DataSubject passes to observers.
 */
package JavaModel.ObserverModel;

public class ObserverData {
    private int value;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

}
