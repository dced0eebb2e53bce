package me.renlario.killranks.rank;

import java.util.Objects;

/**
 * Every field except the previous and next links is fixed at construction. The links are
 * maintained by RankManager. Rank does not override equals, so two instances are equal only if
 * they are the same object.
 */
public final class Rank {
	private final String ID;
	private final int points; 
	private final String pointsString; 
	private final String tag;
	private final String[] commands;
	private final String message;
	private final String broadcast;
	private final String[] rankDownCommands;
	private final String rankDownMessage; 
	private final String rankDownBroadcast;
	/**
	 * A null link means this rank is the lowest or the highest.
	 */
	private Rank previous; 
	private Rank next; 

	/**
	 * Package-private, so ranks are created only through RankManager.add. A null ID throws
	 * NullPointerException.
	 */
	Rank(String ID, int points, String tag, String[] commands, String message, String broadcast, String[] rankDownCommands, String rankDownMessage, String rankDownBroadcast) {
		this.ID = Objects.requireNonNull(ID);
		this.points = points;
		// The threshold is cached as text for placeholders and messages.
		this.pointsString = Integer.toString(points);
		this.tag = tag;
		this.commands = commands;
		this.message = message;
		this.broadcast = broadcast;
		this.rankDownCommands = rankDownCommands;
		this.rankDownMessage = rankDownMessage;
		this.rankDownBroadcast = rankDownBroadcast;
	}

	/**
	 * This rank's internal ID.
	 * 
	 * @return
	 */
	public String getID() {
		return this.ID;
	}

	/**
	 * Points required to advance to this rank.
	 * 
	 * @return
	 */
	public int getPoints() {
		return this.points;
	}

	/**
	 * Points required to advance to this rank.
	 * 
	 * @return
	 */
	public String getPointsString() {
		return this.pointsString;
	}

	/**
	 * This rank's tag.
	 * 
	 * @return
	 */
	public String getTag() {
		return this.tag;
	}

	/**
	 * Commands the console runs when a player gains this rank.
	 * 
	 * @return
	 */
	public String[] getCommands() {
		return this.commands;
	}

	/**
	 * Chat message the player receives when this player advances to this rank.
	 * 
	 * @return 
	 */
	public String getMessage() {
		return this.message;
	}

	/**
	 * Chat message all players receive when this player advances to this rank. 
	 * 
	 * @return 
	 */
	public String getBroadcastMessage() {
		return this.broadcast;
	}

	/**
	 * Commands the console runs when a player ranks down from this rank.  
	 * 
	 * @return
	 */
	public String[] getRankDownCommands() {
		return this.rankDownCommands;
	}

	/**
	 * Chat message the player receives when this player ranks down from this rank.  
	 * 
	 * @return
	 */
	public String getRankDownMessage() {
		return this.rankDownMessage;
	}

	/**
	 * Chat message all players receive when this player ranks down from this rank. 
	 * 
	 * @return 
	 */
	public String getRankDownBroadcastMessage() {
		return this.rankDownBroadcast;
	}

	/**
	 * The rank that appears before this rank in the {@link RankManager}
	 * or {@code null} if this is the root node.
	 * 
	 * @return 
	 */
	public Rank previous() {
		return this.previous;
	}

	/**
	 * The rank that appears after this rank in the {@link RankManager}
	 * or {@code null} if this is the tail node. 
	 * 
	 * @return
	 */
	public Rank next() {
		return this.next;
	}
	
	void setPrevious(Rank rank) {
		this.previous = rank;
	}
	
	void setNext(Rank rank) {
		this.next = rank;
	}
	
	/**
	 * Prints only the ID.
	 */
	@Override
	public String toString() {
		return this.getID();
	}
}
