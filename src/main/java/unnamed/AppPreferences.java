package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;

import kotlinx.coroutines.flow.Flow;

public final class AppPreferences {
   public static final PreferenceKey KEY_ACTIVE_PLAYLIST_ID;
   public static final PreferenceKey KEY_LAST_CHANNEL_ID;
   public static final PreferenceKey KEY_LAST_PLAYLIST_UPDATE_TIME;
   public static final PreferenceKey KEY_LAST_CATEGORY_ID;
   public static final PreferenceKey KEY_LAST_CHANNEL_NUMBER;
   public static final PreferenceKey KEY_LAST_BACKEND_PLAYLIST_ID;
   public static final PreferenceKey KEY_FAVORITES_GROUP_ID;
   public static final PreferenceKey KEY_RECENT_CHANNEL_COUNT;
   public static final PreferenceKey KEY_ACTIVE_SORT_SLOT;
   public static final PreferenceKey KEY_DISMISSED_UPDATE_VERSION;
   public static final PreferenceKey KEY_ONBOARDING_COMPLETE;
   public static final PreferenceKey KEY_RECORDING_STORAGE_VOLUME_ID;
   public static final PreferenceKey KEY_RECORDING_STORAGE_DISPLAY_NAME;
   public static final PreferenceKey KEY_RECORDING_CHANNEL_ORDERS;
   public static final PreferenceKey KEY_LAST_PLAYBACK_MODE;
   public static final PreferenceKey KEY_LAST_PROGRAM_START_TIME;
   public static final PreferenceKey KEY_LAST_PLAYBACK_UTC_MS;
   public static final PreferenceKey KEY_LAST_RECORDING_ID;
   public final AppStore database;
   public final SharedPreferences preferences;
   public final SuspendSource playlistFlow;
   public final SuspendSource channelFlow;
   public final SuspendSource categoryFlow;
   public final SuspendSource sortFlow;
   public final SuspendSource volumeFlow;
   public final SuspendSource recordingFlow;
   public final SuspendSource favoritesFlow;
   public final SuspendSource onboardingFlow;
   public final SuspendSource updateFlow;
   public final SuspendSource playbackFlow;
   public final SuspendSource programFlow;
   public final SuspendSource recordingIdFlow;

   public AppPreferences(Context context, AppStore appDatabase, SharedPreferences sharedPreferences) {
      super();
      this.database = appDatabase;
      this.preferences = sharedPreferences;
      this.playlistFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 17));
      this.database.sourceFlow();
      this.channelFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 18));
      this.categoryFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 19));
      this.database.sourceFlow();
      this.sortFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 20));
      this.database.sourceFlow();
      this.volumeFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 21));
      this.recordingFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 22));
      this.favoritesFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 11));
      this.onboardingFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 12));
      this.updateFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 13));
      this.playbackFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 14));
      this.programFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 15));
      this.recordingIdFlow = SuspendSource.distinct(new FlowMapper(this.database.sourceFlow(), 16));
   }

   public final List getSearchHistory() {
      String stringValue = this.preferences.getString("search_history", null);
      if (stringValue != null && !StringUtils.isBlank(stringValue)) {
         Iterable iterable = StringUtils.split(stringValue, new String[]{"\u0000" });
         ArrayList destination = new ArrayList();
         for (Object element : iterable) {
            if (!StringUtils.isBlank((String) element)) { destination.add(element); }
         }

         return (List) destination;
      } else {
         return CollectionsKt.emptyList();
      }
   }

   static {
      KEY_ACTIVE_PLAYLIST_ID = new PreferenceKey("active_playlist_id");
      KEY_LAST_CHANNEL_ID = new PreferenceKey("last_channel_id");
      KEY_LAST_PLAYLIST_UPDATE_TIME = new PreferenceKey("last_playlist_update_time");
      KEY_LAST_CATEGORY_ID = new PreferenceKey("last_category_id");
      KEY_LAST_CHANNEL_NUMBER = new PreferenceKey("last_channel_number");
      KEY_LAST_BACKEND_PLAYLIST_ID = new PreferenceKey("last_backend_playlist_id");
      KEY_FAVORITES_GROUP_ID = new PreferenceKey("favorites_group_id");
      KEY_RECENT_CHANNEL_COUNT = new PreferenceKey("recent_channel_count");
      KEY_ACTIVE_SORT_SLOT = new PreferenceKey("active_sort_slot");
      KEY_DISMISSED_UPDATE_VERSION = new PreferenceKey("dismissed_update_version");
      KEY_ONBOARDING_COMPLETE = new PreferenceKey("onboarding_complete");
      KEY_RECORDING_STORAGE_VOLUME_ID = new PreferenceKey("recording_storage_volume_id");
      KEY_RECORDING_STORAGE_DISPLAY_NAME = new PreferenceKey("recording_storage_display_name");
      KEY_RECORDING_CHANNEL_ORDERS = new PreferenceKey("recording_channel_orders");
      KEY_LAST_PLAYBACK_MODE = new PreferenceKey("last_playback_mode");
      KEY_LAST_PROGRAM_START_TIME = new PreferenceKey("last_program_start_time");
      KEY_LAST_PLAYBACK_UTC_MS = new PreferenceKey("last_playback_utc_ms");
      KEY_LAST_RECORDING_ID = new PreferenceKey("last_recording_id");
   }

   /** The settings store's contents, each time they change. */
   public Flow<?> getChanges() {
      return this.database.sourceFlow();
   }

   /** The settings DataStore, which edits are run on. */
   public androidx.datastore.core.DataStore<androidx.datastore.preferences.core.Preferences> getDispatcher() {
      return this.database.store();
   }
}
