package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;

/** Its queries come with the code that uses them. */
@Dao
public interface AudioTrackPrefDao {
}
