package net.po.enceladus.core.sort;

/**
 * capacity sets how many leading elements sort covers.
 */
public class Sorter {
   int capacity;

   public Sorter(int capacity) {
      super();
      this.capacity = 0;
      this.capacity = capacity;
   }

   // subclasses sort the first capacity elements
   public void sort(Comparable[] items) {
   }
}
