package com.example.teamplayer.data.local.entity;

import androidx.room.Entity;
import androidx.room.PrimaryKey;

/** A reminder or timer set on a programme. */
@Entity(tableName = "timers")
public class TimerEntity {
    @PrimaryKey(autoGenerate = true)
    public long id;
    public long channelId;
    public String epgId;
    public String title;
    public long startTime;
    public long endTime;
    /** When the reminder shows: the reminder lead before startTime. */
    public long triggerAt;
}
