package com.example.teamplayer.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A position kept in an archive (catch-up) programme of a channel. */
@Entity(tableName = "archive_bookmarks")
public class ArchiveBookmarkEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long channelId;
    public String programTitle;
    public long programStart;
    public long programEnd;
    public long positionMs;
    public long createdAt;
}
