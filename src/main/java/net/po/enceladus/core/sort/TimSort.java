/*
 * Stable merge sort that sorts the first capacity elements of an array in place; the constructor
 * sets capacity to 160 and ignores its size argument. Inputs under 32 elements go straight to
 * binarySort. Longer inputs are cut into natural runs, and each short run is extended to minRun by
 * binary insertion. Runs are pushed on a stack held in runBase and runLen and merged whenever the
 * stack's length rules would break. mergeAt trims each pair of runs with galloping searches, then
 * merges forward or backward with the shorter run copied into tmp. minGallop carries over between
 * merges.
 */
package net.po.enceladus.core.sort;

public final class TimSort extends Sorter {
   /**
    * Array being sorted; sort sets it before any merge, and mergeAt and mergeLow read it.
    */
   private Comparable[] array;
   /**
    * Streak length at which merging switches to galloping; it drops while galloping pays off,
    * rises when it does not, and is never stored below 1.
    */
   private int minGallop;
   private int stackSize;
   /**
    * Holds the shorter of the two runs being merged; the two runs total at most 160 elements, so
    * the shorter has at most 80, which fits here.
    */
   private Comparable[] tmp;
   /**
    * Start index and length of each pending run. With minRun 20 for 160 elements every run but the
    * last has at least 20 elements, so at most 8 runs exist, which fits in ten slots.
    */
   private final int[] runBase;
   private final int[] runLen;

   public TimSort(int size) {
      super(160);
      this.minGallop = 7;
      this.stackSize = 0;
      this.tmp = new Comparable[80];
      this.runBase = new int[10];
      this.runLen = new int[10];
   }

   /**
    * Returns how many of the length elements from base are strictly less than key, in 0..length.
    * It gallops from hint by offsets 1, 3, 7, 15 to bracket the answer, then binary-searches the
    * bracket; the next <= 0 test caps an offset whose doubling overflowed. Example: items 1,3,3,5,
    * key 3, hint 0: 3 > 1, so it gallops right; at offset 1 the element 3 is not less, so low 0
    * and high 1 remain, and it returns 1.
    */
   private static int gallopRight(Comparable key, Object[] items, int base, int length, int hint) {
      int lastOffset = 0;
      int offset = 1;
      int low;
      int high;
      if(key.compareTo(items[base + hint]) > 0) {
         int maxOffset = length - hint;
         while(offset < maxOffset && key.compareTo(items[base + hint + offset]) > 0) {
            int next = (offset << 1) + 1;
            if(next <= 0) {
               lastOffset = offset;
               offset = maxOffset;
            }
            else {
               lastOffset = offset;
               offset = next;
            }
         }

         low = lastOffset + hint;
         high = (offset <= maxOffset ? offset : maxOffset) + hint;
      }
      else {
         int maxOffset = hint + 1;
         while(offset < maxOffset && key.compareTo(items[base + hint - offset]) <= 0) {
            int next = (offset << 1) + 1;
            if(next <= 0) {
               lastOffset = offset;
               offset = maxOffset;
            }
            else {
               lastOffset = offset;
               offset = next;
            }
         }

         low = hint - (offset <= maxOffset ? offset : maxOffset);
         high = hint - lastOffset;
      }

      low++;
      while(low < high) {
         int mid = (high - low >>> 1) + low;
         if(key.compareTo(items[base + mid]) > 0) {
            low = mid + 1;
         }
         else {
            high = mid;
         }
      }

      return high;
   }

   /**
    * Returns the length of the run starting at low, first reversing it if it is strictly
    * descending, so the run is always ascending afterward. Only strict descent is reversed, which
    * keeps equal elements in order. Example: 5,4,4 stops at the second 4 because it is not below
    * 4, becomes 4,5,4 and returns 2. Callers pass low < high.
    */
   private static int countRunAndMakeAscending(Comparable[] items, int low, int high) {
      int runEnd = low + 1;
      if(runEnd == high) {
         return 1;
      }

      int next = runEnd + 1;
      if(items[runEnd].compareTo(items[low]) < 0) {
         while(next < high && items[next].compareTo(items[next - 1]) < 0) {
            ++next;
         }

         // reverse the strictly descending run in place
         int left = low;
         for(int right = next - 1; left < right; --right, ++left) {
            Comparable swap = items[left];
            items[left] = items[right];
            items[right] = swap;
         }
      }
      else {
         while(next < high && items[next].compareTo(items[next - 1]) >= 0) {
            ++next;
         }
      }

      return next - low;
   }

   /**
    * Binary insertion sort of [low, high), given that [low, start) is already sorted. The search
    * moves left only when the pivot is strictly less, so each pivot lands after its equals and the
    * sort stays stable. Shifts of one or two slots are done by hand, longer ones by arraycopy.
    */
   private static void binarySort(Comparable[] items, int low, int high, int start) {
      // An empty sorted prefix is treated as the single first element.
      if(start == low) {
         ++start;
      }

      for(; start < high; ++start) {
         Comparable pivot = items[start];
         int left = low;
         int right = start;
         while(left < right) {
            int mid = left + right >>> 1;
            if(pivot.compareTo(items[mid]) < 0) {
               right = mid;
            }
            else {
               left = mid + 1;
            }
         }

         int count = start - left;
         switch(count) {
            case 2:
               items[left + 2] = items[left + 1];
               // falls through
            case 1:
               items[left + 1] = items[left];
               break;
            default:
               System.arraycopy(items, left, items, left + 1, count);
               break;
         }

         items[left] = pivot;
      }
   }

   /**
    * Mirror of gallopRight that returns how many elements are less than or equal to key. Example:
    * items 1,3,3,5, key 3, hint 0: it gallops right while elements are <= 3, reaching offset 3,
    * then searches positions 2..3 and returns 3.
    */
   private static int gallopLeft(Comparable key, Object[] items, int base, int length, int hint) {
      int low;
      int high;
      if(key.compareTo(items[base + hint]) < 0) {
         int maxOffset = hint + 1;
         int offset = 1;
         int lastOffset = 0;
         while(offset < maxOffset && key.compareTo(items[base + hint - offset]) < 0) {
            int next = (offset << 1) + 1;
            if(next <= 0) {
               lastOffset = offset;
               offset = maxOffset;
            }
            else {
               lastOffset = offset;
               offset = next;
            }
         }

         low = hint - (offset <= maxOffset ? offset : maxOffset);
         high = hint - lastOffset;
      }
      else {
         int maxOffset = length - hint;
         int offset = 1;
         int lastOffset = 0;
         while(offset < maxOffset && key.compareTo(items[base + hint + offset]) >= 0) {
            int next = (offset << 1) + 1;
            if(next <= 0) {
               lastOffset = offset;
               offset = maxOffset;
            }
            else {
               lastOffset = offset;
               offset = next;
            }
         }

         high = (offset <= maxOffset ? offset : maxOffset) + hint;
         low = lastOffset + hint;
      }

      low++;
      while(low < high) {
         int mid = (high - low >>> 1) + low;
         if(key.compareTo(items[base + mid]) < 0) {
            high = mid;
         }
         else {
            low = mid + 1;
         }
      }

      return high;
   }

   @Override
   public final void sort(Comparable[] items) {
      // Sorts only items[0..capacity), whatever the array length; fewer than two elements need
      // nothing.
      int count = this.capacity;
      this.stackSize = 0;
      if(count < 2) {
         return;
      }

      if(count < 32) {
         // A single binary insertion sort, starting after the leading natural run, handles the
         // whole input.
         binarySort(items, 0, count, countRunAndMakeAscending(items, 0, count) + 0);
         return;
      }

      this.array = items;
      int oddBit = 0;
      int minRun;
      // Halves count until it drops under 32, adding 1 at the end if any shifted-out bit was set;
      // for 160 the steps 160, 80, 40, 20 drop only zeros, so minRun is 20.
      for(minRun = count; minRun >= 32; minRun >>= 1) {
         oddBit |= minRun & 1;
      }

      minRun += oddBit;
      int remaining = count;
      int low = 0;
      do {
         int runLength = countRunAndMakeAscending(items, low, count);
         // A short natural run is extended by insertion to minRun, or to whatever remains if that
         // is less.
         if(runLength < minRun) {
            int forced;
            if(remaining <= minRun) {
               forced = remaining;
            }
            else {
               forced = minRun;
            }

            binarySort(items, low, low + forced, runLength + low);
            runLength = forced;
         }

         this.runBase[this.stackSize] = low;
         this.runLen[this.stackSize] = runLength;
         ++this.stackSize;
         // Restores the rules len[n-1] > len[n] + len[n+1] and len[n] > len[n+1]; when the first
         // fails, the middle run is merged with its smaller neighbour.
         while(this.stackSize > 1) {
            int index = this.stackSize - 2;
            if(index > 0 && this.runLen[index - 1] <= this.runLen[index] + this.runLen[index + 1]) {
               if(this.runLen[index - 1] < this.runLen[index + 1]) {
                  --index;
               }

               this.mergeAt(index);
               continue;
            }

            if(this.runLen[index] > this.runLen[index + 1]) {
               break;
            }

            this.mergeAt(index);
         }

         low += runLength;
         remaining -= runLength;
      }
      while(remaining != 0);

      // After the last run, merges the rest of the stack down to one run, again choosing the
      // smaller neighbour.
      while(this.stackSize > 1) {
         int index = this.stackSize - 2;
         if(index > 0 && this.runLen[index - 1] < this.runLen[index + 1]) {
            --index;
         }

         this.mergeAt(index);
      }
   }

   /**
    * Merges the run at index with the next one and frees a stack slot; when the pair sits below
    * the top, the top run moves down one slot. The two searches drop elements already in final
    * place: the leading run 1 elements <= run 2's first element, and the trailing run 2 elements
    * >= run 1's last element.
    */
   private void mergeAt(int index) {
      int base1 = this.runBase[index];
      int len1 = this.runLen[index];
      int base2 = this.runBase[index + 1];
      int len2 = this.runLen[index + 1];
      this.runLen[index] = len1 + len2;
      if(index == this.stackSize - 3) {
         this.runBase[index + 1] = this.runBase[index + 2];
         this.runLen[index + 1] = this.runLen[index + 2];
      }

      --this.stackSize;
      // skip the part of the first run that already precedes the second run
      int skipped = gallopLeft(this.array[base2], this.array, base1, len1, 0);
      base1 += skipped;
      len1 -= skipped;
      if(len1 == 0) {
         return;
      }

      len2 = gallopRight(this.array[base1 + len1 - 1], this.array, base2, len2, len2 - 1);
      if(len2 == 0) {
         return;
      }

      // If run 2 is shorter, mergeLow merges from the right; otherwise the merge runs forward here
      // with run 1 copied into tmp.
      if(len1 > len2) {
         this.mergeLow(base1, len1, base2, len2);
         return;
      }

      Comparable[] items = this.array;
      Comparable[] tmp = this.tmp;
      System.arraycopy(items, base1, tmp, 0, len1);
      int cursor1 = 0;
      int cursor2 = base2;
      int dest = base1;
      // After trimming, run 2's first element is below every remaining run 1 element, so it is
      // placed without a compare.
      items[dest++] = items[cursor2++];
      if(--len2 == 0) {
         System.arraycopy(tmp, 0, items, dest, len1);
         return;
      }

      // A lone remaining run 1 element is greater than all of run 2 after trimming, so run 2
      // slides down and that element goes last.
      if(len1 == 1) {
         System.arraycopy(items, cursor2, items, dest, len2);
         items[dest + len2] = tmp[0];
         return;
      }

      int minGallop = this.minGallop;
      outer:
      while(true) {
         int count1 = 0;
         int count2 = 0;
         while(true) {
            // Ties take from run 1, which keeps the sort stable; a win by one side resets the
            // other side's streak.
            if(items[cursor2].compareTo(tmp[cursor1]) < 0) {
               items[dest++] = items[cursor2++];
               ++count2;
               count1 = 0;
               if(--len2 == 0) {
                  break outer;
               }
            }
            else {
               items[dest++] = tmp[cursor1++];
               ++count1;
               count2 = 0;
               if(--len1 == 1) {
                  break outer;
               }
            }

            // Only one count is nonzero, so the OR equals the current streak; reaching minGallop
            // switches to galloping.
            if((count1 | count2) >= minGallop) {
               break;
            }
         }

         while(true) {
            // Moves in one block every run 1 element <= the next run 2 element, then that run 2
            // element, then every run 2 element < the next run 1 element.
            int gallop1 = gallopLeft(items[cursor2], tmp, cursor1, len1, 0);
            if(gallop1 != 0) {
               System.arraycopy(tmp, cursor1, items, dest, gallop1);
               dest += gallop1;
               cursor1 += gallop1;
               len1 -= gallop1;
               if(len1 <= 1) {
                  break outer;
               }
            }

            items[dest++] = items[cursor2++];
            if(--len2 == 0) {
               break outer;
            }

            int gallop2 = gallopRight(tmp[cursor1], items, cursor2, len2, 0);
            if(gallop2 != 0) {
               System.arraycopy(items, cursor2, items, dest, gallop2);
               dest += gallop2;
               cursor2 += gallop2;
               len2 -= gallop2;
               if(len2 == 0) {
                  break outer;
               }
            }

            items[dest++] = tmp[cursor1++];
            if(--len1 == 1) {
               break outer;
            }

            // Each galloping round lowers the threshold; once both jumps are under 7, merging goes
            // back to one element at a time with the threshold clamped at 0 and raised by 2.
            --minGallop;
            if(!(gallop2 >= 7 | gallop1 >= 7)) {
               if(minGallop < 0) {
                  minGallop = 0;
               }

               minGallop += 2;
               continue outer;
            }
         }
      }

      this.minGallop = minGallop <= 0 ? 1 : minGallop;
      if(len1 == 1) {
         System.arraycopy(items, cursor2, items, dest, len2);
         items[dest + len2] = tmp[cursor1];
         return;
      }

      // Run 1 cannot empty before run 2 under a consistent ordering, so an empty run 1 here is
      // reported as an IllegalArgumentException.
      if(len1 == 0) {
         throw new IllegalArgumentException("Comparison method violates its general contract!");
      }

      // Run 2 is used up, so the remaining tmp elements fill the tail.
      System.arraycopy(tmp, cursor1, items, dest, len1);
   }

   /**
    * Right-to-left merge used when run 2 is shorter: run 2 is copied to tmp, and the larger
    * element is placed at each step from the end of the region downward. Ties take from run 2, so
    * equal elements keep their order.
    */
   private void mergeLow(int base1, int len1, int base2, int len2) {
      Comparable[] items = this.array;
      Comparable[] tmp = this.tmp;
      System.arraycopy(items, base2, tmp, 0, len2);
      int cursor1 = base1 + len1 - 1;
      int cursor2 = len2 - 1;
      int dest = base2 + len2 - 1;
      // After trimming, run 1's last element is above all of run 2, so it goes to the end without
      // a compare.
      items[dest--] = items[cursor1--];
      if(--len1 == 0) {
         System.arraycopy(tmp, 0, items, dest - cursor2, len2);
         return;
      }

      // With a single run 2 element left, the remaining run 1 elements shift right in one block
      // and that element lands before them.
      if(len2 == 1) {
         dest -= len1;
         cursor1 -= len1;
         System.arraycopy(items, cursor1 + 1, items, dest + 1, len1);
         items[dest] = tmp[cursor2];
         return;
      }

      int minGallop = this.minGallop;
      outer:
      while(true) {
         int count1 = 0;
         int count2 = 0;
         while(true) {
            if(tmp[cursor2].compareTo(items[cursor1]) < 0) {
               items[dest--] = items[cursor1--];
               ++count1;
               count2 = 0;
               if(--len1 == 0) {
                  break outer;
               }
            }
            else {
               items[dest--] = tmp[cursor2--];
               ++count2;
               count1 = 0;
               if(--len2 == 1) {
                  break outer;
               }
            }

            if((count1 | count2) >= minGallop) {
               break;
            }
         }

         while(true) {
            // Counts the run 1 elements greater than the next run 2 element, taken from the right,
            // and moves them in one block.
            int gallop1 = len1 - gallopLeft(tmp[cursor2], items, base1, len1, len1 - 1);
            if(gallop1 != 0) {
               dest -= gallop1;
               cursor1 -= gallop1;
               len1 -= gallop1;
               System.arraycopy(items, cursor1 + 1, items, dest + 1, gallop1);
               if(len1 == 0) {
                  break outer;
               }
            }

            items[dest--] = tmp[cursor2--];
            if(--len2 == 1) {
               break outer;
            }

            // Counts the run 2 elements >= the next run 1 element and moves them in one block.
            int gallop2 = len2 - gallopRight(items[cursor1], tmp, 0, len2, len2 - 1);
            if(gallop2 != 0) {
               dest -= gallop2;
               cursor2 -= gallop2;
               len2 -= gallop2;
               System.arraycopy(tmp, cursor2 + 1, items, dest + 1, gallop2);
               if(len2 <= 1) {
                  break outer;
               }
            }

            items[dest--] = items[cursor1--];
            if(--len1 == 0) {
               break outer;
            }

            --minGallop;
            if(!(gallop2 >= 7 | gallop1 >= 7)) {
               if(minGallop < 0) {
                  minGallop = 0;
               }

               minGallop += 2;
               continue outer;
            }
         }
      }

      // minGallop is stored as at least 1 for the next merge.
      this.minGallop = minGallop <= 0 ? 1 : minGallop;
      if(len2 == 1) {
         dest -= len1;
         cursor1 -= len1;
         System.arraycopy(items, cursor1 + 1, items, dest + 1, len1);
         items[dest] = tmp[cursor2];
         return;
      }

      // Run 2 empties here only under an inconsistent ordering, which is reported as an
      // IllegalArgumentException.
      if(len2 == 0) {
         throw new IllegalArgumentException("Comparison method violates its general contract!");
      }

      // Run 1 is used up, so the remaining tmp elements fill the front of the merged region.
      System.arraycopy(tmp, 0, items, dest - (len2 - 1), len2);
   }
}
