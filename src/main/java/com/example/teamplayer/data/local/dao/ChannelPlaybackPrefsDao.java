package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import com.example.teamplayer.data.local.entity.ChannelPlaybackPrefsEntity;

/** Its queries come with the code that uses them. */
@Dao
public interface ChannelPlaybackPrefsDao {
    /** The options kept for a channel; null when none were kept. */
    @Query("SELECT * FROM channel_playback_prefs WHERE channelId = :channelId")
    ChannelPlaybackPrefsEntity get(long channelId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void put(ChannelPlaybackPrefsEntity prefs);
}
