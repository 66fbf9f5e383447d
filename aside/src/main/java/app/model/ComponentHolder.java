/*
 * Abstract AbstractHolder subclass that declares only an empty constructor.
 */
package app.model;

public abstract class ComponentHolder extends AbstractHolder {

    public ComponentHolder() {
    }
}
