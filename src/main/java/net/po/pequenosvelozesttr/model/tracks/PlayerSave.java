/*
 * Plain serializable record: all fields except the transient sessionIndex are written, including
 * each Checkpoint in checkpoints; totalMoney starts at 0.
 */
package net.po.pequenosvelozesttr.model.tracks;

import java.io.Serializable;

public class PlayerSave implements Serializable {

    // Serializable fields
    public int slotIndex;
    public long lastPlayed;
    public long totalMoney = 0L;

    public String playerName;
    public String cupName;
    public String carName;
    public Checkpoint checkpoints[];
    public boolean unlocked;

    // Not serialized
    public transient int sessionIndex;

}
