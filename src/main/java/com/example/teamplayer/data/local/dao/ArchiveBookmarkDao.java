package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity;

import java.util.List;

@Dao
public interface ArchiveBookmarkDao {
    @Query("SELECT * FROM archive_bookmarks ORDER BY createdAt DESC LIMIT :limit")
    List<ArchiveBookmarkEntity> recent(int limit);
}
