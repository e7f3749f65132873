package com.example.teamplayer.data.local.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/** A channel of a playlist. favorite, favoritePosition, position, hidden and isAdult are the user's and survive a re-sync. */
@Entity(tableName = "channels", indices = {@Index(value = {"playlistId", "streamId"}, unique = true), @Index("backendChannelId")})
public class ChannelEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long playlistId;
    /** The provider's id of the channel; 0 when the playlist gives none. */
    public long backendChannelId;
    /** The channel's key inside its playlist: the provider's id, else the stream URL. */
    @NonNull
    public String streamId = "";
    public int number;
    @NonNull
    public String name = "";
    public String logo;
    @NonNull
    public String streamUrl = "";
    public String epgId;
    @NonNull
    public String category = "";
    public String catchupType;
    public String catchupSource;
    public int catchupDays;
    public long durationLimit;
    public boolean isAdult;
    public boolean favorite;
    public int favoritePosition;
    public boolean hidden;
    public int position;
}
