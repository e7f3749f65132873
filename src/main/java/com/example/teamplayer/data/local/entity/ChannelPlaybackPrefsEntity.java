/*
 * One row per channel id, holding the decoder name chosen for playing that channel.
 */
package com.example.teamplayer.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** Playback options kept per channel. */
@Entity(tableName = "channel_playback_prefs")
public class ChannelPlaybackPrefsEntity {
    @PrimaryKey
    public long channelId;
    public String decoderName;
}
