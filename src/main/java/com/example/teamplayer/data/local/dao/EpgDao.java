/*
 * Reads the stored programme guide by channel and time window, and replaces it as a whole.
 */
package com.example.teamplayer.data.local.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.teamplayer.data.local.entity.EpgEntity;

import java.util.List;

@Dao
public interface EpgDao {
    /**
     * Returns the programmes overlapping the window: one from 10:00 to 11:00 is left out of a
     * window starting at 11:00, since endMs must exceed fromMs.
     */
    @Query("SELECT * FROM epg WHERE epgId = :epgId AND endMs > :fromMs AND startMs < :toMs ORDER BY startMs")
    List<EpgEntity> programs(String epgId, long fromMs, long toMs);

    @Query("SELECT * FROM epg WHERE epgId IN (:epgIds) AND endMs > :fromMs AND startMs < :toMs ORDER BY startMs")
    List<EpgEntity> programsOf(List<String> epgIds, long fromMs, long toMs);

    @Query("SELECT COUNT(*) FROM epg")
    int count();

    @Insert
    void insertAll(List<EpgEntity> programs);

    @Query("DELETE FROM epg")
    void deleteAll();
}
