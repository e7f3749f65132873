/*
 * Opens the Room database that holds playlists, channels, groups, programmes with their full-text
 * index, archive bookmarks, timers and per-channel audio and decoder preferences, and hands out
 * the DAOs over them. getInstance builds it lazily, keeps it in static fields and builds a new one
 * when it is asked with a different application context.
 */
package com.example.teamplayer.data.local;

import android.content.Context;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.example.teamplayer.data.local.dao.ArchiveBookmarkDao;
import com.example.teamplayer.data.local.dao.AudioTrackPrefDao;
import com.example.teamplayer.data.local.dao.ChannelDao;
import com.example.teamplayer.data.local.dao.ChannelPlaybackPrefsDao;
import com.example.teamplayer.data.local.dao.EpgDao;
import com.example.teamplayer.data.local.dao.GroupDao;
import com.example.teamplayer.data.local.dao.PlaylistDao;
import com.example.teamplayer.data.local.dao.TimerDao;
import com.example.teamplayer.data.local.entity.ArchiveBookmarkEntity;
import com.example.teamplayer.data.local.entity.AudioTrackPrefEntity;
import com.example.teamplayer.data.local.entity.ChannelEntity;
import com.example.teamplayer.data.local.entity.ChannelPlaybackPrefsEntity;
import com.example.teamplayer.data.local.entity.EpgEntity;
import com.example.teamplayer.data.local.entity.EpgFtsEntity;
import com.example.teamplayer.data.local.entity.GroupEntity;
import com.example.teamplayer.data.local.entity.PlaylistEntity;
import com.example.teamplayer.data.local.entity.TimerEntity;

/**
 * The app's database. The DAOs are blocking; the app's code calls some of them from suspend
 * functions on the main thread (ChannelListManager's favourite, hide and move calls), so main-thread
 * queries are allowed.
 */
@Database(entities = {PlaylistEntity.class, ChannelEntity.class, GroupEntity.class, EpgEntity.class, EpgFtsEntity.class,
    ArchiveBookmarkEntity.class, TimerEntity.class, AudioTrackPrefEntity.class, ChannelPlaybackPrefsEntity.class},
    version = 1, exportSchema = false)
public abstract class AppDatabase extends RoomDatabase {
    // Read once into a local before the checks, so each call works with one value; volatile makes
    // a database built under the lock visible to threads that skip the lock.
    private static volatile AppDatabase instance;
    // The application context the current instance was built for; asking with a different one
    // leads to a new build.
    private static Context owner;

    public abstract ChannelDao channelDao();

    public abstract GroupDao groupDao();

    public abstract PlaylistDao playlistDao();

    public abstract EpgDao epgDao();

    public abstract TimerDao timerDao();

    public abstract ArchiveBookmarkDao archiveBookmarkDao();

    public abstract AudioTrackPrefDao audioTrackPrefDao();

    public abstract ChannelPlaybackPrefsDao channelPlaybackPrefsDao();

    /** One database per application (a new application, as in each test, gets its own). */
    public static AppDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        AppDatabase db = instance;
        if (db == null || owner != app) {
            // The second check under the lock keeps two threads that both found no instance from
            // building two.
            synchronized (AppDatabase.class) {
                db = instance;
                if (db == null || owner != app) {
                    // Main-thread queries are allowed for the reason the class comment gives; with
                    // fallbackToDestructiveMigration, a schema version with no migration drops and
                    // recreates every table, so favourites, hidden flags, bookmarks and timers are
                    // lost.
                    db = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, "teamplayer.db")
                        .allowMainThreadQueries()
                        .fallbackToDestructiveMigration()
                        .build();
                    instance = db;
                    owner = app;
                }
            }
        }
        return db;
    }
}
