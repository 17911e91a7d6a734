package net.po.pequenosvelozesttr.model;

import java.io.Serializable;

/**
 * Free-play unlocks earned in the career and lifetime counters of the player's races. Reaching
 * career cup 1 to 4 sets unlockOne to unlockFour, which unlocks that cup and car class D, C, B or
 * A for free play.
 */
public class AchievementData implements Serializable {
   public boolean unlockOne;
   public boolean unlockTwo;
   public boolean unlockThree;
   public boolean unlockFour;

   // Lifetime counters; the race adds the player car's counters of the same names.
   public long firstPlaces;
   public long wins;
   public long topTierWins;
   public long missilesFired;
   public long minesDropped;
   public long boostsUsed;
   public long crashes;
   public long offTrackCount;
   public long retries;
   public long spins;
   public long wallHits;
   public long jumps;
   public long resets;
   public long fallCount;
   public long contacts;
   public long pushes;
   public long overtakes;
}
