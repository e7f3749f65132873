/*
 * Lists, adds and removes the stored timers.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.TimerEntity;

import java.util.List;

/** The timers set on programmes. */
@Dao
public interface TimerDao {
    @Query("SELECT * FROM timers ORDER BY startTime")
    List<TimerEntity> all();

    @Insert
    long insert(TimerEntity timer);

    /**
     * Returns the count of rows removed: 1, or 0 when no timer has that id.
     */
    @Query("DELETE FROM timers WHERE id = :id")
    int delete(long id);
}
