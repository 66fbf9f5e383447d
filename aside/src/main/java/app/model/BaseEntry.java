/*
 * Abstract BaseNode subclass that declares only an empty constructor.
 */
package app.model;

import app.runtime.BaseNode;

public abstract class BaseEntry extends BaseNode {

    public BaseEntry() {
    }
}
