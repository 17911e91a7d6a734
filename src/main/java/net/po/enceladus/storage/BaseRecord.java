/*
 * Empty serializable base class; GameConfig extends it and so is Serializable.
 */
package net.po.enceladus.storage;

import java.io.Serializable;

public abstract class BaseRecord implements Serializable {

}
