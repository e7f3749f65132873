package com.example.teamplayer.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A playlist address; its id is the playlistId of its channels and groups. */
@Entity(tableName = "playlists", indices = {@Index(value = {"url"}, unique = true)})
public class PlaylistEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String url = "";
}
