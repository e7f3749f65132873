package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.AudioTrackPrefEntity;

/** Its queries come with the code that uses them. */
@Dao
public interface AudioTrackPrefDao {
    /** The audio language last chosen on a channel; null when none was. */
    @Query("SELECT language FROM audio_track_prefs WHERE channelId = :channelId")
    String language(long channelId);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void put(AudioTrackPrefEntity pref);
}
