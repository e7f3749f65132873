/*
 * Maps a playlist URL to its id, and adds a new URL.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.PlaylistEntity;

@Dao
public interface PlaylistDao {
    /**
     * Null when the URL is not stored yet.
     */
    @Query("SELECT id FROM playlists WHERE url = :url")
    Long idOf(String url);

    @Insert
    long insert(PlaylistEntity playlist);
}
