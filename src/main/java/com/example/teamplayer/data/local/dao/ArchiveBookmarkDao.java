/*
 * Reads and writes the positions kept in archive programmes; a programme is named by its channel
 * id and its start time.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity;

import java.util.List;

@Dao
public interface ArchiveBookmarkDao {
    @Query("SELECT * FROM archive_bookmarks ORDER BY createdAt DESC LIMIT :limit")
    List<ArchiveBookmarkEntity> recent(int limit);

    @Query("SELECT * FROM archive_bookmarks WHERE channelId = :channelId ORDER BY createdAt DESC")
    List<ArchiveBookmarkEntity> forChannel(long channelId);

    /**
     * The newest bookmark of that programme, or null when it has none; insert never replaces, so
     * one programme can have several rows.
     */
    @Query("SELECT * FROM archive_bookmarks WHERE channelId = :channelId AND programStart = :programStart ORDER BY createdAt DESC LIMIT 1")
    ArchiveBookmarkEntity find(long channelId, long programStart);

    /**
     * Removes every bookmark of the programme, not just the newest.
     */
    @Query("DELETE FROM archive_bookmarks WHERE channelId = :channelId AND programStart = :programStart")
    void delete(long channelId, long programStart);

    @Insert
    long insert(ArchiveBookmarkEntity bookmark);
}
