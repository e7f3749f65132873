/*
 * Reads and edits the channel groups of a playlist.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.GroupEntity;

import java.util.List;

@Dao
public interface GroupDao {
    /**
     * Visible groups in the user's order; hidden ones still come back from allOf.
     */
    @Query("SELECT * FROM groups WHERE playlistId = :playlistId AND hidden = 0 ORDER BY position")
    List<GroupEntity> visible(long playlistId);

    @Query("SELECT * FROM groups WHERE playlistId = :playlistId")
    List<GroupEntity> allOf(long playlistId);

    @Insert
    void insertAll(List<GroupEntity> groups);

    @Query("DELETE FROM groups WHERE id IN (:ids)")
    void deleteByIds(List<Long> ids);

    /**
     * Names are unique per playlist by the table's index, so this moves at most one group.
     */
    @Query("UPDATE groups SET position = :position WHERE playlistId = :playlistId AND name = :name")
    void setPosition(long playlistId, String name, int position);
}
