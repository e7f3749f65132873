/*
 * One stored programme with its title, details, and start and end times in milliseconds.
 */
package com.example.teamplayer.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A programme of the EPG; epgId is the channel's tvg-id. */
@Entity(tableName = "epg", indices = {@Index(value = {"epgId", "startMs"})})
public class EpgEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    @NonNull
    public String epgId = "";
    @NonNull
    public String title = "";
    public String description;
    public String category;
    // The (epgId, startMs) index serves EpgDao's lookups by epgId ordered by startMs.
    public long startMs;
    public long endMs;
}
