package unnamed;

import android.content.Context;
import android.os.SystemClock;

import com.example.teamplayer.R;

import java.util.ListIterator;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Player listener driving stall watchdogs and error recovery. The buffering, watchdog and recovery
 * slots each hold one job; a new one replaces or skips the old.
 */
public final class PlaybackRecoveryHandler implements PlayerHost {
   public final Context context;
   public final WorkScope scope;
   public final PlaybackController playerState;
   public final AtomicReference startJob;
   public final AtomicReference bufferingJob;
   public final AtomicReference watchdogJob;
   public final AtomicReference recoveryJob;
   /**
    * Guards lastChannelKey and retryCount.
    */
   public final Object lock;
   public String lastChannelKey;
   public int retryCount;

   public PlaybackRecoveryHandler(Context context, WorkScope scope, PlaybackController playerState) {
      this.context = context;
      this.scope = scope;
      this.playerState = playerState;
      this.startJob = new AtomicReference<>(null);
      this.bufferingJob = new AtomicReference<>(null);
      this.watchdogJob = new AtomicReference<>(null);
      this.recoveryJob = new AtomicReference<>(null);
      this.lock = new Object();
   }

   @Override
   public final void onPlayWhenReadyChanged(int reason, boolean playWhenReady) {
      this.reportPlaybackPosition((Integer)null);
   }

   @Override
   public final void onPlayStateChanged(boolean playing) {
      this.reportPlaybackPosition((Integer)null);
   }

   @Override
   public final void onPlaybackStateChanged(int state) {
      this.reportPlaybackPosition(state);
      // Any state other than 2, 3 or 4 only stops the buffering and stall jobs.
      if (state != 2) {
         if (state == 3) {
            // State 3 clears the attempt counters here and in the controller, so the next error
            // starts back-off again at 10 s.
            synchronized(this.lock) {
               this.retryCount = 0;
            }

            this.playerState.cancelJobs();
            PlaybackController controller = this.playerState;
            controller.retryCount = 0;
            controller.recoveryWindowStart = 0L;
            CallbackAdapter errorListener = controller.errorListener;
            if (errorListener != null) {
               errorListener.accept("");
            }

            this.startStallMonitor();
            return;
         }

         AtomicReference bufferingJob = this.bufferingJob;
         if (state == 4) {
            WorkJob bufferJob = (WorkJob)bufferingJob.get();
            if (bufferJob != null) {
               bufferJob.cancel(null);
            }

            WorkJob watchdogJob = (WorkJob)this.watchdogJob.get();
            if (watchdogJob != null) {
               watchdogJob.cancel(null);
            }

            WorkJob recoveryJob = (WorkJob)this.recoveryJob.get();
            if (recoveryJob != null) {
               recoveryJob.cancel(null);
            }

            // A set token provider is only cancelled; endedOnLive recovery runs only when none is
            // set.
            Cancellable tokenProvider = this.playerState.tokenProvider;
            if (tokenProvider != null) {
               tokenProvider.cancel();
               return;
            }

            this.playerState.runRecoveryStrategy(WatchdogReasons.endedOnLive);
            return;
         }

         WorkJob bufferJob = (WorkJob)bufferingJob.get();
         if (bufferJob != null) {
            bufferJob.cancel(null);
         }

         WorkJob watchdogJob = (WorkJob)this.watchdogJob.get();
         if (watchdogJob != null) {
            watchdogJob.cancel(null);
         }
      } else {
         // Only one buffering job at a time; a finished or cancelled one is replaced.
         WorkJob job = (WorkJob)this.bufferingJob.get();
         if (job == null || !job.isActive()) {
            this.bufferingJob.set(CoroutineLauncher.launch(this.scope, null, new BufferingCoroutine(this, null), 3));
         }
      }
   }

   /**
    * Sends playWhenReady and a state to the fallback handler; null means read the state from the
    * player. Does nothing without a player or handler.
    */
   public final void reportPlaybackPosition(Integer state) {
      PlaybackController controller = this.playerState;
      PlayerController player = controller.player;
      if (player != null) {
         PlayerEventHandler stateHandler = controller.fallbackSupplier;
         if (stateHandler != null) {
            stateHandler.invoke(player.getPlayWhenReady(), state != null ? state.intValue() : player.getPlaybackState());
         }
      }
   }

   @Override
   public final void onPlayerErrorChanged(PlaybackError error) {
   }

   @Override
   public final void onIsPlayingChanged(boolean isPlaying) {
   }

   @Override
   public final void onPlayerError(PlaybackError error) {
      RecoveryAction decision = RecoveryAction.ScheduleRetry;
      // Every watchdog stops first, so none fires while the error decides recovery.
      WorkJob bufferJob = (WorkJob)this.bufferingJob.get();
      if (bufferJob != null) {
         bufferJob.cancel(null);
      }

      WorkJob watchdogJob = (WorkJob)this.watchdogJob.get();
      if (watchdogJob != null) {
         watchdogJob.cancel(null);
      }

      WorkJob recoveryJob = (WorkJob)this.recoveryJob.get();
      if (recoveryJob != null) {
         recoveryJob.cancel(null);
      }

      int errorCode = error.errorCode;
      boolean behindLiveWindow = false;
      // For 1002, a filter hit on behind_live_window gives Abort; otherwise archive recovery when
      // requested, else seek to the live default.
      if (errorCode == 1002) {
         Callback blockedUrlFilter = this.playerState.blockedUrlFilter;
         if (blockedUrlFilter != null && (Boolean)blockedUrlFilter.invoke("behind_live_window")) {
            behindLiveWindow = true;
         }

         boolean archiveRecoverRequested = this.playerState.archiveRecoverRequested;
         if (errorCode == 1002) {
            if (!behindLiveWindow) {
               if (archiveRecoverRequested) {
                  decision = RecoveryAction.ArchiveRecover;
               } else {
                  decision = RecoveryAction.SeekToLiveDefault;
               }
            } else {
               decision = RecoveryAction.Abort;
            }
         } else if (4001 <= errorCode && errorCode < 4003 || 3001 <= errorCode && errorCode < 3005) {
            decision = RecoveryAction.FatalStreamUnavailable;
         } else if (!behindLiveWindow) {
            if (archiveRecoverRequested) {
               decision = RecoveryAction.ArchiveRecover;
            }
         } else {
            decision = RecoveryAction.Abort;
         }

         // Only SeekToLiveDefault acts here, and only with a player; Abort and ArchiveRecover end
         // the method. The position passed is Long.MIN_VALUE + 1.
         if (decision == RecoveryAction.SeekToLiveDefault) {
            PlayerController player = this.playerState.player;
            if (player != null) {
               player.seekTo(player.getCurrentWindowIndex(), -9223372036854775807L);
               player.prepare();
               return;
            }
         }
      } else if (errorCode == 4001 && this.playerState.firstFrameRendered && !this.playerState.archiveRecoverRequested) {
         Callback blockedUrlFilter = this.playerState.blockedUrlFilter;
         if (blockedUrlFilter == null || !(Boolean)blockedUrlFilter.invoke("recoverable_decoder_error_" + error.errorCode)) {
            this.scheduleRecovery(new CallbackAdapter(1, WatchdogReasons.INSTANCE, WatchdogReasons.class, "decoderRetry", "decoderRetry(I)Lcom/example/teamplayer/player/PlaybackRecoveryReason;", 0, 0, 1));
            return;
         }
      } else if (MathUtils.classify(error.errorCode, false, this.playerState.archiveRecoverRequested) == RecoveryAction.FatalStreamUnavailable) {
         // Fatal codes send the player_error text to both listeners and schedule no retry.
         String message = this.context.getString(R.string.player_error);
         CallbackAdapter exceptionListener = this.playerState.exceptionListener;
         if (exceptionListener != null) {
            exceptionListener.accept(message);
         }

         CallbackAdapter errorListener = this.playerState.errorListener;
         if (errorListener != null) {
            errorListener.accept(message);
            return;
         }
      } else {
         int code = error.errorCode;
         Callback blockedUrlFilter = this.playerState.blockedUrlFilter;
         // A filter hit on player_error_<code> counts as blocked; a retry is scheduled only if
         // classification still yields ScheduleRetry.
         boolean blocked = blockedUrlFilter != null && (Boolean)blockedUrlFilter.invoke("player_error_" + error.errorCode) ? true : behindLiveWindow;
         if (MathUtils.classify(code, blocked, this.playerState.archiveRecoverRequested) == decision) {
            this.scheduleRecovery(new CallbackAdapter(1, RetryReasons.INSTANCE, RetryReasons.class, "retryReason", "retryReason(I)Lcom/example/teamplayer/player/PlaybackRecoveryReason;", 0, 0, 2));
            return;
         }
      }
   }

   /**
    * Counts the attempt under the lock, then runs the recovery task, the retry task and the
    * delayed retry, in that order.
    */
   public final void scheduleRecovery(Observer retryFactory) {
      String mediaUrl = this.playerState.currentUrl;
      ScheduleTask recoveryTask = new ScheduleTask(this, 0);
      ScheduleTask retryTask = new ScheduleTask(this, 1);
      ScheduleObserverTask retryObserverTask = new ScheduleObserverTask(this, retryFactory);
      int attempt;
      synchronized(this.lock) {
         // The attempt counter restarts whenever the media URL changes
         if (!BundleUtils.areEqual(mediaUrl, this.lastChannelKey)) {
            this.retryCount = 0;
            this.lastChannelKey = mediaUrl;
         }

         attempt = this.retryCount + 1;
         this.retryCount = attempt;
      }

      int step;
      // Clamps a counter that wrapped to zero or below onto the 10 s step.
      if (attempt < 1) {
         step = 1;
      } else {
         step = attempt;
      }

      // Back-off grows with the attempt number and stays at five minutes from the fifth on
      long delayMillis = step != 1 ? step != 2 ? step != 3 ? step != 4 ? 300000L : 60000L : 30000L : 20000L : 10000L;
      // Example: the third error on one URL gives attempt 3 and a 30000 ms delay.
      TaskListAccumulator tasks = ListBuilders.newBuilder();
      if (attempt >= 1) {
         tasks.add(recoveryTask);
      }

      tasks.add(retryTask);
      tasks.add(new DelayedRecoveryTask(retryObserverTask, delayMillis, mediaUrl, attempt));
      ListIterator iterator = ListBuilders.build(tasks).listIterator(0);
      while (iterator.hasNext()) {
         ((Task)iterator.next()).get();
      }
   }

   /**
    * Unlike startStallMonitor, this always cancels and restarts the recovery job.
    */
   public final void startPlayingWatchdog() {
      AtomicReference recoveryJob = this.recoveryJob;
      WorkJob it = (WorkJob)recoveryJob.get();
      if (it != null) {
         it.cancel(null);
      }

      WatchdogCoroutine watchdog = new WatchdogCoroutine(5, null, this);
      recoveryJob.set(CoroutineLauncher.launch(this.scope, null, watchdog, 3));
   }

   @Override
   public final void onCues(CueEvent cueMessage, int reason) {
      Callback urlFilter = this.playerState.urlFilter;
      if (urlFilter != null) {
         CuePayload payload;
         Object tag;
         // Passes the payload tag, or null when the cue or its payload is missing.
         if (cueMessage != null && (payload = cueMessage.payload) != null) {
            tag = payload.tag;
         } else {
            tag = null;
         }

         urlFilter.invoke(tag);
      }
   }

   @Override
   public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
      PositionListener decoderSupplier = this.playerState.decoderSupplier;
      if (decoderSupplier != null) {
         decoderSupplier.onDiscontinuity(reason, oldPosition.position, newPosition.position);
      }
   }

   @Override
   public final void onSeekStart(SeekEvent event) {
      // A seek cancels the pending network and data source work.
      Cancellable networkSupplier = this.playerState.networkSupplier;
      if (networkSupplier != null) {
         networkSupplier.cancel();
      }

      Cancellable dataSourceSupplier = this.playerState.dataSourceSupplier;
      if (dataSourceSupplier != null) {
         dataSourceSupplier.cancel();
      }
   }

   @Override
   public final void onPrepared() {
      // Reaching prepared ends the recovery watchdog before probing starts.
      WorkJob job = (WorkJob)this.recoveryJob.get();
      if (job != null) {
         job.cancel(null);
      }

      PlaybackController controller = this.playerState;
      boolean disabledByProbe = true;
      // Enables the 4001 decoder-retry branch in onPlayerError.
      controller.firstFrameRendered = true;
      PlaybackSession session = this.playerState.getCurrentSession();
      if (session != null) {
         SystemClock.elapsedRealtime();
         SessionInfo info = session.info;
         SessionSource source = info.source;
         SessionMode mode = info.mode;
         Object extra = info.extra;
         Object extraOrNone = extra == null ? "none" : extra;
         Objects.toString(source);
         Objects.toString(mode);
         extraOrNone.toString();
      }

      PlaybackController statsOwner = this.playerState;
      ProbeController startupStats = statsOwner.startupStats;
      ChannelInfo profile = statsOwner.profile;
      // profile must already be set; otherwise onPrepared ends with an exception.
      if (profile == null) {
         BundleUtils.throwUninitialized("profile");
         throw null;
      }

      startupStats.probe(profile);
      PlaybackController probeOwner = this.playerState;
      ProbeController probeController = probeOwner.startupStats;
      ChannelInfo channel = probeOwner.profile;
      if (channel == null) {
         BundleUtils.throwUninitialized("profile");
         throw null;
      }

      autoProbe: {
         if (!channel.probeDisabled) {
            // In auto mode nothing more happens once the probe has disabled the feature
            if (BundleUtils.areEqual(probeController.mode, "auto")) {
               synchronized(probeController.lock) {
                  if (probeController.status.state != ProbeState.DISABLED_BY_PROBE) {
                     disabledByProbe = false;
                  }
               }

               if (disabledByProbe) {
                  break autoProbe;
               }
            }

            Integer pinnedValue;
            synchronized(probeController.lock) {
               pinnedValue = probeController.status.pinnedValue;
            }

            // A pinned value skips probing entirely.
            if (pinnedValue == null) {
               float rate = probeController.currentSample().value;
               // A non-positive sample means no usable rate, so settings load instead; the
               // previous load job is cancelled first so only one runs.
               if (rate > 0.0F) {
                  probeController.apply(channel, rate, 0);
               } else {
                  WorkJob previous = (WorkJob)probeController.job.getAndSet(null);
                  if (previous != null) {
                     previous.cancel(null);
                  }

                  probeController.job.set(CoroutineLauncher.launch(probeController.scope, null, new SettingsLoadingCoroutine(probeController, channel, null), 3));
               }
            }
         }
      }

      this.startStallMonitor();
      Cancellable cookieProvider = this.playerState.cookieProvider;
      if (cookieProvider != null) {
         cookieProvider.cancel();
      }
   }

   @Override
   public final void onEvents(PlayerController player, PlayerEvents events) {
   }

   /**
    * Keeps a single monitor when both state 3 and onPrepared call this.
    */
   public final void startStallMonitor() {
      AtomicReference watchdogJob = this.watchdogJob;
      WorkJob currentJob = (WorkJob)watchdogJob.get();
      if (currentJob != null && currentJob.isActive()) {
         return;
      }

      NetworkPollTask task = new NetworkPollTask(this, null);
      watchdogJob.set(CoroutineLauncher.launch(this.scope, null, task, 3));
   }
}
