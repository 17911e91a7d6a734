/*
 * Holds three RaceData references, front, left and right, in one serializable object.
 */
package net.po.pequenosvelozesttr.model;

import java.io.Serializable;

public class SensorRig implements Serializable {
   public RaceData frontSensor;
   public RaceData leftSensor;
   public RaceData rightSensor;
}
