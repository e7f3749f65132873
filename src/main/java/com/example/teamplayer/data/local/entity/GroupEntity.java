package com.example.teamplayer.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A channel group (the playlist's group-title); position and hidden survive a re-sync. */
@Entity(tableName = "groups", indices = {@Index(value = {"playlistId", "name"}, unique = true)})
public class GroupEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long playlistId;
    @NonNull
    public String name = "";
    public int position;
    public boolean hidden;
}
