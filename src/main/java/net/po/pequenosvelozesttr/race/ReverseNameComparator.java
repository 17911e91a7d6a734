package net.po.pequenosvelozesttr.race;

import java.util.Comparator;

import net.po.enceladus.render2.Candidate;

/**
 * Comparator class used to sort entries by descending name.
 */
final class ReverseNameComparator
	implements Comparator
{
	/**
	 * Compares {@link Candidate} entries by name.
	 * @param c0					the first entry.
	 * @param c1					the second entry.
	 * @return						0 if names are equal, <0 if candidate 0 ranks
	 * before 1, >0 if candidate 0 ranks after 1.
	 */
	@Override
	public final int compare(final Object c0, final Object c1)
	{
		// The arguments are swapped so that names sort in descending order, for example "b" before
		// "a".
		return ((Candidate) c1).getRecord().name.compareTo(((Candidate) c0).getRecord().name);
	}
}
