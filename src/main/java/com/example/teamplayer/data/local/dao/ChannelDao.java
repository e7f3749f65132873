/*
 * Queries and edits the channels table, and the hidden flag of groups, one playlist at a time. The
 * observe methods return Flows that Room emits again when the tables change; the other methods are
 * blocking calls. Visibility is worked out in SQL: most reads leave out hidden channels, and
 * observeAll and visibleCount also drop channels whose category names a hidden group of the same
 * playlist.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RoomDatabase;
import androidx.room.Update;

import com.example.teamplayer.data.local.entity.ChannelEntity;

import java.util.List;

import kotlinx.coroutines.flow.Flow;
import unnamed.SqlConnection;
import unnamed.SetChannelAdultTransaction;

/** Channels of a playlist; the lists leave out hidden channels and channels of hidden groups. */
@Dao
public abstract class ChannelDao {
    private final RoomDatabase db;

    /**
     * Room passes its database to the constructor of an abstract DAO; setAdult uses it to run its
     * work inside a transaction.
     */
    public ChannelDao(RoomDatabase db) {
        this.db = db;
    }

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND hidden = 0 AND category NOT IN "
        + "(SELECT name FROM groups WHERE playlistId = :playlistId AND hidden = 1) ORDER BY position")
    public abstract Flow<List<ChannelEntity>> observeAll(long playlistId);

    /**
     * Favourites are ordered by their favourite slot, ties by list position; a hidden group does
     * not remove them from this list.
     */
    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND favorite = 1 AND hidden = 0 "
        + "ORDER BY favoritePosition, position")
    public abstract Flow<List<ChannelEntity>> observeFavorites(long playlistId);

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND category = :category AND hidden = 0 ORDER BY position")
    public abstract Flow<List<ChannelEntity>> observeCategory(long playlistId, String category);

    /**
     * Maps provider ids to local rows; hidden channels are dropped, so fewer rows than ids can
     * come back.
     */
    @Query("SELECT * FROM channels WHERE playlistId = :playlistId AND backendChannelId IN (:backendIds) AND hidden = 0")
    public abstract List<ChannelEntity> byBackendIds(long playlistId, List<Long> backendIds);

    @Query("SELECT * FROM channels WHERE playlistId = :playlistId")
    public abstract List<ChannelEntity> allOf(long playlistId);

    @Query("SELECT * FROM channels WHERE id IN (:ids)")
    public abstract List<ChannelEntity> byIds(List<Long> ids);

    @Query("SELECT COUNT(*) FROM channels WHERE playlistId = :playlistId")
    public abstract int count(long playlistId);

    /**
     * Counts non-hidden channels per category; the aliases name and count fill GroupCount's fields
     * by name.
     */
    @Query("SELECT category AS name, COUNT(*) AS count FROM channels WHERE playlistId = :playlistId AND hidden = 0 "
        + "GROUP BY category")
    public abstract List<GroupCount> groupCounts(long playlistId);

    @Query("SELECT COUNT(*) FROM channels WHERE playlistId = :playlistId AND hidden = 0 AND category NOT IN "
        + "(SELECT name FROM groups WHERE playlistId = :playlistId AND hidden = 1)")
    public abstract int visibleCount(long playlistId);

    @Query("SELECT COUNT(*) FROM channels WHERE playlistId = :playlistId AND favorite = 1 AND hidden = 0")
    public abstract int favoriteCount(long playlistId);

    @Insert
    public abstract void insertAll(List<ChannelEntity> channels);

    @Update
    public abstract void updateAll(List<ChannelEntity> channels);

    @Query("DELETE FROM channels WHERE id IN (:ids)")
    public abstract void deleteByIds(List<Long> ids);

    @Query("UPDATE channels SET hidden = 1 WHERE playlistId = :playlistId AND id = :channelId")
    public abstract void hideChannel(long playlistId, long channelId);

    /**
     * Hides the group row rather than its channels, which drops them from observeAll and
     * visibleCount while their own hidden flag stays 0.
     */
    @Query("UPDATE groups SET hidden = 1 WHERE playlistId = :playlistId AND name = :category")
    public abstract void hideCategory(long playlistId, String category);

    @Query("UPDATE channels SET category = :category WHERE playlistId = :playlistId AND id = :channelId")
    public abstract void moveChannel(long playlistId, long channelId, String category);

    /** A new favourite goes to the end of the favourites. */
    @Query("UPDATE channels SET favorite = :favorite, favoritePosition = CASE WHEN :favorite THEN "
        + "(SELECT COALESCE(MAX(favoritePosition), 0) + 1 FROM channels WHERE playlistId = :playlistId) ELSE 0 END "
        + "WHERE playlistId = :playlistId AND id = :channelId")
    public abstract void setFavorite(long playlistId, long channelId, boolean favorite);

    /**
     * Sets a favourite slot by row id alone; setFavorite puts a new favourite one past the
     * playlist's highest slot, so slots 1, 2 and 5 give the new one 6.
     */
    @Query("UPDATE channels SET favoritePosition = :position WHERE id = :channelId")
    public abstract void setFavoritePosition(long channelId, int position);

    /**
     * Keyed by streamId, which the unique (playlistId, streamId) index makes one row per playlist.
     */
    @Query("UPDATE channels SET position = :position WHERE playlistId = :playlistId AND streamId = :streamId")
    public abstract void updatePosition(long playlistId, String streamId, int position);

    @Query("UPDATE channels SET position = :position WHERE id = :channelId")
    public abstract void setPosition(long channelId, int position);

    /** Marks the provider's channel adult (or not) in one playlist. */
    public void setAdult(boolean enabled, long backendChannelId, long playlistId) {
        // The transaction makes the adult change commit or roll back as a whole; the transaction
        // class runs on the writable SQLite database beneath Room.
        db.runInTransaction(() -> {
            new SetChannelAdultTransaction(enabled, backendChannelId, playlistId)
                .execute(new SqlConnection(db.getOpenHelper().getWritableDatabase()));
        });
    }

    /** Channel count of one group. */
    public static class GroupCount {
        public String name;
        public int count;
    }
}
