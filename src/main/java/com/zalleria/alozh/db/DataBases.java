/*
 * Defines the table names, column names and CREATE TABLE statements for two local tables, friend
 * and history, so the schema text and any code using these constants share the same strings. Both
 * statements are built by concatenating the constants, so changing a column value changes the
 * schema and every query that uses that constant at once. The two tables hold the same profile
 * columns keyed by a uid primary key; friend adds one extra column, friendtype, which defaults to
 * 2 when an insert leaves it out.
 */
package com.zalleria.alozh.db;

import android.provider.BaseColumns;

/**
 * Implementing BaseColumns brings in the _id and _count names, but neither CREATE statement below
 * declares an _id column; rows are identified by uid.
 */
public final class DataBases implements BaseColumns {

	/**
	 * Column names of the friend table
	 */
	public interface FreindsColumns {
		/**
		 * uid is the primary key of the friend table, declared VARCHAR(50), so two rows with the
		 * same uid cannot coexist; SQLite does not enforce the length limit.
		 */
		public static final String UID = "uid";
		public static final String EMAIL = "email";
		public static final String DISPLAYNAME = "displayname";
		public static final String WHATSUP = "whatsup";
		public static final String REGION = "region";
		public static final String GENDER = "gender";
		public static final String AGE = "age";
		public static final String PROFILEPHOTO = "profilephoto";
		public static final String SCREENSHOTPHOTO = "screenshotphoto";
		public static final String SHAREPROFILEALLOW = "shareprofileallow";
		public static final String SCREENSHOTALLOW = "screenshotallow";
		/**
		 * The stored column is named lastconnectiontime even though the constant reads
		 * LASTCONNECTEDTIME, so queries should go through the constant rather than a typed name.
		 */
		public static final String LASTCONNECTEDTIME = "lastconnectiontime";
		public static final String REGISTERTIME = "registertime";
		public static final String LIKEPOINT = "likepoint";
		public static final String DISLIKEPOINT = "dislikepoint";
		/**
		 * The block and remove flags are stored as INT columns named block and remove.
		 */
		public static final String ISBLOCK = "block";
		public static final String ISREMOVE = "remove";
		public static final String COMMENT = "comment";
		/**
		 * Only the friend table has this column; it is created as INT default 2, so a row inserted
		 * without it reads back as 2.
		 */
		public static final String FRIENDTYPE = "friendtype";
		/**
		 * Apart from friendtype, the two photo timestamps are the only columns with a default, 0;
		 * the time columns use the type name INT64, which SQLite gives integer affinity because it
		 * contains INT.
		 */
		public static final String PROFILEDATETIME = "profiledatetime";
		public static final String PROFILEBGDATETIME = "profilebgdatetime";
	}

	/**
	 * Same names and values as the friend columns except that friendtype is absent, so copying a
	 * row between the tables means adding or dropping that one column.
	 */
	public interface HistorysColumns {
		public static final String UID = "uid";
		public static final String EMAIL = "email";
		public static final String DISPLAYNAME = "displayname";
		public static final String WHATSUP = "whatsup";
		public static final String REGION = "region";
		public static final String GENDER = "gender";
		public static final String AGE = "age";
		public static final String PROFILEPHOTO = "profilephoto";
		public static final String SCREENSHOTPHOTO = "screenshotphoto";
		public static final String SHAREPROFILEALLOW = "shareprofileallow";
		public static final String SCREENSHOTALLOW = "screenshotallow";
		public static final String LASTCONNECTEDTIME = "lastconnectiontime";
		public static final String REGISTERTIME = "registertime";
		public static final String LIKEPOINT = "likepoint";
		public static final String DISLIKEPOINT = "dislikepoint";
		public static final String ISBLOCK = "block";
		public static final String ISREMOVE = "remove";
		public static final String COMMENT = "comment";
		public static final String PROFILEDATETIME = "profiledatetime";
		public static final String PROFILEBGDATETIME = "profilebgdatetime";
	}

	/**
	 * Table names
	 */
	public interface Tables {
		public static final String FRIEND = "friend";
		public static final String HISTORY = "history";
		public static final String CONFIGS = "configs";
	}

	// SQL for creating the history table
	public static final String CREATE_HISTORYLIST_TABLE = "CREATE TABLE " + Tables.HISTORY + " ( " + HistorysColumns.UID + " VARCHAR(50) PRIMARY KEY, " + HistorysColumns.EMAIL + " VARCHAR(50), " + HistorysColumns.DISPLAYNAME + " VARCHAR(50), " + HistorysColumns.WHATSUP + " VARCHAR(50), " + HistorysColumns.REGION + " VARCHAR(100), " + HistorysColumns.GENDER + " VARCHAR(10), " + HistorysColumns.AGE + " VARCHAR(20), " + HistorysColumns.PROFILEPHOTO + " VARCHAR(100), "
			+ HistorysColumns.SCREENSHOTPHOTO + " VARCHAR(100), " + HistorysColumns.SHAREPROFILEALLOW + " INT, " + HistorysColumns.SCREENSHOTALLOW + " INT, " + HistorysColumns.LASTCONNECTEDTIME + " INT64, " + HistorysColumns.REGISTERTIME + " INT64, " + HistorysColumns.LIKEPOINT + " INT, " + HistorysColumns.DISLIKEPOINT + " INT, " + HistorysColumns.ISBLOCK + " INT, " + HistorysColumns.ISREMOVE + " INT, " + HistorysColumns.COMMENT
			+ " VARCHAR(1024), " + HistorysColumns.PROFILEDATETIME + " INT64 default 0, " + HistorysColumns.PROFILEBGDATETIME + " INT64 default 0)";

	// SQL for creating the friend table
	public static final String CREATE_FRIENDLIST_TABLE = "CREATE TABLE " + Tables.FRIEND + " ( " + FreindsColumns.UID + " VARCHAR(50) PRIMARY KEY, " + FreindsColumns.EMAIL + " VARCHAR(50), " + FreindsColumns.DISPLAYNAME + " VARCHAR(50), " + FreindsColumns.WHATSUP + " VARCHAR(50), " + FreindsColumns.REGION + " VARCHAR(100), " + FreindsColumns.GENDER + " VARCHAR(10), " + FreindsColumns.AGE + " VARCHAR(20), " + FreindsColumns.PROFILEPHOTO + " VARCHAR(100), "
			+ FreindsColumns.SCREENSHOTPHOTO + " VARCHAR(100), " + FreindsColumns.SHAREPROFILEALLOW + " INT, " + FreindsColumns.SCREENSHOTALLOW + " INT, " + FreindsColumns.LASTCONNECTEDTIME + " INT64, " + FreindsColumns.REGISTERTIME + " INT64, " + FreindsColumns.LIKEPOINT + " INT, " + FreindsColumns.DISLIKEPOINT + " INT, " + FreindsColumns.ISBLOCK + " INT, " + FreindsColumns.ISREMOVE + " INT, " + FreindsColumns.COMMENT + " VARCHAR(1024), "
			+ FreindsColumns.FRIENDTYPE + " INT default 2, " + FreindsColumns.PROFILEDATETIME + " INT64 default 0, " +  FreindsColumns.PROFILEBGDATETIME + " INT64 default 0)";

}
