package me.renlario.killranks.rank;

import java.util.Iterator;
import java.util.StringJoiner;

/**
 * Stores the ranks written in the configuration.
 * 
 */
public final class RankManager implements Iterable<Rank> {
	/**
	 * The ranks form a doubly linked list in strictly ascending order of points. size must track
	 * the number of linked nodes.
	 */
	private Rank root, last; 
	private int size;

	/**
	 * Adds a new rank to the manager.
	 * 
	 * @param ID
	 * @param points 
	 * @param tag 
	 * @param commands 
	 * @param message
	 * @param broadcast 
	 * @param rankDownCommands 
	 * @param rankDownMessage 
	 * @param rankDownBroadcast 
	 * @return
	 */
	public Rank add(String ID, int points, String tag, String[] commands, String message, String broadcast, String[] rankDownCommands, String rankDownMessage, String rankDownBroadcast) {
		// Duplicates are detected by points, not ID. An existing rank at the same threshold is
		// returned, and the new arguments are ignored.
		for(Rank r : this) //Don't add duplicates
			if(r.getPoints() == points) return r;
		Rank rank = new Rank(ID, points, tag, commands, message, broadcast, rankDownCommands, rankDownMessage, rankDownBroadcast);
		//Insert in sorted order.
		Rank current = this.root, previous = null;
		// Walks past every lower threshold, so the new rank lands between its neighbours.
		// Thresholds 0 and 25 with a new 10 give 0, 10, 25.
		while(current != null && points >= current.getPoints()) {
			previous = current;
			current = current.next();
		}
		if(previous == null) 
			this.root = rank;
		else previous.setNext(rank);
		rank.setPrevious(previous);
		rank.setNext(current);
		if(current == null)
			this.last = rank;
		else current.setPrevious(rank);
		++this.size;
		return rank;
	}

	/**
	 * Removes {@param rank} from the manager.
	 * 
	 * @param rank
	 */
	public void remove(Rank rank) {
		// The rank must belong to this manager. A null rank throws NullPointerException.
		Rank next = rank.next(), previous = rank.previous();
		if(previous == null) 
			this.root = next;
		else {previous.setNext(next); rank.setPrevious(null);}
		if(next == null)
			this.last = previous;
		else {next.setPrevious(previous); rank.setNext(null);}
		--this.size;
	}

	/**
	 * Removes the rank whose ID is {@param ID} from the manager.
	 * 
	 * @param ID
	 */
	public void remove(String ID) {
		// An unknown ID makes get return null, and the removal then throws.
		remove(get(ID));
	}

	/**
	 * Gets the rank at the root of the list.
	 * 
	 * @return
	 */
	public Rank first() {
		return this.root;
	}

	/**
	 * Gets the rank at the tail of the list.
	 * 
	 * @return
	 */
	public Rank last() {
		return this.last;
	}

	/**
	 * Determines if the given {@param index} refers to an index which belongs to a rank.
	 * 
	 * @param index
	 * @return
	 */
	public boolean hasIndex(int index) {
		return index >= 0 && index < this.size;
	}

	/**
	 * Gets the rank at {@param index}.
	 * 
	 * @param index
	 * @return
	 */
	public Rank get(int index) {
		// Walks the list, so the cost grows with the index.
		if(!hasIndex(index))
			throw new IndexOutOfBoundsException("Index: " + index + ", Size: " + this.size);
		int i = 0;
		for(Rank rank : this) {
			if(i == index) return rank;
			++i;
		}
		return null;
	}

	/**
	 * Gets the rank whos ID matches {@param ID}.
	 * 
	 * @param ID
	 * @return
	 */
	public Rank get(String ID) {
		for(Rank rank : this)
			if(rank.getID().equals(ID))
				return rank;
		return null;
	}
	
	/** 
	 * Gets the appropriate rank based on {@param points}.
	 * 
	 * @param points
	 * @return 
	 */
	public Rank getRankByPoints(int points) {
		// Returns the highest rank whose threshold is at most points. With ranks at 0, 10 and 25,
		// 12 gives the 10 rank, and -1 gives null. The early break depends on the ascending order.
		Rank rank = null;
		for(Rank r : this) {
			if(points < r.getPoints()) break;
			rank = r;
		}
		return rank;
	}

	/**
	 * Gets the index that belongs to the rank whose
	 * ID matches {@param ID}.
	 * 
	 * @param ID
	 * @return
	 */
	public int indexOf(String ID) {
		int i = 0;
		for(Rank rank : this) {
			if(rank.getID().equals(ID))
				return i;
			++i;
		}
		return -1;
	}

	/**
	 * Gets the index that belongs the rank whose
	 * {@link Rank#equals} matches {@param rank}.
	 * 
	 * @param rank
	 * @return
	 */
	public int indexOf(Rank rank) {
		int i = 0;
		for(Rank other : this) {
			if(other.equals(rank))
				return i;
			++i;
		}
		return -1;
	}

	/**
	 * Determines if the manager contains 
	 * the given {@param rank}.
	 * 
	 * @param rank
	 * @return
	 */
	public boolean contains(Rank rank) {
		return indexOf(rank) != -1;
	}

	/**
	 * Determines if the manager contains 
	 * the given rank with the id {@param ID}.
	 * 
	 * @param ID
	 * @return
	 */
	public boolean contains(String ID) {
		return indexOf(ID) != -1;
	}

	/**
	 * Checks if {@param rank} is higher in the list than {@param other}.
	 * 
	 * @param rank
	 * @param other
	 * @return
	 */
	public boolean isHigher(Rank rank, Rank other) {
		// A higher index means a higher threshold. A rank not in the manager has index -1, so it
		// counts as lowest.
		return indexOf(rank) > indexOf(other);
	}

	/**
	 * Checks if {@param rank} is lower in the list than {@param other}.
	 * 
	 * @param rank
	 * @param other
	 * @return
	 */
	public boolean isLower(Rank rank, Rank other) {
		return isHigher(other, rank);
	}

	/**
	 * Gets the amount of ranks the manager contains.
	 * 
	 * @return
	 */
	public int size() {
		return this.size;
	}

	/**
	 * Checks if the manager has any ranks.
	 * 
	 * @return
	 */
	public boolean isEmpty() {
		return this.size == 0;
	}

	@Override
	public Iterator<Rank> iterator() {
		return new Iterator<Rank>() {
			Rank previous, current = root;

			@Override
			public boolean hasNext() {
				return this.current != null;
			}

			@Override
			public Rank next() {
				this.previous = this.current;
				// Call only while hasNext is true, or current.next() throws NullPointerException.
				this.current = this.current.next();
				return this.previous;
			}

			@Override
			public void remove() {
				// Removes the last returned rank. Before any next() call, it removes the root
				// instead. current has already moved on, so iteration continues unaffected.
				if(size > 0)
					RankManager.this.remove(this.previous == null ? root : this.previous);
			}
		};
	}

	@Override
	public String toString() {
		StringJoiner sj = new StringJoiner(", ", "[", "]");
		for(Rank rank : this)
			sj.add(rank.getID() + ':' + rank.getPoints());
		return sj.toString();
	}
}
