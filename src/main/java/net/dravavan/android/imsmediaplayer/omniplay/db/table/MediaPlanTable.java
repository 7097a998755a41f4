/*
 * Defines the schema of the media plan SQLite table and the SQL text used against it. createTable
 * assembles a CREATE TABLE statement from each column descriptor's name and type, and upgradeTable
 * rebuilds the table from scratch through that same method. For bulk loading, getBulkInsertString
 * produces a parameterised INSERT, and bindValuesInBulkInsert copies one ContentValues row into a
 * compiled statement by position in that same column order. The constants give the provider URI,
 * MIME types and WHERE fragments whose placeholders callers fill with selection arguments. The
 * column order in the insert text and the bind indexes are kept in step only by hand.
 */
package net.dravavan.android.imsmediaplayer.omniplay.db.table;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import net.dravavan.android.imsmediaplayer.common.model.media.MediaInfo.Columns;
import net.dravavan.android.imsmediaplayer.omniplay.utils.L;

/**
 * Holds only static members; the private constructor stops instances from being made.
 */
public final class MediaPlanTable {

	/**
	 * Used as the table name in all generated SQL and as the last path segment of CONTENT_URI, so
	 * renaming it changes both the stored table and the URI.
	 */
	public static final String TABLE_NAME = "media_plan";

	/**
	 * MIME type for a URI that addresses a set of rows, following the Android
	 * vnd.android.cursor.dir prefix convention.
	 */
	public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/ims-mediaplan";

	/**
	 * MIME type for a URI that addresses one row, following the vnd.android.cursor.item prefix
	 * convention.
	 */
	public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/ims-mediaplan";

	public static final Uri CONTENT_URI = Uri.parse("content://"
			+ "net.dravavan.android.imsmediaplayer.omniplay.provider.MediaPlanProvider"
			+ "/" + TABLE_NAME);

	/**
	 * Each WHERE fragment has one ? per condition, filled by selection arguments in the order
	 * written; here the first argument is compared with the media id and the second with the play
	 * block id.
	 */
	public static final String WHERE_UPDATE_MEDIA_INFO = Columns.MEDIA_ID
			.getName() + " = ? AND " + Columns.PLAY_BLOCK_ID.getName()
			+ " = ?";

	/**
	 * Takes two arguments: the alert mode value first, then the exclusive value.
	 */
	public static final String WHERE_ALERT_MODE_AND_EXCLUSIVE = Columns.ALERT_MODE
			.getName()
			+ " = ? AND "
			+ Columns.EXCLUSIVE.getName()
			+ " = ?";

	/**
	 * The first argument is compared with the server column and the second with the local column;
	 * for example arguments {"1", "0"} select rows whose server column equals 1 and whose local
	 * column equals 0.
	 */
	public static final String WHERE_EXISTS_SERVER_AND_LOCAL = Columns.EXISTS_ON_SERVER
			.getName()
			+ " = ? AND "
			+ Columns.EXISTS_LOCAL.getName()
			+ " = ?";

	/**
	 * A single-argument filter on the local-existence column alone.
	 */
	public static final String WHERE_EXIST_FILE_IN_LOCAL = Columns.EXISTS_LOCAL
			.getName() + " = ?";

	/**
	 * Exact match on file name; because bulk inserts bind a missing name as "", an argument of ""
	 * matches rows that were bulk-inserted without a file name.
	 */
	public static final String WHERE_FILE_NAME = Columns.FILE_NAME.getName()
			+ " = ?";

	private MediaPlanTable() {

	}

	/**
	 * Builds the CREATE TABLE text and runs it directly. Each column contributes "name type" from
	 * its descriptor, separated by ", ", so the type string, including any key or constraint words
	 * it carries, is copied verbatim into the schema. There is no IF NOT EXISTS, so running this
	 * when the table already exists makes execSQL throw.
	 */
	public static void createTable(SQLiteDatabase database) {
		StringBuilder builder = new StringBuilder();

		builder.append("CREATE TABLE ").append(TABLE_NAME).append(" (");
		// _ID appears here but not in the insert column list, so bulk inserts never supply a value
		// for it.
		builder.append(Columns._ID.getName()).append(' ')
				.append(Columns._ID.getType()).append(", ");
		builder.append(Columns.MEDIA_ID.getName()).append(' ')
				.append(Columns.MEDIA_ID.getType()).append(", ");
		builder.append(Columns.MEDIA_TITLE.getName()).append(' ')
				.append(Columns.MEDIA_TITLE.getType()).append(", ");
		builder.append(Columns.MEDIA_TYPE_ID.getName()).append(' ')
				.append(Columns.MEDIA_TYPE_ID.getType()).append(", ");
		builder.append(Columns.MEDIA_BLOCK_ID.getName()).append(' ')
				.append(Columns.MEDIA_BLOCK_ID.getType()).append(", ");
		builder.append(Columns.DURATION.getName()).append(' ')
				.append(Columns.DURATION.getType()).append(", ");
		builder.append(Columns.FILE_NAME.getName()).append(' ')
				.append(Columns.FILE_NAME.getType()).append(", ");
		builder.append(Columns.FILE_SIZE.getName()).append(' ')
				.append(Columns.FILE_SIZE.getType()).append(", ");
		builder.append(Columns.EXISTS_ON_SERVER.getName()).append(' ')
				.append(Columns.EXISTS_ON_SERVER.getType()).append(", ");
		builder.append(Columns.EXISTS_LOCAL.getName()).append(' ')
				.append(Columns.EXISTS_LOCAL.getType()).append(", ");
		builder.append(Columns.PLAY_BLOCK_ID.getName()).append(' ')
				.append(Columns.PLAY_BLOCK_ID.getType()).append(", ");
		builder.append(Columns.PLAY_BLOCK_SEQUENCE.getName()).append(' ')
				.append(Columns.PLAY_BLOCK_SEQUENCE.getType()).append(", ");
		builder.append(Columns.PLAY_BLOCK_TITLE.getName()).append(' ')
				.append(Columns.PLAY_BLOCK_TITLE.getType()).append(", ");
		builder.append(Columns.IS_ON_RAIN.getName()).append(' ')
				.append(Columns.IS_ON_RAIN.getType()).append(", ");
		builder.append(Columns.IS_RAIN_CONTROL.getName()).append(' ')
				.append(Columns.IS_RAIN_CONTROL.getType()).append(", ");
		builder.append(Columns.IS_TEMPERATURE_CONTROL.getName()).append(' ')
				.append(Columns.IS_TEMPERATURE_CONTROL.getType()).append(", ");
		builder.append(Columns.IS_TEMPERATURE_GT_EQUAL.getName()).append(' ')
				.append(Columns.IS_TEMPERATURE_GT_EQUAL.getType()).append(", ");
		builder.append(Columns.TEMPERATURE.getName()).append(' ')
				.append(Columns.TEMPERATURE.getType()).append(", ");
		builder.append(Columns.RELEASE_DATE.getName()).append(' ')
				.append(Columns.RELEASE_DATE.getType()).append(", ");
		builder.append(Columns.EXPIRATION_DATE.getName()).append(' ')
				.append(Columns.EXPIRATION_DATE.getType()).append(", ");
		builder.append(Columns.MONDAY.getName()).append(' ')
				.append(Columns.MONDAY.getType()).append(", ");
		builder.append(Columns.TUESDAY.getName()).append(' ')
				.append(Columns.TUESDAY.getType()).append(", ");
		builder.append(Columns.WEDNESDAY.getName()).append(' ')
				.append(Columns.WEDNESDAY.getType()).append(", ");
		builder.append(Columns.THURSDAY.getName()).append(' ')
				.append(Columns.THURSDAY.getType()).append(", ");
		builder.append(Columns.FRIDAY.getName()).append(' ')
				.append(Columns.FRIDAY.getType()).append(", ");
		builder.append(Columns.SATURDAY.getName()).append(' ')
				.append(Columns.SATURDAY.getType()).append(", ");
		builder.append(Columns.SUNDAY.getName()).append(' ')
				.append(Columns.SUNDAY.getType()).append(", ");
		builder.append(Columns.FROM_TIME.getName()).append(' ')
				.append(Columns.FROM_TIME.getType()).append(", ");
		builder.append(Columns.TO_TIME.getName()).append(' ')
				.append(Columns.TO_TIME.getType()).append(", ");
		builder.append(Columns.STRETCH_MODE.getName()).append(' ')
				.append(Columns.STRETCH_MODE.getType()).append(", ");
		builder.append(Columns.ALERT_MODE.getName()).append(' ')
				.append(Columns.ALERT_MODE.getType()).append(", ");
		builder.append(Columns.EXCLUSIVE.getName()).append(' ')
				.append(Columns.EXCLUSIVE.getType()).append(", ");
		builder.append(Columns.LOCAL_FILE_PATH.getName()).append(' ')
				.append(Columns.LOCAL_FILE_PATH.getType()).append(", ");
		builder.append(Columns.SHA1_HASH.getName()).append(' ')
				.append(Columns.SHA1_HASH.getType()).append(", ");
		builder.append(Columns.NO_MEDIA_FILES.getName()).append(' ')
				.append(Columns.NO_MEDIA_FILES.getType()).append(", ");
		builder.append(Columns.MEDIA_ALBUM.getName()).append(' ')
				.append(Columns.MEDIA_ALBUM.getType()).append(", ");
		builder.append(Columns.MEDIA_COVER.getName()).append(' ')
				.append(Columns.MEDIA_COVER.getType()).append(", ");
		builder.append(Columns.MEDIA_ARTISTS.getName()).append(' ')
				.append(Columns.MEDIA_ARTISTS.getType()).append(", ");
		builder.append(Columns.MEDIA_POPULARITY.getName()).append(' ')
				.append(Columns.MEDIA_POPULARITY.getType()).append(", ");
		builder.append(Columns.MEDIA_PLAY_ORDER_DES.getName()).append(' ')
				.append(Columns.MEDIA_PLAY_ORDER_DES.getType()).append(", ");
		builder.append(Columns.MEDIA_REPLAY_GAIN.getName()).append(' ')
				.append(Columns.MEDIA_REPLAY_GAIN.getType()).append(", ");
		builder.append(Columns.MEDIA_PEAK.getName()).append(' ')
				.append(Columns.MEDIA_PEAK.getType()).append(", ");
		builder.append(Columns.IS_EXPLICIT.getName()).append(' ')
				.append(Columns.IS_EXPLICIT.getType()).append(", ");
		builder.append(Columns.DESCRIPTION.getName()).append(' ')
				.append(Columns.DESCRIPTION.getType()).append(", ");
		builder.append(Columns.IS_USEAUDIO.getName()).append(' ')
				.append(Columns.IS_USEAUDIO.getType()).append(", ");
		builder.append(Columns.IS_LIVEOVERRIDE.getName()).append(' ')
				.append(Columns.IS_LIVEOVERRIDE.getType()).append(", ");
		builder.append(Columns.Url.getName()).append(' ')
				.append(Columns.Url.getType()).append(", ");
		builder.append(Columns.LAST_UPDATED_RATING_TIME.getName()).append(' ')
				.append(Columns.LAST_UPDATED_RATING_TIME.getType()).append(", ");
		builder.append(Columns.IS_FIRST_CALL.getName()).append(' ')
				.append(Columns.IS_FIRST_CALL.getType()).append(", ");
		builder.append(Columns.ISM_FILE_PATH.getName()).append(' ')
				.append(Columns.ISM_FILE_PATH.getType()).append(", ");
		builder.append(Columns.YEAR.getName()).append(' ')
				.append(Columns.YEAR.getType()).append(", ");
		// The last column has no trailing ", " so the closing parenthesis follows it directly;
		// adding a column after this one means moving the separator.
		builder.append(Columns.AVAILABILITY.getName()).append(' ')
				.append(Columns.AVAILABILITY.getType());
		builder.append(");");

		database.execSQL(builder.toString());
	}

	/**
	 * Migration is a full rebuild: on any version increase the table is dropped and recreated, so
	 * every stored row is lost and must be loaded again. For example old 3 and new 4 drops and
	 * recreates; old 4 and new 3, or equal versions, leave the table untouched.
	 */
	public static void upgradeTable(SQLiteDatabase database, int oldVersion,
			int newVersion) {
		if (newVersion > oldVersion) {
			L.v("newVersion is greater than the oldVersion:- going drop the table and create new one");
			// IF EXISTS keeps the drop from failing when the table was never created, so
			// createTable then runs against a missing table either way.
			database.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			createTable(database);
		}
	}

	/**
	 * Returns INSERT text naming 51 columns in a fixed order, every column of createTable except
	 * _ID, followed by the placeholder list. A column's position in this list is the bind index
	 * used by bindValuesInBulkInsert, so adding, removing or reordering a column here needs the
	 * same change to the placeholders and to the bind indexes.
	 */
	public static String getBulkInsertString() {
		StringBuilder builder = new StringBuilder();

		builder.append("INSERT INTO ").append(TABLE_NAME).append(" ( ");

		builder.append(Columns.MEDIA_ID.getName()).append(", ");
		builder.append(Columns.MEDIA_TITLE.getName()).append(", ");
		builder.append(Columns.MEDIA_TYPE_ID.getName()).append(", ");
		builder.append(Columns.MEDIA_BLOCK_ID.getName()).append(", ");
		builder.append(Columns.DURATION.getName()).append(", ");
		builder.append(Columns.FILE_NAME.getName()).append(", ");
		builder.append(Columns.FILE_SIZE.getName()).append(", ");
		builder.append(Columns.EXISTS_ON_SERVER.getName()).append(", ");
		builder.append(Columns.EXISTS_LOCAL.getName()).append(", ");
		builder.append(Columns.PLAY_BLOCK_ID.getName()).append(", ");
		builder.append(Columns.PLAY_BLOCK_SEQUENCE.getName()).append(", ");
		builder.append(Columns.PLAY_BLOCK_TITLE.getName()).append(", ");
		builder.append(Columns.IS_ON_RAIN.getName()).append(", ");
		builder.append(Columns.IS_RAIN_CONTROL.getName()).append(", ");
		builder.append(Columns.IS_TEMPERATURE_CONTROL.getName()).append(", ");
		builder.append(Columns.IS_TEMPERATURE_GT_EQUAL.getName()).append(", ");
		builder.append(Columns.TEMPERATURE.getName()).append(", ");
		builder.append(Columns.RELEASE_DATE.getName()).append(", ");
		builder.append(Columns.EXPIRATION_DATE.getName()).append(", ");
		builder.append(Columns.MONDAY.getName()).append(", ");
		builder.append(Columns.TUESDAY.getName()).append(", ");
		builder.append(Columns.WEDNESDAY.getName()).append(", ");
		builder.append(Columns.THURSDAY.getName()).append(", ");
		builder.append(Columns.FRIDAY.getName()).append(", ");
		builder.append(Columns.SATURDAY.getName()).append(", ");
		builder.append(Columns.SUNDAY.getName()).append(", ");
		builder.append(Columns.FROM_TIME.getName()).append(", ");
		builder.append(Columns.TO_TIME.getName()).append(", ");
		builder.append(Columns.STRETCH_MODE.getName()).append(", ");
		builder.append(Columns.ALERT_MODE.getName()).append(", ");
		builder.append(Columns.EXCLUSIVE.getName()).append(", ");
		builder.append(Columns.LOCAL_FILE_PATH.getName()).append(", ");
		builder.append(Columns.SHA1_HASH.getName()).append(", ");
		builder.append(Columns.NO_MEDIA_FILES.getName()).append(", ");
		builder.append(Columns.MEDIA_ALBUM.getName()).append(", ");
		builder.append(Columns.MEDIA_COVER.getName()).append(", ");
		builder.append(Columns.MEDIA_ARTISTS.getName()).append(", ");
		builder.append(Columns.MEDIA_POPULARITY.getName()).append(", ");
		builder.append(Columns.MEDIA_PLAY_ORDER_DES.getName()).append(", ");
		builder.append(Columns.MEDIA_REPLAY_GAIN.getName()).append(", ");
		builder.append(Columns.MEDIA_PEAK.getName()).append(", ");
		builder.append(Columns.IS_EXPLICIT.getName()).append(", ");
		builder.append(Columns.DESCRIPTION.getName()).append(", ");
		builder.append(Columns.IS_USEAUDIO.getName()).append(", ");
		builder.append(Columns.IS_LIVEOVERRIDE.getName()).append(", ");
		builder.append(Columns.Url.getName()).append(", ");
		builder.append(Columns.LAST_UPDATED_RATING_TIME.getName()).append(", ");
		builder.append(Columns.IS_FIRST_CALL.getName()).append(", ");
		builder.append(Columns.ISM_FILE_PATH.getName()).append(", ");
		builder.append(Columns.YEAR.getName()).append(", ");
		builder.append(Columns.AVAILABILITY.getName());

		// Placeholders are positional, not named; their count must equal the number of columns
		// listed above or SQLite rejects the statement when it is compiled.
		builder.append(" ) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");

		return builder.toString();
	}

	/**
	 * Copies one row of values into the statement's 51 parameters by position, matching the order
	 * of getBulkInsertString. String columns that are missing or null are bound as "" rather than
	 * NULL. Numeric columns are read with getAsLong or getAsDouble and unboxed for bindLong and
	 * bindDouble, so each of those keys must be present with a value convertible to a number;
	 * otherwise the getter yields null and unboxing throws NullPointerException.
	 */
	public static void bindValuesInBulkInsert(SQLiteStatement statement,
			ContentValues values) {
		// Reused for every string column; each value is read and bound before the next read
		// overwrites it.
		String tempString = null;
		// Index 1 is MEDIA_ID, the first column after the omitted _ID.
		statement
				.bindLong(1, values.getAsLong(Columns.MEDIA_ID.getName()));

		tempString = values.getAsString(Columns.MEDIA_TITLE.getName());
		// The null check is needed because bindString does not accept null; binding "" stores an
		// empty string in the column instead.
		statement.bindString(2, (tempString == null) ? "" : tempString);
		statement
				.bindLong(3, values.getAsLong(Columns.MEDIA_TYPE_ID.getName()));
		statement
				.bindLong(4, values.getAsLong(Columns.MEDIA_BLOCK_ID.getName()));
		statement.bindLong(5, values.getAsLong(Columns.DURATION.getName()));
		tempString = values.getAsString(Columns.FILE_NAME.getName());
		statement.bindString(6, (tempString == null) ? "" : tempString);
		statement.bindLong(7, values.getAsLong(Columns.FILE_SIZE.getName()));
		statement.bindLong(8,
				values.getAsLong(Columns.EXISTS_ON_SERVER.getName()));
		statement.bindLong(9, values.getAsLong(Columns.EXISTS_LOCAL.getName()));
		statement
				.bindLong(10, values.getAsLong(Columns.PLAY_BLOCK_ID.getName()));
		statement.bindLong(11,
				values.getAsLong(Columns.PLAY_BLOCK_SEQUENCE.getName()));
		tempString = values.getAsString(Columns.PLAY_BLOCK_TITLE.getName());
		statement.bindString(12, (tempString == null) ? "" : tempString);
		statement
				.bindLong(13, values.getAsLong(Columns.IS_ON_RAIN.getName()));
		statement.bindLong(14,
				values.getAsLong(Columns.IS_RAIN_CONTROL.getName()));
		statement.bindLong(15,
				values.getAsLong(Columns.IS_TEMPERATURE_CONTROL.getName()));
		statement.bindLong(16,
				values.getAsLong(Columns.IS_TEMPERATURE_GT_EQUAL.getName()));
		statement
				.bindLong(17, values.getAsLong(Columns.TEMPERATURE.getName()));
		// Release and expiration dates are stored as text exactly as ContentValues renders them; a
		// missing date becomes "".
		tempString = values.getAsString(Columns.RELEASE_DATE.getName());
		statement.bindString(18, (tempString == null) ? "" : tempString);
		tempString = values.getAsString(Columns.EXPIRATION_DATE.getName());
		statement.bindString(19, (tempString == null) ? "" : tempString);
		// Each weekday is bound as a long, one parameter per day from Monday at index 20 to Sunday
		// at index 26.
		statement.bindLong(20, values.getAsLong(Columns.MONDAY.getName()));
		statement.bindLong(21, values.getAsLong(Columns.TUESDAY.getName()));
		statement.bindLong(22, values.getAsLong(Columns.WEDNESDAY.getName()));
		statement.bindLong(23, values.getAsLong(Columns.THURSDAY.getName()));
		statement.bindLong(24, values.getAsLong(Columns.FRIDAY.getName()));
		statement.bindLong(25, values.getAsLong(Columns.SATURDAY.getName()));
		statement.bindLong(26, values.getAsLong(Columns.SUNDAY.getName()));
		// FROM_TIME and TO_TIME are numeric here, so a time given only as text that does not parse
		// as a number yields null and fails on unboxing.
		statement.bindLong(27, values.getAsLong(Columns.FROM_TIME.getName()));
		statement.bindLong(28, values.getAsLong(Columns.TO_TIME.getName()));
		statement
				.bindLong(29, values.getAsLong(Columns.STRETCH_MODE.getName()));
		statement.bindLong(30, values.getAsLong(Columns.ALERT_MODE.getName()));
		statement.bindLong(31, values.getAsLong(Columns.EXCLUSIVE.getName()));
		tempString = values.getAsString(Columns.LOCAL_FILE_PATH.getName());
		statement.bindString(32, (tempString == null) ? "" : tempString);
		tempString = values.getAsString(Columns.SHA1_HASH.getName());
		statement.bindString(33, (tempString == null) ? "" : tempString);
		statement.bindLong(34,
				values.getAsLong(Columns.NO_MEDIA_FILES.getName()));
		tempString = values.getAsString(Columns.MEDIA_ALBUM.getName());
		statement.bindString(35, (tempString == null) ? "" : tempString);
		tempString = values.getAsString(Columns.MEDIA_COVER.getName());
		statement.bindString(36, (tempString == null) ? "" : tempString);
		tempString = values.getAsString(Columns.MEDIA_ARTISTS.getName());
		statement.bindString(37, (tempString == null) ? "" : tempString);
		// Popularity and play-order columns are read as strings, so a number put in the
		// ContentValues is bound as its text form; a Long 7 becomes "7".
		tempString = values.getAsString(Columns.MEDIA_POPULARITY.getName());
		statement.bindString(38, (tempString == null) ? "" : tempString);
		tempString = values.getAsString(Columns.MEDIA_PLAY_ORDER_DES.getName());
		statement.bindString(39, (tempString == null) ? "" : tempString);
		// Replay gain and peak are the only floating-point bindings; getAsDouble also parses a
		// numeric string, so "-6.5" is bound as -6.5.
		statement.bindDouble(40,
				values.getAsDouble(Columns.MEDIA_REPLAY_GAIN.getName()));
		statement.bindDouble(41,
				values.getAsDouble(Columns.MEDIA_PEAK.getName()));
		statement
				.bindLong(42, values.getAsLong(Columns.IS_EXPLICIT.getName()));
		tempString = values.getAsString(Columns.DESCRIPTION.getName());
		statement.bindString(43, (tempString == null) ? "" : tempString);
		statement
				.bindLong(44, values.getAsLong(Columns.IS_USEAUDIO.getName()));
		statement.bindLong(45,
				values.getAsLong(Columns.IS_LIVEOVERRIDE.getName()));
		tempString = values.getAsString(Columns.Url.getName());
		statement.bindString(46, (tempString == null) ? "" : tempString);
		// Rating time is bound as text, unlike FROM_TIME and TO_TIME, which are bound as longs at
		// parameters 27 and 28.
		tempString = values.getAsString(Columns.LAST_UPDATED_RATING_TIME
				.getName());
		statement.bindString(47, (tempString == null) ? "" : tempString);
		statement.bindLong(48,
				values.getAsLong(Columns.IS_FIRST_CALL.getName()));
		tempString = values.getAsString(Columns.ISM_FILE_PATH.getName());
		statement.bindString(49, (tempString == null) ? "" : tempString);
		// YEAR is bound as text, so a Long value in the values is stored as its decimal digits.
		tempString = values.getAsString(Columns.YEAR.getName());
		statement.bindString(50, (tempString == null) ? "" : tempString);
		// Parameter 51 is the last placeholder; a new column appended to both lists would be bound
		// at index 52 after this line.
		statement.bindLong(51,
				values.getAsLong(Columns.AVAILABILITY.getName()));

	}
}
