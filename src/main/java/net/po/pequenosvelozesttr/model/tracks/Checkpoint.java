/*
 * Six public floats, each 0 until assigned, serialized along with PlayerSave's checkpoints array.
 */
package net.po.pequenosvelozesttr.model.tracks;

import java.io.Serializable;

// Saved position and rotation values
public final class Checkpoint implements Serializable {

    public float posX;
    public float posY;
    public float posZ;
    public float rotX;
    public float rotY;
    public float rotZ;

}
