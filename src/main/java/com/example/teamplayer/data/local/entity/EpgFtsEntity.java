package com.example.teamplayer.data.local.entity;

import androidx.room.Entity;
import androidx.room.Fts4;

/** Full-text index over the programmes' titles and descriptions, kept in step with epg by Room. */
@Fts4(contentEntity = EpgEntity.class)
@Entity(tableName = "epg_fts")
public class EpgFtsEntity {
    public String title;
    public String description;
}
