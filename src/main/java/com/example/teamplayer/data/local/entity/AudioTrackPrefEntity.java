package com.example.teamplayer.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** The audio language last chosen on a channel. */
@Entity(tableName = "audio_track_prefs")
public class AudioTrackPrefEntity {
    @PrimaryKey
    public long channelId;
    public String language;
}
